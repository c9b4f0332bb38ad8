/*
 * Stand-in for ksvodplayerkit's prefetcher (it preloads VOD data through the native cache): init
 * sets up its working directory once.
 */
package com.kwai.video.ksvodplayerkit.prefetcher;

import android.content.Context;

import java.io.File;

public class KSPrefetcher {
    private static final KSPrefetcher INSTANCE = new KSPrefetcher();
    private File dir;

    public static KSPrefetcher getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (dir == null) {
            dir = new File(context.getCacheDir(), "prefetch");
            dir.mkdirs();
        }
    }
}
