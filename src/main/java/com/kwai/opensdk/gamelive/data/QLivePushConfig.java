/*
 * What the push server gives for one live: the stream id, the address to push to, the video
 * bitrate, and the gifts viewers can send during it.
 */
package com.kwai.opensdk.gamelive.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class QLivePushConfig {
    public String liveStreamId;
    public String pushUrl;
    public int videoBitrateKbps;
    public List<Gift> gifts = new ArrayList<>();

    public static QLivePushConfig fromJson(JSONObject json) {
        QLivePushConfig config = new QLivePushConfig();
        config.liveStreamId = json.optString("liveStreamId");
        config.pushUrl = json.optString("pushUrl");
        config.videoBitrateKbps = json.optInt("videoBitrateKbps", 1000);
        JSONArray gifts = json.optJSONArray("gifts");
        for (int i = 0; gifts != null && i < gifts.length(); i++) {
            JSONObject item = gifts.optJSONObject(i);
            Gift gift = new Gift();
            gift.id = item.optInt("id");
            gift.name = item.optString("name");
            gift.imageUrl = item.optString("imageUrl");
            config.gifts.add(gift);
        }
        return config;
    }
}
