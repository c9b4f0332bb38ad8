/*
 * Stand-in for the Arya native engine's room observer (no jar exists): every tick the level
 * (0..100) of each member of the joined room, and the members speaking whenever that set changes.
 */
package com.kwai.video.arya.observers;

import java.util.List;
import java.util.Map;

public interface AryaRoomObserver {
    void onAudioVolumes(Map<String, Integer> volumes);

    void onActiveSpeakersChanged(List<String> speakers);
}
