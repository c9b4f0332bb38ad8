/*
 * Stand-in for Kuaishou's Aegon network stack (Cronet based, native): initialize builds the
 * engine, here an okhttp client that follows the JVM proxy settings; getCronetEngine hands it out,
 * or null before initialize.
 */
package com.kuaishou.aegon;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class Aegon {
    private static volatile OkHttpClient sEngine;

    public static synchronized void initialize(Context context) {
        if (sEngine == null) {
            File dir = new File(context.getCacheDir(), "aegon");
            sEngine = new OkHttpClient.Builder().cache(new Cache(dir, 4L << 20)).build();
        }
    }

    public static OkHttpClient getCronetEngine() {
        return sEngine;
    }
}
