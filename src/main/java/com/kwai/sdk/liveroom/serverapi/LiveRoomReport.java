/*
 * Sends live-room statistics events to the SDK environment listener and stamps every event with
 * the anchor and stream ids held in static fields. saveLiveInfo must run on entering a room: it
 * records those ids, turns like reporting back on and emits the enter event. Later report calls
 * reuse the same ids until the next saveLiveInfo. getClarity maps clarity names to the short codes
 * reported under KEY_CLARITY.
 */
package com.kwai.sdk.liveroom.serverapi;

import com.kwai.sdk.liveroom.LiveRoomApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播间上报接口
 */

public class LiveRoomReport {

    public static final String ACTION_ENTER = "wwp_enter";
    public static final String ACTION_CLOSE = "wwp_exit";
    public static final String ACTION_BARRAGE = "wwp_barrage";
    public static final String ACTION_GIFT = "";
    public static final String ACTION_GIFT_SEND = "wwp_send_gift";
    public static final String ACTION_COMMENT = "wwp_comment";
    public static final String ACTION_SHARE = "wwp_share";
    public static final String ACTION_LIKE = "wwp_like";
    public static final String ACTION_CLARITY = "wwp_clarity";
    public static final String ACTION_VOICE = "wwp_voice";
    public static final String ACTION_SCALE = "wwp_scale";

    public static final String KEY_CLARITY = "clarity";
    public static final String KEY_GIFT_ID = "gid";
    public static final String KEY_GIFT_COUNT = "count";
    public static final String KEY_STATE = "state";

    private static final String KEY_LIVE_USER_ID = "wwp_anchor_id";
    private static final String KEY_LIVE_STREAM_ID = "wwp_stream_id";

    public static boolean LIVE_LIKE_REPORT = false; // 为true时不再上报点赞事件，默认上报

    /**
     * Like events are dropped while LIVE_LIKE_REPORT is true, and every other action passes. A map
     * the caller passes in is filled in place, so afterwards it holds the two id keys as well.
     */
    public static void report(String action, Map<String, String> dimensions) {

        if (LIVE_LIKE_REPORT && ACTION_LIKE.equals(action)) {
            return; // 不上报点赞事件
        }

        dimensions = getCurrentDefault(dimensions);

        if (dimensions == null || LiveRoomApi.getInstance().getSDKEnvListener() == null) {
            return;
        }

        LiveRoomApi.getInstance().getSDKEnvListener().onStatistics(action, dimensions);
    }

    private static Map<String, String> getCurrentDefault(Map<String, String> dimensions) {

        if (dimensions == null) {
            dimensions = new HashMap<>();
        }

        // These are put after the caller's entries, so any value the caller set under these keys
        // is always overwritten.
        dimensions.put(KEY_LIVE_USER_ID, mLiveUserId);
        dimensions.put(KEY_LIVE_STREAM_ID, mLiveStreamId);
        return dimensions;
    }

    private static String mLiveUserId = "";

    private static String mLiveStreamId = "";

    public static void saveLiveInfo(String liveUserId, String liveStreamId) {
        LiveRoomReport.mLiveUserId = liveUserId;
        LiveRoomReport.mLiveStreamId = liveStreamId;
        LIVE_LIKE_REPORT = false; // 每进入直播间重置此标志位为false
        // This runs after the ids are stored, so the enter event carries the new room's ids.
        report(ACTION_ENTER, null);
    }

    public static String getClarity(String clarityType) {
        // clarityType must not be null, because a switch on a null String throws
        // NullPointerException. Known names map to codes: for example, "super" gives "hfd", and
        // any other name is returned unchanged.
        switch (clarityType) {
            case "blueRay":
                return "blue";
            case "super":
                return "hfd";
            case "high":
                return "hd";
            case "standard":
                return "sd";
            default:
                break;
        }
        return clarityType;
    }
}
