/*
 * The live-play SDK's entry point: startWithConfig keeps the app and the settings and makes the
 * HTTP client all rooms share; prepareRoom gives a room handler, whose enterRoom does the rest.
 */
package com.kwai.gzone.live.opensdk;

import android.app.Application;

import com.kwai.gzone.live.opensdk.http.LivePlayApi;
import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKConfig;
import com.kwai.gzone.live.opensdk.interfaces.LivePrepareInfo;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.room.LiveRoomHandler2;

public class LivePlaySDK implements ILivePlaySDK {
    private static final LivePlaySDK INSTANCE = new LivePlaySDK();

    private volatile Application context;
    private volatile LivePlaySDKConfig config;
    private volatile LivePlayApi apiClient;

    private LivePlaySDK() {
    }

    public static LivePlaySDK get() {
        return INSTANCE;
    }

    @Override
    public Application getContext() {
        return context;
    }

    /** Null until startWithConfig. */
    @Override
    public LivePlaySDKConfig getConfig() {
        return config;
    }

    /** A later call replaces the settings and the HTTP client for rooms prepared afterwards. */
    @Override
    public synchronized void startWithConfig(Application context, LivePlaySDKConfig config) {
        this.context = context;
        this.config = config;
        // LivePlayApi reads the config through get(), so it is made after the config is kept.
        this.apiClient = new LivePlayApi(context, config);
    }

    /** Throws IllegalStateException before startWithConfig. */
    @Override
    public RoomHandler prepareRoom(String liveStreamId, LivePrepareInfo prepareInfo) {
        LivePlayApi api = apiClient;
        if (api == null) {
            throw new IllegalStateException("LivePlaySDK.startWithConfig must run first");
        }
        return new LiveRoomHandler2(api, liveStreamId, prepareInfo);
    }
}
