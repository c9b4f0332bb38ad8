/*
 * Checks page-supplied colour strings before Color.parseColor sees them: "#RRGGBB" or
 * "#AARRGGBB" only.
 */
package com.kwai.yoda.util;

import java.util.regex.Pattern;

public final class ColorUtil {

    private static final Pattern COLOR = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");

    private ColorUtil() {
    }

    public static boolean matchColorString(String color) {
        return color != null && COLOR.matcher(color).matches();
    }
}
