/*
 * Stand-in for KSSmartDns (the maker's DNS resolving service): startService starts it once for the
 * application; resolving is left to the system resolver, which okhttp already uses.
 */
package com.kwai.video.smartdns;

import android.content.Context;

public class KSSmartDns {
    private static final KSSmartDns INSTANCE = new KSSmartDns();
    private Context context;

    public static KSSmartDns getInstance() {
        return INSTANCE;
    }

    public synchronized void startService(Context ctx) {
        if (context == null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }
}
