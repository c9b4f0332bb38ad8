/*
 * Adapts a live-play reply to the room-info view: the @SerializedName fields name where the result
 * code and error message are read from, and the inherited play configuration supplies the author,
 * counts and URLs. getLivePlayUrls turns that configuration into a per-resolution URL map on its
 * first non-empty build and then returns the same map on every later call.
 */
package com.kwai.gzone.live.opensdk.http.response;

import com.google.gson.annotations.SerializedName;
import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.CDNUrl;
import com.kwai.gzone.live.opensdk.model.QLivePlayConfig;
import com.kwai.gzone.live.opensdk.model.ResolutionPlayUrls;
import com.kwai.gzone.live.opensdk.model.UserInfo;

import java.util.LinkedHashMap;
import java.util.List;

public class LivePlayInfoResponse extends QLivePlayConfig implements BaseLiveResponse, RoomHandler.LiveRoomInfo {

  @SerializedName("result")
  public int resultCode;

  @SerializedName("error_message")
  public String errorMessage;


  /**
   * Filled lazily by getLivePlayUrls and handed out directly, so every caller gets this same map
   * object; its order follows the order of the multi-resolution list.
   */
  private final LinkedHashMap<ILivePlaySDK.ResolutionType, List<CDNUrl>> livePlayUrlCache = new LinkedHashMap<>();

  @Override
  public int getResultCode() {
    return resultCode;
  }

  @Override
  public String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public LinkedHashMap<ILivePlaySDK.ResolutionType, List<CDNUrl>> getLivePlayUrls() {
    // Locking on the map lets only one thread fill it; once it holds any entry, later calls skip
    // the loop and return the cached content.
    synchronized (livePlayUrlCache) {
      if (livePlayUrlCache.isEmpty()) {
        for (ResolutionPlayUrls playUrls : getMultiResolutionPlayUrls()) {
          // fromName maps any unknown type name to STANDARD, so two such entries share one key and
          // the later URL list replaces the earlier one.
          livePlayUrlCache.put(ILivePlaySDK.ResolutionType.fromName(playUrls.mType), playUrls.mUrls);
        }
      }
    }

    // With no multi-resolution entries, a non-empty single URL list is stored under STANDARD; if
    // both sources are empty the map stays empty and the next call tries again.
    if (livePlayUrlCache.isEmpty() && mPlayUrls != null && mPlayUrls.size() > 0) {
      livePlayUrlCache.put(ILivePlaySDK.ResolutionType.STANDARD, mPlayUrls);
    }

    return livePlayUrlCache;
  }

  @Override
  public UserInfo getAuthorInfo() {
    return mUserInfo;
  }

  @Override
  public String getLikeCount() {
    return mDisplayLikeCount;
  }

  @Override
  public String getWatchCount() {
    return mDisplayWatchingCount;
  }
}
