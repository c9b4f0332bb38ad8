/*
 * Stand-in for the native player kit's fallback on the system MediaPlayer; only its type is used
 * (DummyAspectAwesomeCache keeps one).
 */
package com.kwai.video.player.kwai_player;

public class KwaiSystemMediaPlayer {
}
