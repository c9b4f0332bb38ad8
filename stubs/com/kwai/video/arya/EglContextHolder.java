/*
 * Stand-in for Arya's shared EGL context holder (no jar exists). The stand-in engine and capturer
 * work on CPU pixel buffers instead of GL textures, so the shared "context" is the lock under
 * which a capturer and the engine hand frames to each other.
 */
package com.kwai.video.arya;

public class EglContextHolder {
    private static final Object SHARED = new Object();

    public static Object sharedContext() {
        return SHARED;
    }
}
