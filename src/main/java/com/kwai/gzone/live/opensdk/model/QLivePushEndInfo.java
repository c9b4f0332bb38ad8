/*
 * The end summary of a live: why it ended, how many watched and liked (as display text) and how
 * long it ran in milliseconds.
 */
package com.kwai.gzone.live.opensdk.model;

import com.google.gson.annotations.SerializedName;

public class QLivePushEndInfo {
    @SerializedName("live_stream_end_reason")
    public String mLiveStreamEndReason;
    @SerializedName("display_watching_user_count")
    public String mWatchingUserCount;
    @SerializedName("live_duration")
    public long mLiveDuration;
    @SerializedName("display_like_user_count")
    public String mLikeUserCount;
}
