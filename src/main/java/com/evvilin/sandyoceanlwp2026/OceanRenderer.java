/*
 * Draws an animated ocean wallpaper as one full-screen quad with a single GLES 3.0 program that
 * samples three textures and reads a set of tunable uniforms. applyPreferences maps 0..100
 * settings onto those tunables, onSurfaceCreated builds the program and textures, onSurfaceChanged
 * sets the viewport and size uniforms, and onDrawFrame re-sends elapsed time, the tunables and the
 * ripple array every frame. Touch callbacks turn pixel positions into UV and append ripples to a
 * fixed 20-slot ring, throttled by time and distance. onSurfaceCreated must run before drawing,
 * since it sets the program, attribute and texture handles.
 */
package com.evvilin.sandyoceanlwp2026;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OceanRenderer implements GLSurfaceView.Renderer {

    // ====== Wallpaper-tunable params ======
    private float scanAmp    = 0.78f,  scanFreq = 1.05f, scanSpeed = 0.055f, scanGain = 0.85f;

    // Ripple model
    private float rippleSpeed = 0.14f, rippleRadius = 0.020f, rippleFalloff = 1.15f,
            rippleTimeDamp = 0.72f, rippleGain = 1.45f;

    // caustics
    private float causticIntensity = 0.72f, causticScale = 5.1f,
            causticSpeed = 0.27f, causticSharp = 1.05f, causticWarp = 12.0f;

    // Ripple amplitude model parameters
    private float ampBase      = 1.0f;
    /**
     * Pressure 0 maps to ampMinFactor and pressure 2, the clamp ceiling, to ampMaxFactor; the
     * default pressure 1.0 lands halfway at 0.45 + 1.30 * 0.5 = 1.10.
     */
    private float ampMinFactor = 0.45f;
    private float ampMaxFactor = 1.75f;
    private float velBoostMax  = 0.18f;
    /**
     * A UV step of spd adds spd * 72 to the gain multiplier, capped by velBoostMax; a 0.002 step
     * gives 1.144, and any step of 0.0025 or more hits the 1.18 cap.
     */
    private float velToBoostScale = 72f;

    // Refraction / shading
    private float refractStrength = 0.010f;
    /**
     * refractStrength and normalScaleSim are uploaded only in onSurfaceCreated, not per frame.
     */
    private float normalScaleSim  = 16.0f;

    /**
     * The wave values are not touched by applyPreferences and stay fixed, though they are still
     * sent every frame.
     */
    private float waveSpeed = 0.24f; // gentle
    private float waveAmp = 2.9f; // calm
    private float waveDirX = 0.000f, waveDirY = -1.000f;

    // ====== Touch event throttling / deduplication ======
    private static final float MOVE_THRESH2 = 0.00035f;   // Distance² in UV space (hysteresis)
    /**
     * MOVE_THRESH2 is compared with a squared distance, so a move shorter than about 0.0187 UV
     * adds no ripple; the 35 ms gap is checked in onMove and again in addRippleNow, while onDown
     * skips it.
     */
    private static final long  INJECT_MIN_INTERVAL_MS = 35; // Min ms between ripple injections

    private long    lastInjectTimeMs = 0;                 // For time throttling
    /**
     * -1 marks that there is no previous sample, so the next ripple gets zero velocity boost.
     */
    private float   lastU = -1, lastV = -1;               // Previous touch position in UV
    /**
     * Set by onDown and cleared by onUp; onMove does nothing while it is false.
     */
    private boolean touching = false;

    // Toggle ripples; when false touch-down and move input is ignored
    private volatile boolean ripplesEnabled = true;

    public boolean areRipplesEnabled() { return ripplesEnabled; }

    /** Pull wallpaper settings from SharedPreferences and map to shader params */
    public void applyPreferences(SharedPreferences sp) {
        if (sp == null) return;
        // Read first so the ripple ring can be emptied at the end when ripples are switched off.
        ripplesEnabled = sp.getBoolean(Prefs.KEY_RIPPLES_ENABLED, Prefs.DEFAULT_RIPPLES_ENABLED);

        // Get 0..100 ints
        int rSpeedI      = sp.getInt(Prefs.KEY_RIPPLE_SPEED, Prefs.DEFAULT_RIPPLE_SPEED);         // 0..100
        int rIntensityI  = sp.getInt(Prefs.KEY_RIPPLE_INTENSITY, Prefs.DEFAULT_RIPPLE_INTENSITY); // 0..100
        int waterMotionI = sp.getInt(Prefs.KEY_WATER_MOTION, Prefs.DEFAULT_WATER_MOTION);         // 0..100
        int causticBrightI = sp.getInt(Prefs.KEY_CAUSTIC_BRIGHTNESS, Prefs.DEFAULT_CAUSTIC_BRIGHTNESS); // 0..100
        int causticSizeI   = sp.getInt(Prefs.KEY_CAUSTIC_SIZE, Prefs.DEFAULT_CAUSTIC_SIZE);             // 0..100

        // Stored ints outside 0..100 are clamped, so 150 acts as 100 and -5 as 0.
        float rSpeed      = clamp01(rSpeedI / 100f);
        float rIntensity  = clamp01(rIntensityI / 100f);
        float waterMotion = clamp01(waterMotionI / 100f);
        float causticBr   = clamp01(causticBrightI / 100f);
        float causticSz   = clamp01(causticSizeI / 100f);
        // A higher speed setting also lowers rippleTimeDamp; speed 50 gives rippleSpeed 0.175 and
        // rippleTimeDamp 0.715.
        rippleSpeed = lerp(0.07f, 0.28f, rSpeed);
        rippleTimeDamp = lerp(0.95f, 0.48f, rSpeed);
        rippleRadius = lerp(0.014f, 0.026f, rIntensity);
        rippleGain = lerp(0.50f, 1.35f, rIntensity);

        scanAmp = lerp(0.38f, 1.05f, waterMotion);
        scanSpeed = lerp(0.025f, 0.105f, waterMotion);
        scanGain = lerp(0.48f, 1.05f, waterMotion);

        causticIntensity = lerp(0.22f, 0.92f, causticBr);
        // Reversed range: a larger size setting gives a smaller causticScale, from 8.5 at 0 down
        // to 3.8 at 100; causticSharp below is likewise reversed against brightness.
        causticScale = lerp(8.5f, 3.8f, causticSz);
        // Water motion drives caustic speed and warp too, so one setting moves both the scan and
        // the caustic animation.
        causticSpeed = lerp(0.10f, 0.36f, waterMotion);
        causticSharp = lerp(1.28f, 0.95f, causticBr);
        causticWarp = lerp(6.5f, 13.5f, waterMotion);

        // Resetting count and head empties the ring; old floats stay in the array, but the
        // uploaded u_RippleCount becomes 0.
        if (!ripplesEnabled) {
            rippleCount = 0;
            rippleHead = 0;
        }
    }

    private static float clamp01(float v) { return Math.max(0f, Math.min(1f, v)); }

    // ====== OpenGL resources ======
    private final Context ctx;
    /**
     * aPos and aUV default to 0 and 1 until onSurfaceCreated looks up the real locations.
     */
    private int prog = 0, aPos = 0, aUV = 1;
    /**
     * -1 is GL's not-found location, and onDrawFrame skips the time upload while it holds.
     */
    private int uTimeLoc = -1;
    private int texBase = 0, texBump = 0, texLight = 0;

    // Quad (tri-strip): XY + UV
    private final FloatBuffer quad;

    // Time / resolution
    private int   viewW = 1, viewH = 1;
    /**
     * Shared time origin for u_Time and for ripple birth times, so both are seconds on the same
     * clock.
     */
    private long  startNanos = System.nanoTime();

    // ====== Ripple buffer ======
    private static final int MAX_RIPPLES = 20;
    /**
     * Four floats per ripple, uploaded as 20 vec4s; the gain comes from pressure and movement in
     * addRippleNow.
     */
    private final float[] ripples = new float[MAX_RIPPLES * 4]; // xy=uv, z=birth, w=gain
    /**
     * rippleHead is the next slot to write; rippleCount grows by one per ripple and stops at 20.
     */
    private int rippleHead = 0, rippleCount = 0;

    public OceanRenderer(Context appContext) {
        this.ctx = appContext;

        // 16 floats of 4 bytes hold four (x, y, u, v) vertices in a direct native-order buffer,
        // which GL reads as a client vertex array; the order bottom-left, bottom-right, top-left,
        // top-right makes a two-triangle strip.
        quad = ByteBuffer.allocateDirect(16 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) quad.put(new float[]{
                -1f,-1f, 0f,0f,
                1f,-1f, 1f,0f,
                -1f, 1f, 0f,1f,
                1f, 1f, 1f,1f
        })).position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig cfg) {
        // Needs a current GL context, so it runs here on the GL thread; a recreated surface
        // rebuilds the program and all textures.
        prog = ShaderUtils.linkProgram(
                ShaderUtils.loadRawShader(ctx, GLES30.GL_VERTEX_SHADER, R.raw.vertex_shader),
                ShaderUtils.loadRawShader(ctx, GLES30.GL_FRAGMENT_SHADER, R.raw.present_shader));
        GLES30.glUseProgram(prog);

        aPos = GLES30.glGetAttribLocation(prog, "a_Position");
        aUV  = GLES30.glGetAttribLocation(prog, "a_TexCoord");

        texBase = createTex2D(R.drawable.ocean_bg, GLES30.GL_CLAMP_TO_EDGE, GLES30.GL_CLAMP_TO_EDGE, GLES30.GL_LINEAR, GLES30.GL_LINEAR);

        // The bump map uses REPEAT so coordinates outside 0..1 tile it; the background and light
        // sprite clamp at their edges.
        texBump = createTex2D(R.drawable.bump_map, GLES30.GL_REPEAT, GLES30.GL_REPEAT, GLES30.GL_LINEAR, GLES30.GL_LINEAR);

        texLight = createTex2D(R.drawable.light_sprite, GLES30.GL_CLAMP_TO_EDGE, GLES30.GL_CLAMP_TO_EDGE, GLES30.GL_LINEAR, GLES30.GL_LINEAR);

        // onDrawFrame re-sends the caustic values every frame, so these uploads only set the first
        // state.
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_CausIntensity"), causticIntensity);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_CausScale"),     causticScale);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_CausSpeed"),     causticSpeed);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_CausSharp"),     causticSharp);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_CausWarp"),      causticWarp);

        // Binds textures to units 0, 1 and 2 and points the samplers at those units; onDrawFrame
        // rebinds the same pairs each frame.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texBase);
        GLES30.glUniform1i(GLES30.glGetUniformLocation(prog, "u_Base"), 0);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texBump);
        GLES30.glUniform1i(GLES30.glGetUniformLocation(prog, "u_Bump"), 1);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texLight);
        GLES30.glUniform1i(GLES30.glGetUniformLocation(prog, "u_LightTex"), 2);

        // lighting tuning
        GLES30.glUniform3f(GLES30.glGetUniformLocation(prog, "u_LightDir"), -0.32f, -0.72f, 0.62f);
        GLES30.glUniform2f(GLES30.glGetUniformLocation(prog, "u_LightPos"), 0.72f, 0.20f);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_LightScale"),    0.52f);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_LightIntensity"),1.35f);

        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_RefractStrength"), refractStrength);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_NormalScaleSim"),  normalScaleSim);

        // Uniform locations
        uTimeLoc = GLES30.glGetUniformLocation(prog, "u_Time");

        GLES30.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int w, int h) {
        // At least 1 so the texel reciprocals here and the UV division in the touch handlers never
        // divide by zero.
        viewW = Math.max(1, w); viewH = Math.max(1, h);
        GLES30.glViewport(0, 0, viewW, viewH);
        // glUniform writes to the program in use, so it is bound before u_Texel and u_Resolution
        // are set.
        GLES30.glUseProgram(prog);
        GLES30.glUniform2f(GLES30.glGetUniformLocation(prog, "u_Texel"),
                1.0f / viewW, 1.0f / viewH);
        GLES30.glUniform2f(GLES30.glGetUniformLocation(prog, "u_Resolution"),
                viewW, viewH);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUseProgram(prog);

        float tSec = (System.nanoTime() - startNanos) * 1e-9f;
        if (uTimeLoc >= 0) GLES30.glUniform1f(uTimeLoc, tSec);

        // Every tunable is pushed each frame, so changes from applyPreferences appear on the next
        // frame; locations are looked up by name on each call.
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_ScanAmp"),  scanAmp);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_ScanFreq"), scanFreq);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_ScanSpeed"),scanSpeed);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_ScanGain"), scanGain);

        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_CausIntensity"), causticIntensity);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_CausScale"),     causticScale);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_CausSpeed"),     causticSpeed);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_CausSharp"),     causticSharp);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_CausWarp"),      causticWarp);

        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_RippleSpeed"),    rippleSpeed);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_RippleRadius"),   rippleRadius);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_RippleFalloff"),  rippleFalloff);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_RippleTimeDamp"), rippleTimeDamp);

        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_WaveSpeed"), waveSpeed);
        GLES30.glUniform1f(GLES30.glGetUniformLocation(prog, "u_WaveAmp"),   waveAmp);
        GLES30.glUniform2f(GLES30.glGetUniformLocation(prog, "u_WaveDir"),   waveDirX, waveDirY);

        // The whole 20-slot array is uploaded each frame; slots 0 to count-1 are filled until the
        // ring wraps, and after that all 20 are.
        GLES30.glUniform1i(GLES30.glGetUniformLocation(prog, "u_RippleCount"), rippleCount);
        int loc0 = GLES30.glGetUniformLocation(prog, "u_Ripples[0]");
        // The location is -1 when the linked program has no such array, and then the upload is
        // skipped.
        if (loc0 >= 0) GLES30.glUniform4fv(loc0, MAX_RIPPLES, ripples, 0);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texBase);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texBump);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texLight);

        ((Buffer) quad).position(0);
        // Stride 16 bytes means 4 floats per vertex; buffer position 0 starts at x, y and position
        // 2 at u, v of the first vertex.
        GLES30.glVertexAttribPointer(aPos, 2, GLES30.GL_FLOAT, false, 16, quad);
        GLES30.glEnableVertexAttribArray(aPos);
        ((Buffer) quad).position(2);
        GLES30.glVertexAttribPointer(aUV,  2, GLES30.GL_FLOAT, false, 16, quad);
        GLES30.glEnableVertexAttribArray(aUV);

        // Four vertices as a triangle strip give two triangles that cover clip space -1..1.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
    }

    // ===== Ripple Injection (with time + spatial de-dup) =====
    public void onDown(float px, float py, float pressure) {
        if (!ripplesEnabled) return;
        // Clearing the last point gives the first ripple of a new touch zero velocity boost.
        touching = true; lastU = lastV = -1; // Reset motion history
        // isDown true lets this ripple pass the time throttle.
        addRippleNow(px, py, pressure, true); // Always inject initial touch
    }

    public void onMove(float px, float py, float pressure) {
        if (!ripplesEnabled || !touching) return;
        // Time throttle runs before any position math; addRippleNow checks it again.
        if (System.currentTimeMillis() - lastInjectTimeMs < INJECT_MIN_INTERVAL_MS) return;

        float u = px / Math.max(1, viewW);
        // Y is flipped because pixel rows grow downward while v grows upward; py 0 on a
        // 1920-pixel-high view gives v = 1.
        float v = 1f - py / Math.max(1, viewH);
        float du = (lastU < 0) ? 0 : (u - lastU);
        float dv = (lastV < 0) ? 0 : (v - lastV);

        // lastU and lastV change only in addRippleNow, so the distance is measured from the last
        // ripple, not from the last move event.
        if (lastU < 0 || (du*du + dv*dv) > MOVE_THRESH2) {
            addRippleNow(px, py, pressure, false);
        }
    }

    /**
     * Stops onMove from adding ripples until the next onDown.
     */
    public void onUp() { touching = false; lastU = lastV = -1; }

    /** Overloads using the default pressure of 1.0 */
    public void onDown(float px, float py) { onDown(px, py, 1.0f); }
    public void onMove(float px, float py) { onMove(px, py, 1.0f); }

    // ===== Internal: add ripple into buffer =====
    private void addRippleNow(float px, float py, float pressure, boolean isDown) {
        long now = System.currentTimeMillis();
        // Down events pass whatever the last injection time; moves still need the 35 ms gap.
        if (!isDown && (now - lastInjectTimeMs) < INJECT_MIN_INTERVAL_MS) return;

        // Convert touch position to UV space
        float u = px / Math.max(1, viewW);
        float v = 1f - py / Math.max(1, viewH);

        // Compute velocity from previous touch position
        float du = (lastU < 0) ? 0 : (u - lastU);
        float dv = (lastV < 0) ? 0 : (v - lastV);

        // Saved so the next call measures its step from this ripple; lastInjectTimeMs feeds both
        // throttle checks.
        lastU = u; lastV = v;
        lastInjectTimeMs = now;

        // Pressure → gain
        float p = Math.max(0f, Math.min(pressure, 2.0f));
        // Pressure is clamped to 0..2 and halved, mapping it linearly onto
        // ampMinFactor..ampMaxFactor.
        float pressFactor = ampMinFactor + (ampMaxFactor - ampMinFactor) * (p * 0.5f);
        // Pressure 1 with the default rippleGain 1.45 gives 1.0 * 1.10 * 1.45 = 1.595 before the
        // velocity boost.
        float baseGain = ampBase * pressFactor * rippleGain;

        // Velocity → bonus gain
        float spd = (float)Math.sqrt(du*du + dv*dv);
        // spd is the UV step since the previous ripple, not a per-second rate; with the 1.595
        // base, a step of 0.0025 or more gives 1.595 * 1.18 ≈ 1.882.
        float velBoost = 1f + Math.min(velBoostMax, spd * velToBoostScale);
        float gain = baseGain * velBoost;

        // Write ripple into uniform buffer
        float tNow = (System.nanoTime() - startNanos) * 1e-9f;
        // Birth time uses the same clock as u_Time, so it compares directly with the per-frame
        // time.
        ripples[rippleHead*4 + 0] = u;
        ripples[rippleHead*4 + 1] = v;
        ripples[rippleHead*4 + 2] = tNow;
        ripples[rippleHead*4 + 3] = gain;
        // Head wraps modulo 20; after slot 19 it returns to 0, and the next ripple replaces the
        // oldest.
        rippleHead = (rippleHead + 1) % MAX_RIPPLES;
        rippleCount = Math.min(rippleCount + 1, MAX_RIPPLES);
    }

    // ===== Helpers =====
    private int createTex2D(int resId, int wrapS, int wrapT, int minFilter, int magFilter) {
        // Leaves the new texture bound on the active unit; onSurfaceCreated rebinds units after
        // all three are made.
        int[] t = new int[1];
        GLES30.glGenTextures(1, t, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, t[0]);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, wrapS);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, wrapT);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, magFilter);

        Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), resId);
        // Only level 0 is uploaded, which the linear minification filter allows without mipmaps.
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bmp, 0);
        // The pixels are already copied into GL by texImage2D, so the bitmap can be released.
        bmp.recycle();
        return t[0];
    }

    /**
     * t = 0 gives a and t = 1 gives b; when a > b, a higher setting lowers the value.
     */
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
}
