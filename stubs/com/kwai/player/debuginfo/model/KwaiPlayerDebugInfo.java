/*
 * Stand-in for the native KwaiPlayer's debug snapshot: the source, size and play state of one
 * player at the moment it was taken.
 */
package com.kwai.player.debuginfo.model;

public class KwaiPlayerDebugInfo {
    public final String dataSource;
    public final int videoWidth;
    public final int videoHeight;
    public final boolean playing;

    public KwaiPlayerDebugInfo(String dataSource, int videoWidth, int videoHeight, boolean playing) {
        this.dataSource = dataSource;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.playing = playing;
    }

    @Override
    public String toString() {
        return dataSource + " " + videoWidth + "x" + videoHeight + (playing ? " playing" : " stopped");
    }
}
