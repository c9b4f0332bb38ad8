/*
 * Stand-in for the native player's error classification: an error is critical (the stream can't
 * go on) when the player died or its source could not be opened, read or reached in time.
 */
package com.kwai.video.player.kwai_player;

import com.kwai.video.player.IMediaPlayer;

public class Util {
    public static boolean isCriticalErrorInMediaPlayer(int what, int extra) {
        return what == IMediaPlayer.MEDIA_ERROR_SERVER_DIED
                || extra == IMediaPlayer.MEDIA_ERROR_IO
                || extra == IMediaPlayer.MEDIA_ERROR_TIMED_OUT
                || extra == IMediaPlayer.MEDIA_ERROR_MALFORMED;
    }
}
