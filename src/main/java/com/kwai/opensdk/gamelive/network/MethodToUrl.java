/*
 * Maps a live-server method to its address: the staging host (plain http) while stagingEnv is
 * set, the production host otherwise.
 */
package com.kwai.opensdk.gamelive.network;

public class MethodToUrl {
    public static final String METHOD_START_PUSH = "/rest/game/live/startPush";

    private static final String HOST = "https://live-api.media-two.example";
    private static final String HOST_STAGING = "http://live-api.test.media-two.example";

    public static boolean stagingEnv;

    public static String getUrl(String method) {
        return (stagingEnv ? HOST_STAGING : HOST) + method;
    }
}
