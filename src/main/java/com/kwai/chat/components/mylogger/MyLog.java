/*
 * Log facade of the chat components: debug lines and caught throwables go to android.util.Log.
 */
package com.kwai.chat.components.mylogger;

import android.util.Log;

public class MyLog {
    private static final String TAG = "KwaiChat";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
