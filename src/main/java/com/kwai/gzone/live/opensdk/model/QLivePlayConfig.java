/*
 * The play reply's room data: the stream id, the author, the like and watching counts to show,
 * the play addresses (one list, and per resolution), the long connection's addresses and race
 * request, the attach token the long connection hands back, and the room's locale.
 */
package com.kwai.gzone.live.opensdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class QLivePlayConfig {
    @SerializedName("live_stream_id")
    public String mLiveStreamId;
    @SerializedName("user")
    public UserInfo mUserInfo;
    @SerializedName("display_like_count")
    public String mDisplayLikeCount;
    @SerializedName("display_watching_count")
    public String mDisplayWatchingCount;
    @SerializedName("play_urls")
    public List<CDNUrl> mPlayUrls;
    @SerializedName("multi_resolution_play_urls")
    public List<ResolutionPlayUrls> mMultiResolutionPlayUrls;
    /** Adaptive-bitrate manifests, kept as the server sends them. */
    @SerializedName("live_adaptive_manifest")
    public List<Object> mLiveAdaptiveManifests;
    @SerializedName("socket_host_ports")
    public List<String> mSocketHostPorts;
    @SerializedName("horse_race")
    public Race mHorseRace;
    @SerializedName("attach")
    public String mAttach;
    @SerializedName("locale")
    public String mLocale;

    public String getLiveStreamId() {
        return mLiveStreamId;
    }

    public List<CDNUrl> getPlayUrls() {
        return mPlayUrls != null ? mPlayUrls : Collections.<CDNUrl>emptyList();
    }

    public List<ResolutionPlayUrls> getMultiResolutionPlayUrls() {
        return mMultiResolutionPlayUrls != null ? mMultiResolutionPlayUrls : Collections.<ResolutionPlayUrls>emptyList();
    }

    /** "host:port" entries, in the server's order of preference. */
    public List<String> getSocketHostPorts() {
        return mSocketHostPorts != null ? mSocketHostPorts : Collections.<String>emptyList();
    }

    public Race getHorseRace() {
        return mHorseRace;
    }

    public String getLocale() {
        return mLocale;
    }
}
