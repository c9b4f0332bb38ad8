/*
 * What the app knows about the stream being opened: when the user asked for it (the base of the
 * first-frame time), its CDN host and id, and whether it is a VR stream.
 */
package com.kwai.video.ksliveplayer;

public class KSLiveVideoContext {
    public long clickTimeMs;
    public String liveStreamHost;
    public String liveStreamId;
    public boolean isLiveVRStream;
}
