/*
 * Display flags for the live room. Gifts are hidden by default and the tip is shown by default.
 * update() copies both flags at once from another instance.
 */
package com.kwai.sdk.liveroom.model;

public class LiveConfig {

    private boolean mShowGift;
    private boolean mNeedShowTip = true;

    public boolean isShowGift() {
        return mShowGift;
    }

    public void setShowGift(boolean showGift) {
        this.mShowGift = showGift;
    }

    public boolean isNeedShowTip() {
        return mNeedShowTip;
    }

    public void setNeedShowTip(boolean needShowTip) {
        this.mNeedShowTip = needShowTip;
    }

    /**
     * A null argument leaves both flags unchanged, so resetting to defaults needs a fresh
     * instance.
     */
    public void update(LiveConfig liveConfig) {
        if (liveConfig == null) {
            return;
        }
        mShowGift = liveConfig.mShowGift;
        mNeedShowTip = liveConfig.mNeedShowTip;
    }
}
