/*
 * One decoded remote video frame on the CPU: its pixel data, size, pixel format (FORMAT_*) and
 * colour space (COLOR_SPACE_*), as the render view feeds them to its player.
 */
package com.kwai.video.ksrtckit;

import java.nio.ByteBuffer;

public class KSRtcVideoFrame {
    /** Y plane, then U, then V, each chroma plane at half width and height. */
    public static final int FORMAT_I420 = 0;
    /** 4 bytes a pixel, rows packed. */
    public static final int FORMAT_RGBA = 1;
    public static final int COLOR_SPACE_BT601 = 0;
    public static final int COLOR_SPACE_BT709 = 1;

    private final ByteBuffer videoCpuData;
    private final int width;
    private final int height;
    private final int videoFrameFormat;
    private final int colorSpace;

    public KSRtcVideoFrame(ByteBuffer videoCpuData, int width, int height, int videoFrameFormat, int colorSpace) {
        this.videoCpuData = videoCpuData;
        this.width = width;
        this.height = height;
        this.videoFrameFormat = videoFrameFormat;
        this.colorSpace = colorSpace;
    }

    public ByteBuffer getVideoCpuData() {
        return videoCpuData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getVideoFrameFormat() {
        return videoFrameFormat;
    }

    public int getColorSpace() {
        return colorSpace;
    }
}
