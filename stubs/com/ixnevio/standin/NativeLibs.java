/*
 * Stand-in for the device's native library loader: the maker's native libraries (player, cache)
 * are replaced by Java stand-ins, which name the libraries they replace here. Loading one of those
 * names succeeds without a file; any other name goes to System.loadLibrary as before.
 */
package com.ixnevio.standin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class NativeLibs {
    private static final Set<String> PROVIDED = Collections.synchronizedSet(new HashSet<String>());

    private NativeLibs() {
    }

    /** Called by a stand-in for the libraries it replaces. */
    public static void provide(String... names) {
        Collections.addAll(PROVIDED, names);
    }

    public static void load(String name) {
        if (!PROVIDED.contains(name)) {
            System.loadLibrary(name);
        }
    }
}
