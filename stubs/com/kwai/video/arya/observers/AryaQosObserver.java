/*
 * Stand-in for the Arya native engine's QoS observer (no jar exists): a QoS event type and its
 * JSON payload.
 */
package com.kwai.video.arya.observers;

public interface AryaQosObserver {
    void onQosEventUpdated(int type, String json);
}
