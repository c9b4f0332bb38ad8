/*
 * One item of a live room's feed: who sent it, when, its text and the sender's role in the room
 * (an ILivePlaySDK.AssistantType ordinal).
 */
package com.kwai.gzone.live.opensdk.model.message;

import com.kwai.gzone.live.opensdk.model.UserInfo;

public class QLiveMessage {
    public String mId;
    public long mTime;
    public String mContent;
    public int mLiveAssistantType;
    private UserInfo mUser;

    public UserInfo getUser() {
        return mUser;
    }

    public void setUser(UserInfo user) {
        this.mUser = user;
    }

    public String getContent() {
        return mContent;
    }

    public void setLiveAssistantType(int liveAssistantType) {
        this.mLiveAssistantType = liveAssistantType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mId + " by " + (mUser != null ? mUser.mName : null)
                + " at " + mTime + ": " + mContent + "}";
    }
}
