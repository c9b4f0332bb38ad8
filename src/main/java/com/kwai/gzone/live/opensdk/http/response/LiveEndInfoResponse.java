/*
 * Adapts a live-end reply to the room-end view: the @SerializedName fields name where the result
 * code and error message are read from, while the inherited end-of-stream fields supply counts,
 * duration and the end reason. The stop reason and author are held locally and can also be set
 * through the constructor or setters.
 */
package com.kwai.gzone.live.opensdk.http.response;

import com.google.gson.annotations.SerializedName;
import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.QLivePushEndInfo;
import com.kwai.gzone.live.opensdk.model.UserInfo;

public class LiveEndInfoResponse extends QLivePushEndInfo implements BaseLiveResponse, RoomHandler.LiveRoomEndInfo {
  @SerializedName("result")
  public int resultCode;

  @SerializedName("error_message")
  public String errorMessage;

  /**
   * Stays AUTHOR_STOP unless the three-argument constructor or setStopReason replaces it.
   */
  private ILivePlaySDK.StopReason stopReason = ILivePlaySDK.StopReason.AUTHOR_STOP;

  /**
   * Held locally rather than inherited; getAuthorInfo returns only this field.
   */
  private UserInfo authorInfo;

  public LiveEndInfoResponse() {
  }

  /**
   * The reason text goes into the inherited end-reason field, so both getDescription and
   * getLiveStreamEndReason return it afterwards.
   */
  public LiveEndInfoResponse(ILivePlaySDK.StopReason stopReason, String reason, UserInfo authorInfo) {
    this.stopReason = stopReason;
    this.mLiveStreamEndReason = reason;
    // A null author leaves the field at its default null, so the outcome matches assigning it
    // directly.
    if (authorInfo != null) {
      this.authorInfo = authorInfo;
    }
  }

  @Override
  public int getResultCode() {
    return resultCode;
  }

  @Override
  public String getErrorMessage() {
    return errorMessage;
  }

  public void setAuthorInfo(UserInfo authorInfo) {
    this.authorInfo = authorInfo;
  }

  @Override
  public ILivePlaySDK.StopReason getStopReason() {
    return stopReason;
  }

  public void setStopReason(ILivePlaySDK.StopReason stopReason) {
    this.stopReason = stopReason;
  }

  /**
   * Returns the same field as getLiveStreamEndReason; the two differ only in name.
   */
  @Override
  public String getDescription() {
    return mLiveStreamEndReason;
  }

  @Override
  public String getWatchingUserCount() {
    return mWatchingUserCount;
  }

  /**
   * Reads the inherited live duration as-is; no unit conversion happens here.
   */
  @Override
  public long getTotalWatchingDuration() {
    return mLiveDuration;
  }

  @Override
  public String getLikeUserCount() {
    return mLikeUserCount;
  }

  @Override
  public String getLiveStreamEndReason() {
    return mLiveStreamEndReason;
  }

  @Override
  public UserInfo getAuthorInfo() {
    return authorInfo;
  }
}
