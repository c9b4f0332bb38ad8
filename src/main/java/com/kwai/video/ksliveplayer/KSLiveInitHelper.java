/*
 * Starts the live player kit: loads the cache and player native libraries through the app's
 * loader (ReLinker without one).
 */
package com.kwai.video.ksliveplayer;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.kwai.video.cache.AwesomeCacheInitConfig;
import com.kwai.video.cache.AwesomeCacheSoLoader;
import com.kwai.video.player.KsMediaPlayerInitConfig;
import com.kwai.video.player.KsSoLoader;

/**
 * Sets a native-library loader on the cache config and then on the player config before each is
 * initialised, so the libraries they load go through load(). load() uses the app's KSLiveSoLoader
 * when one was set and ReLinker otherwise.
 */
public class KSLiveInitHelper {
    /**
     * Volatile so that a loader set on one thread is seen by loads on another.
     */
    private static volatile KSLiveSoLoader sSoLoader;

    public static void setSoLoader(KSLiveSoLoader soLoader) {
        sSoLoader = soLoader;
    }

    public static void initAll(final Context context) {
        AwesomeCacheInitConfig.setSoLoader(new AwesomeCacheSoLoader() {
            @Override
            public void loadLibrary(String libName) {
                load(context, libName);
            }
        });
        AwesomeCacheInitConfig.init(context);
        KsMediaPlayerInitConfig.setSoLoader(new KsSoLoader() {
            @Override
            public void loadLibrary(String libName) {
                load(context, libName);
            }
        });
        KsMediaPlayerInitConfig.init(context);
    }

    private static void load(Context context, String libName) {
        // Read into a local once, so the null check and the call use the same loader even if
        // setSoLoader runs meanwhile.
        KSLiveSoLoader loader = sSoLoader;
        if (loader != null) {
            loader.loadLibrary(libName);
        } else {
            // ReLinker's recursive mode also loads the libraries this one depends on.
            ReLinker.recursively().loadLibrary(context, libName);
        }
    }
}
