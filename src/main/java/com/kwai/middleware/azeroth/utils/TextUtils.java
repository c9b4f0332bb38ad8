/*
 * Null-safe string helpers of the middleware SDKs.
 */
package com.kwai.middleware.azeroth.utils;

public final class TextUtils {

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * The same reference (including both null) is equal. Otherwise the lengths are compared first,
     * then the characters, so a String and a StringBuilder holding the same text are equal.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        return a.toString().contentEquals(b);
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * Both null and "" give defaultText; " " (a single space) is not empty and is returned as is.
     */
    public static String defaultIfEmpty(String text, String defaultText) {
        return isEmpty(text) ? defaultText : text;
    }
}
