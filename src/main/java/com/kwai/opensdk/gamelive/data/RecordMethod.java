/*
 * How the live picture is taken: the system screen capture, or the game's own views and frames.
 */
package com.kwai.opensdk.gamelive.data;

public enum RecordMethod {
    CAPTURE_SCREEN,
    CAPTURE_SURFACE_VIEW
}
