/*
 * Builds the base URLs for the live room's network requests. Each call asks
 * LiveRoomApi.isTestDev() whether to use the test or the online host, so a change to that flag
 * applies to the next URL built and nothing is cached here.
 */
package com.kwai.sdk.liveroom.common;

import com.kwai.sdk.liveroom.LiveRoomApi;

public class Constants {
    private static final String hostTest = "http://open-test.example";
    private static final String hostGameTest = "http://game-dev.example";
    private static final String hostOnLine = "https://cloud-api.example";
    private static final String hostGameOnLine = "https://game.example";

    /**
     * user host
     */
    private static String getUserHost() {
        if (LiveRoomApi.getInstance().isTestDev()) {
            // The user host gets "/game/" appended here, so getLiveHost only has to add "live/"
            // without a leading slash.
            return new StringBuilder(hostTest).append("/game/").toString();
        } else {
            return new StringBuilder(hostOnLine).append("/game/").toString();
        }
    }


    /**
     * game host
     */
    private static String getGameHost() {
        if (LiveRoomApi.getInstance().isTestDev()) {
            return hostGameTest;
        } else {
            return hostGameOnLine;
        }
    }

    /**
     * Gives the user host followed by "/game/live/", with the trailing slash kept so callers can
     * append a path directly.
     */
    public static String getLiveHost() {
        return new StringBuilder(getUserHost()).append("live/").toString();
    }

    /**
     * The game hosts have no trailing slash, so the appended path starts with one, giving host +
     * "/gamecenter/live".
     */
    public static String getLiveList() {
        return new StringBuilder(getGameHost()).append("/gamecenter/live").toString();
    }
}
