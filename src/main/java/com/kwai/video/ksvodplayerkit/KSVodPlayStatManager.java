/*
 * Cache status of VOD items by cache key (bytes held), which play statistics read. Clearing the
 * cache clears it too; in this tree only the clearing is used.
 */
package com.kwai.video.ksvodplayerkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KSVodPlayStatManager {
    private static final KSVodPlayStatManager INSTANCE = new KSVodPlayStatManager();
    private final Map<String, Long> cachedBytes = new ConcurrentHashMap<String, Long>();

    public static KSVodPlayStatManager getInstance() {
        return INSTANCE;
    }

    public void clearCacheStatus() {
        cachedBytes.clear();
    }
}
