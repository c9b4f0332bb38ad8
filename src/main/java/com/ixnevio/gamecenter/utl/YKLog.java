/*
 * The gamecenter classes' log: one line to logcat.
 */
package com.ixnevio.gamecenter.utl;

import android.util.Log;

public class YKLog {
    private static final String TAG = "YKLog";
    private static final YKLog INSTANCE = new YKLog();

    public static YKLog getInstance() {
        return INSTANCE;
    }

    public void ykLog(String message) {
        Log.d(TAG, message);
    }
}
