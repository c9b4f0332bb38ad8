/*
 * Emptiness checks on values the SDK receives.
 */
package com.kwai.common.utils;

public class NoneUtil {

    /** True for a string with at least one non-blank character that is not the text "null". */
    public static boolean isValidString(String value) {
        return value != null && value.trim().length() > 0 && !"null".equals(value);
    }
}
