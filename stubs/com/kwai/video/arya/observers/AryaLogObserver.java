/*
 * Stand-in for the Arya native engine's log callback (no jar exists): one engine log line.
 */
package com.kwai.video.arya.observers;

public interface AryaLogObserver {
    void onLog(String message);
}
