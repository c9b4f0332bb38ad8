/*
 * Remote settings of the player's state machine (part of LiveConfig): how long a player may take
 * to prepare before the state machine treats it as failed and the next URL is tried.
 */
package com.kwai.video.ksliveplayer.model;

public class AdaptiveConfig {
    public int prepareTimeoutMs = 10000;
}
