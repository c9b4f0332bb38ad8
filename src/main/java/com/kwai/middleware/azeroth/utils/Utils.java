/*
 * Main-thread helper of the middleware SDKs: runs at once on the main thread, else posts there.
 */
package com.kwai.middleware.azeroth.utils;

import android.os.Handler;
import android.os.Looper;

public final class Utils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Utils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
