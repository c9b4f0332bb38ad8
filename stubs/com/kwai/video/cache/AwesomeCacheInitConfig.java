/*
 * Stand-in for AwesomeCache's (native download cache) start-up: loads the cache library through
 * the given loader (System.loadLibrary without one) and sets up its cache directory. The library is
 * a Java stand-in, named to NativeLibs.
 */
package com.kwai.video.cache;

import android.content.Context;

import com.ixnevio.standin.NativeLibs;

import java.io.File;

public class AwesomeCacheInitConfig {
    static final String LIB = "awesomecache";
    private static AwesomeCacheSoLoader sSoLoader;
    static volatile File sCacheDir;

    static {
        NativeLibs.provide(LIB);
    }

    public static void setSoLoader(AwesomeCacheSoLoader loader) {
        sSoLoader = loader;
    }

    public static synchronized void init(Context context) {
        if (sSoLoader != null) {
            sSoLoader.loadLibrary(LIB);
        } else {
            NativeLibs.load(LIB);
        }
        File dir = new File(context.getCacheDir(), "awesome_cache");
        dir.mkdirs();
        sCacheDir = dir;
    }
}
