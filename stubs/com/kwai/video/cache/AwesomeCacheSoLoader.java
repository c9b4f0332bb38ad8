/*
 * Stand-in for AwesomeCache's (native download cache) library-loading hook.
 */
package com.kwai.video.cache;

public interface AwesomeCacheSoLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
