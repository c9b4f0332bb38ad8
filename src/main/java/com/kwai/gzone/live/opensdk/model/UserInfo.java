/*
 * A user as the live room shows one: id, kwai id, name and avatar. Built from the play reply's
 * JSON or from the long connection's user records.
 */
package com.kwai.gzone.live.opensdk.model;

import com.google.gson.annotations.SerializedName;
import com.kuaishou.livestream.message.nano.LiveStreamMessages;

public class UserInfo {
    @SerializedName("user_id")
    public String mId;
    @SerializedName("kwai_id")
    public String mKwaiId;
    @SerializedName("user_name")
    public String mName;
    @SerializedName("headurl")
    public String mHeadUrl;

    /** Null for a null record. */
    public static UserInfo convertFromProto(LiveStreamMessages.SimpleUserInfo user) {
        if (user == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.mId = user.userId;
        info.mKwaiId = user.kwaiId;
        info.mName = user.userName;
        info.mHeadUrl = user.headUrl;
        return info;
    }

    public static UserInfo fromLiveWatchingListFeed(LiveStreamMessages.WatchingListUserInfo feed) {
        return convertFromProto(feed.user);
    }
}
