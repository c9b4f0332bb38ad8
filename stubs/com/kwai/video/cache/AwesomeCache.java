/*
 * Stand-in for AwesomeCache (native download cache): clearing empties the cache directory that
 * AwesomeCacheInitConfig set up.
 */
package com.kwai.video.cache;

import java.io.File;

public class AwesomeCache {

    public static void clearCacheDir() {
        File dir = AwesomeCacheInitConfig.sCacheDir;
        if (dir != null) {
            delete(dir, false);
        }
    }

    private static void delete(File f, boolean self) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c, true);
            }
        }
        if (self) {
            f.delete();
        }
    }
}
