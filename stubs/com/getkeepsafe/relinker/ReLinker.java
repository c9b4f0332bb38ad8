/*
 * Stand-in for ReLinker (com.getkeepsafe.relinker, AAR only): loads a native library by name.
 * Libraries replaced by Java stand-ins are resolved through NativeLibs; others are loaded by the
 * system loader.
 */
package com.getkeepsafe.relinker;

import android.content.Context;

import com.ixnevio.standin.NativeLibs;

public class ReLinker {

    public static ReLinkerInstance recursively() {
        return new ReLinkerInstance(true);
    }

    public static void loadLibrary(Context context, String library) {
        new ReLinkerInstance(false).loadLibrary(context, library);
    }

    public static class ReLinkerInstance {
        private final boolean recursive;

        ReLinkerInstance(boolean recursive) {
            this.recursive = recursive;
        }

        public void loadLibrary(Context context, String library) {
            if (context == null || library == null || library.isEmpty()) {
                throw new IllegalArgumentException("Given context or library is null/empty");
            }
            android.util.Log.d("ReLinker", "loadLibrary " + library + (recursive ? " (recursively)" : ""));
            NativeLibs.load(library);
        }
    }
}
