/*
 * Stand-in for Hodor (the native download scheduler): process-wide settings it keeps for its
 * downloads.
 */
package com.kwai.video.hodor;

public class HodorConfig {
    private static volatile String sKlpConfig;
    private static volatile long sMediaCacheBytesLimit;
    private static volatile String sDebugInfoAuthKey;

    public static void setHodorNativeKlpConfig(String config) {
        sKlpConfig = config;
    }

    public static void setMediaCacheBytesLimit(long bytes) {
        sMediaCacheBytesLimit = bytes;
    }

    public static void setHodorNativeDebugInfoAuthKey(String key) {
        sDebugInfoAuthKey = key;
    }

    public static long getMediaCacheBytesLimit() {
        return sMediaCacheBytesLimit;
    }
}
