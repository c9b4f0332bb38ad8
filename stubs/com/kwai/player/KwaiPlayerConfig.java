/*
 * Stand-in for the native KwaiPlayer's QoS settings (com.kwai.player.KwaiPlayerConfig): how much
 * the player buffers and whether and how often it reports QoS.
 */
package com.kwai.player;

public class KwaiPlayerConfig {
    public final int maxBufferDurationMs;
    public final int qosDurationMs;
    public final boolean enableQos;

    private KwaiPlayerConfig(Builder b) {
        maxBufferDurationMs = b.maxBufferDuration;
        qosDurationMs = b.qosDuration;
        enableQos = b.enableQos;
    }

    public static class Builder {
        private int maxBufferDuration;
        private int qosDuration;
        private boolean enableQos;

        public Builder setMaxBufferDuration(int ms) {
            maxBufferDuration = ms;
            return this;
        }

        public Builder setQosDuration(int ms) {
            qosDuration = ms;
            return this;
        }

        public Builder setEnableQos(boolean enable) {
            enableQos = enable;
            return this;
        }

        public KwaiPlayerConfig build() {
            return new KwaiPlayerConfig(this);
        }
    }
}
