/*
 * Stand-in for Kuaishou's Aegon network stack (Cronet based, native): initialize loads its library
 * (through the given loader, or as a NativeLibs stand-in) and builds the engine, here an okhttp
 * client with its HTTP cache in the given storage path, following the JVM proxy settings.
 * getCronetEngine hands it out, or null before initialize.
 */
package com.kuaishou.aegon;

import android.content.Context;

import com.ixnevio.standin.NativeLibs;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class Aegon {
    private static final String LIB = "aegon";
    private static volatile OkHttpClient sEngine;

    static {
        NativeLibs.provide(LIB);
    }

    public interface LibraryLoader {
        void loadLibrary(String name);
    }

    public static synchronized void initialize(Context context, String jsonConfig, String storagePath, LibraryLoader loader) {
        if (sEngine != null) {
            return;
        }
        if (loader != null) {
            loader.loadLibrary(LIB);
        } else {
            NativeLibs.load(LIB);
        }
        File dir = storagePath != null ? new File(storagePath) : new File(context.getCacheDir(), LIB);
        sEngine = new OkHttpClient.Builder().cache(new Cache(dir, 4L << 20)).build();
    }

    public static OkHttpClient getCronetEngine() {
        return sEngine;
    }
}
