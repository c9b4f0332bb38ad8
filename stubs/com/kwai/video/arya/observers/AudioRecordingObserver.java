/*
 * Stand-in for the Arya native engine's audio recording observer (no jar exists): each captured
 * buffer, then the end of the run with an error code (0 = none) and its length in ms.
 */
package com.kwai.video.arya.observers;

import java.nio.ByteBuffer;

public interface AudioRecordingObserver {
    void onAudioEncoded(ByteBuffer buffer, int size);

    void onAudioRecordFinished(int error, int durationMs);
}
