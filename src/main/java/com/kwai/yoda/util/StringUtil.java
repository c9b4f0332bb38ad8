/*
 * String helpers of the web container: locale-independent format and asset text reading.
 */
package com.kwai.yoda.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class StringUtil {

    public static final String EMPTY_STRING = "";

    private StringUtil() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /** The asset's text in UTF-8, or "" when it cannot be read. */
    public static String assetFile2Str(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            YodaLogUtil.e("StringUtil", "asset " + fileName + ": " + e.getMessage());
            return EMPTY_STRING;
        }
    }
}
