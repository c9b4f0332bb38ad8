/*
 * A video frame kept on the CPU as I420 data: size, rotation in degrees and colour space. update
 * swaps in new data and size in place; when built with copy set, the frame keeps its own copy of
 * the data instead of the caller's buffer.
 */
package com.kwai.video.ksrtckit.frame;

import java.nio.ByteBuffer;

public class CpuVideoFrame {
    private ByteBuffer data;
    private int width;
    private int height;
    private final int rotation;
    private final int colorSpace;
    private final boolean copy;

    public CpuVideoFrame(ByteBuffer data, int width, int height, int rotation, int colorSpace, boolean copy) {
        this.rotation = rotation;
        this.colorSpace = colorSpace;
        this.copy = copy;
        update(data, width, height);
    }

    public void update(ByteBuffer data, int width, int height) {
        this.width = width;
        this.height = height;
        if (!copy) {
            this.data = data;
            return;
        }
        ByteBuffer src = data.duplicate();
        src.rewind();
        if (this.data == null || this.data.capacity() < src.remaining()) {
            this.data = ByteBuffer.allocateDirect(src.remaining());
        }
        this.data.clear();
        this.data.put(src);
        this.data.flip();
    }

    public ByteBuffer getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getColorSpace() {
        return colorSpace;
    }
}
