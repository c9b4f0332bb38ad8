/*
 * Argument checks of the log SDK. A failed check is logged with the caller's message and does
 * not throw, so callers go on to handle the null themselves.
 */
package com.kwai.logger.utils;

import android.util.Log;

public final class PreConditions {
    private static final String TAG = "KwaiLog";

    private PreConditions() {
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            Log.e(TAG, message);
        }
        return reference;
    }
}
