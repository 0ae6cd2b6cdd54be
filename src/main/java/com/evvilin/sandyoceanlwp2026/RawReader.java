/*
 * Reads a raw resource into a String in 4 KB chunks and decodes it as UTF-8. Any failure,
 * including a missing resource, is rethrown wrapped in a RuntimeException.
 */
package com.evvilin.sandyoceanlwp2026;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class RawReader {
    public static String readText(Context ctx, int res) {
        try (InputStream is = ctx.getResources().openRawResource(res);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
            return bos.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
