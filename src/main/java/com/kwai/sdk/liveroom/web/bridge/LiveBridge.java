/*
 * The live-room list page's JS bridge. The page's tap on a room calls
 * KwaiGame.invoke("OpenGameLive", {"anchorUserId", "liveStreamId"}); this turns it into the
 * OpenLiveEvent that LiveListView enters the room on.
 */
package com.kwai.sdk.liveroom.web.bridge;

import android.text.TextUtils;

import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.sdk.liveroom.common.Log;
import com.kwai.sdk.liveroom.event.OpenLiveEvent;

import org.json.JSONObject;

public class LiveBridge {
    private static final String TAG = "LiveBridge";

    /**
     * The anchor id goes first: LiveListView passes the event's first id on as enter's first id,
     * which reaches prepareRoom as the author id that startPlay sends as "author", and the second
     * as the stream id.
     */
    public void OpenGameLive(String data) {
        try {
            JSONObject room = new JSONObject(data);
            String anchorUserId = room.optString("anchorUserId");
            String liveStreamId = room.optString("liveStreamId");
            if (TextUtils.isEmpty(anchorUserId)) {
                Log.e(TAG, "OpenGameLive without anchorUserId: " + data);
                return;
            }
            KwaiEventHandler.post(OpenLiveEvent.class).openLive(anchorUserId, liveStreamId);
        } catch (Exception e) {
            Log.e(TAG, "OpenGameLive bad data: " + data);
        }
    }
}
