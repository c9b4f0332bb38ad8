/*
 * Holds the application context for the stannis audio classes, which the engine creates without
 * handing them one; the engine sets it when it is created.
 */
package com.kwai.video.stannis.utils;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
