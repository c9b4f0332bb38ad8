/*
 * An adaptive live manifest as the app hands it over (JSON parsed by Gson): the stream id, the
 * adaptive-switch config for the player and the CDN stream groups, tried in order.
 */
package com.kwai.video.ksliveplayer.model;

import java.util.List;

public class LiveManifestData {
    public String liveStreamId;
    public String liveAdaptiveConfig;
    public List<ManifestStreamGroup> streamGroups;
}
