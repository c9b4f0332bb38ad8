/*
 * Stand-in for the native player's library-loading hook.
 */
package com.kwai.video.player;

public interface KsSoLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
