/*
 * Settings of the VOD player kit: main-app mode (the host app initialises the player, so a second
 * init stops early) and the media cache limit, which updateConfig reads from the remote config
 * (Azeroth key "ksvodplayer", JSON with maxCacheBytes).
 */
package com.kwai.video.ksvodplayerkit;

import android.text.TextUtils;

import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.video.ksvodplayerkit.Logger.KSVodLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class KSVodPlayerConfig {
    private static final String TAG = "KSVodPlayerConfig";
    private static final String CONFIG_KEY = "ksvodplayer";
    private static final KSVodPlayerConfig INSTANCE = new KSVodPlayerConfig();

    private volatile boolean mainAppMode;
    private volatile long maxCacheBytes = 256L * 1024 * 1024;

    public static KSVodPlayerConfig getInstance() {
        return INSTANCE;
    }

    public void ebableMainAppMode(boolean enable) {
        mainAppMode = enable;
    }

    public boolean isMainAppMode() {
        return mainAppMode;
    }

    public void updateConfig() {
        String config = Azeroth.get().getConfigManager().getConfig(CONFIG_KEY);
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            maxCacheBytes = new JSONObject(config).optLong("maxCacheBytes", maxCacheBytes);
        } catch (JSONException e) {
            KSVodLogger.w(TAG, "bad config " + config);
        }
    }

    public long getMaxCacheBytes() {
        return maxCacheBytes;
    }
}
