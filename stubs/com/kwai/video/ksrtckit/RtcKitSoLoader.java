/*
 * Stand-in for the RTC kit's native library loader (the native library isn't available): tries
 * System.loadLibrary once per name; without the library the Java stand-ins in render.* do the
 * rendering, which is logged.
 */
package com.kwai.video.ksrtckit;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class RtcKitSoLoader {
    private static final Set<String> TRIED = new HashSet<>();

    public static synchronized void loadLibrary(String name) {
        if (!TRIED.add(name)) {
            return;
        }
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Log.i("RtcKitSoLoader", "lib" + name + " not present, the Java renderer is used");
        }
    }
}
