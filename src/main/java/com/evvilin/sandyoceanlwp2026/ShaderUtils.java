/*
 * Builds GL programs from shader source kept in raw resources. loadRawShader reads and compiles
 * one shader, and linkProgram joins a vertex and a fragment shader, so both shaders must be
 * compiled before linking. Both must be called on a thread with a current GL context, and both
 * throw a RuntimeException after logging the GL info log when compiling or linking fails.
 */
package com.evvilin.sandyoceanlwp2026;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ShaderUtils {

    private static final String TAG = "ShaderUtils";

    private ShaderUtils() {}

    public static int loadRawShader(Context context, int type, int rawResId) {
        String code = readRawText(context, rawResId);
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, code);
        GLES30.glCompileShader(shader);

        int[] compiled = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compiled, 0);
        // On failure the log includes the full source next to the compiler message, and the shader
        // object is deleted so it does not leak.
        if (compiled[0] == 0) {
            String info = GLES30.glGetShaderInfoLog(shader);
            Log.e(TAG, "Shader compile error:\n" + info + "\n\nSource:\n" + code);
            GLES30.glDeleteShader(shader);
            throw new RuntimeException("Shader compile failure");
        }
        return shader;
    }

    public static int linkProgram(int vert, int frag) {
        int prog = GLES30.glCreateProgram();
        GLES30.glAttachShader(prog, vert);
        GLES30.glAttachShader(prog, frag);

        // Fixed attribute locations
        GLES30.glBindAttribLocation(prog, 0, "a_Position");
        GLES30.glBindAttribLocation(prog, 1, "a_TexCoord");

        GLES30.glLinkProgram(prog);

        int[] linked = new int[1];
        GLES30.glGetProgramiv(prog, GLES30.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            String info = GLES30.glGetProgramInfoLog(prog);
            Log.e(TAG, "Program link error:\n" + info);
            GLES30.glDeleteProgram(prog);
            throw new RuntimeException("Program link failure");
        }

        // Shaders can be deleted after link
        GLES30.glDetachShader(prog, vert);
        GLES30.glDetachShader(prog, frag);
        GLES30.glDeleteShader(vert);
        GLES30.glDeleteShader(frag);

        return prog;
    }

    private static String readRawText(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId);
             BufferedReader br = new BufferedReader(new InputStreamReader(in))) {

            StringBuilder sb = new StringBuilder(4096);
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line endings, so each is added back; this keeps line comments
                // and directives such as version lines confined to their own line.
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            throw new RuntimeException("Failed reading shader raw resource " + resId, e);
        }
    }
}
