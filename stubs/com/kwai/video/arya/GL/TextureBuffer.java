/*
 * Stand-in for Arya's GL texture frame (no jar exists). The stand-in engine works on the CPU, so a
 * frame is its RGBA pixels (4 bytes a pixel, rows packed) with its size and capture time.
 */
package com.kwai.video.arya.GL;

import java.nio.ByteBuffer;

public class TextureBuffer {
    public final ByteBuffer rgba;
    public final int width;
    public final int height;
    public final long timestampMs;

    public TextureBuffer(ByteBuffer rgba, int width, int height, long timestampMs) {
        this.rgba = rgba;
        this.width = width;
        this.height = height;
        this.timestampMs = timestampMs;
    }
}
