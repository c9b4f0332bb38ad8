/*
 * Defines the handle for one prepared room: read-only views of room data and end-of-stream data,
 * room entry and exit, reconnection, message delegation and listeners registered under string ids.
 */
package com.kwai.gzone.live.opensdk.interfaces;

import com.kwai.gzone.live.opensdk.longconnection.LiveMessageDelegate;
import com.kwai.gzone.live.opensdk.model.CDNUrl;
import com.kwai.gzone.live.opensdk.model.UserInfo;

import java.util.LinkedHashMap;
import java.util.List;

public interface RoomHandler {

  interface LiveRoomInfo {
    String getLiveStreamId();

    LinkedHashMap<ILivePlaySDK.ResolutionType, List<CDNUrl>> getLivePlayUrls();

    UserInfo getAuthorInfo();

    String getLikeCount();

    String getWatchCount();
  }

  interface LiveRoomEndInfo {

    ILivePlaySDK.StopReason getStopReason();

    String getDescription();

    String getWatchingUserCount();

    long getTotalWatchingDuration();

    String getLikeUserCount();

    String getLiveStreamEndReason();

    UserInfo getAuthorInfo();
  }



  LiveRoomInfo getPreparedRoomInfo();

  boolean isPreConnectDone();

  void enterRoom();

  void exitRoom();

  void resumeConnect();

  LiveMessageDelegate getMsgDelegate();

  /**
   * Listeners are registered under string ids, and removeListener takes that same id.
   */
  void addListener(String id, LivePlaySDKListener listener);

  void removeListener(String id);
}
