/*
 * The app's way of loading the player kit's native libraries.
 */
package com.kwai.video.ksliveplayer;

public interface KSLiveSoLoader {
    void loadLibrary(String libName);
}
