/*
 * Which of a live player's sources drives playback.
 */
package com.kwai.video.ksliveplayer.impl;

public enum SourceType {
    kManifest,
    kMultiUrl,
    kSingleUrl
}
