/*
 * One comment sent by many viewers, shown once with how many sent it.
 */
package com.kwai.gzone.live.opensdk.model.message;

public class ComboCommentMessage extends QLiveMessage {
    public int mComboCount;
}
