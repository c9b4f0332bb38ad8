/*
 * Stand-in for the native player's start-up: loads the player library through the given loader
 * (System.loadLibrary without one). The library is the Java stand-in KwaiMediaPlayer, named to
 * NativeLibs.
 */
package com.kwai.video.player;

import android.content.Context;

import com.ixnevio.standin.NativeLibs;

public class KsMediaPlayerInitConfig {
    static final String LIB = "kwaiplayer";
    private static KsSoLoader sSoLoader;
    private static volatile boolean sInited;

    static {
        NativeLibs.provide(LIB);
    }

    public static void setSoLoader(KsSoLoader loader) {
        sSoLoader = loader;
    }

    public static synchronized void init(Context context) {
        if (sInited) {
            return;
        }
        if (sSoLoader != null) {
            sSoLoader.loadLibrary(LIB);
        } else {
            NativeLibs.load(LIB);
        }
        sInited = true;
    }

    public static boolean isSoLibInited() {
        return sInited;
    }
}
