/*
 * A gift: which one, how many, and its place in a combo (gifts with the same merge key count up
 * one row).
 */
package com.kwai.gzone.live.opensdk.model.message;

public class GiftMessage extends QLiveMessage {
    public int mGiftId;
    public String mMergeKey;
    public int mCount;
    public int mComboCount;
}
