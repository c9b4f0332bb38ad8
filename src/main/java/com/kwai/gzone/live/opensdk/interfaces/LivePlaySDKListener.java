/*
 * Defines the callbacks that report one room's life to a client. They fall into groups:
 * pre-connect, connection, reconnect, live status and feed messages.
 */
package com.kwai.gzone.live.opensdk.interfaces;

import com.kwai.gzone.live.opensdk.model.UserInfo;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;

import java.util.List;

public interface LivePlaySDKListener {

  // =============== pre-connect status =================

  void onPreConnectStart();

  void onPreConnectSuccess(RoomHandler.LiveRoomInfo roomInfo);

  void onPreConnectError(Throwable e);

  void onAccessTokenException();

  // =============== connection status =================

  void onConnectionStart();

  void onConnectionEstablished();

  void onConnectionInterrupt();

  void onConnectException(Throwable e);

  // =============== reconnect status =================

  void onReconnectionRequestStart();

  void onReconnectRequestSuccess(RoomHandler.LiveRoomInfo roomInfo);

  /**
   * Passes the failure together with a flag; its handling is left to the implementer.
   */
  void onReconnectRequestError(Throwable throwable, boolean shouldInterrupt);

  // =============== live status =================

  void onLiveStop(RoomHandler.LiveRoomEndInfo roomEndInfo);

  /**
   * The reason arrives already mapped to AuthorPauseReason, so unknown codes appear as LEAVE.
   */
  void onAuthorPause(ILivePlaySDK.AuthorPauseReason reason, long liveStopTime);

  void onAuthorResume();

  void onWatchingCountChanged(long watchingCount);

  /**
   * Carries both a numeric like count and a separate display string.
   */
  void onLikeCountChanged(long onlineLikeCount, String displayLikeCount);

  void onTopUserChanged(List<UserInfo> topUsers);

  void onAssistantStatusChange(UserInfo assistant, ILivePlaySDK.AssistantType assistantType);

  // =============== feed message =================

  void onFeedReceived(QLiveDataBundle dataBundle);

}
