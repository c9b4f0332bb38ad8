/*
 * Helpers for live playback: checking a play URI, choosing a resolution and its CDN list, and
 * turning the available resolutions into labelled pairs. getLiveUrl and getSupportClarity both
 * read the resolution-to-CDN map of a live room; getClarityValue supplies the display text for
 * each resolution. Only BLUERAY, SUPER, HIGH and STANDARD are considered anywhere in this class.
 */
package com.kwai.sdk.liveroom.common;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.kwai.common.utils.NetworkUtil;
import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.CDNUrl;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.sdk.liveroom.LiveRoomApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Utils {

    /**
     * 检查播放环境
     */
    public static boolean checkPlayUrl(Uri uri) {
        // A null URI is treated as unplayable instead of throwing.
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        // Only http, https and file schemes are accepted. The comparison is exact and
        // case-sensitive, so "HTTP" or a missing scheme returns false.
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
            return true;
        }
        return false;
    }

    /**
     * 获取直播 play url
     */

    public static Pair<ILivePlaySDK.ResolutionType, List<CDNUrl>> getLiveUrl(LinkedHashMap<ILivePlaySDK.ResolutionType, List<CDNUrl>> liveUrls,
                                                                             ILivePlaySDK.ResolutionType curResolutionType) {
        // Picks the playable resolution. The caller's current choice wins if its list is
        // non-empty. Otherwise the order depends on the network: on WiFi it goes from highest to
        // lowest, off WiFi from lowest to highest. For example, a map with only HIGH and STANDARD
        // and a null current type gives HIGH on WiFi and STANDARD off it. The result is null if
        // every known key is missing or empty.
        if (liveUrls == null || liveUrls.size() <= 0) {
            return null;
        }
        List<CDNUrl> cdnUrls = null;
        if (curResolutionType != null) {
            cdnUrls = liveUrls.get(curResolutionType);
            if (cdnUrls != null && cdnUrls.size() > 0) {
                return Pair.create(curResolutionType, cdnUrls);
            }
        }
        // Reaching this point needs LiveRoomApi to already hold a Context, because the WiFi check
        // uses it.
        if (NetworkUtil.isWIFIConnected(LiveRoomApi.getInstance().getContext())) {
            cdnUrls = liveUrls.get(ILivePlaySDK.ResolutionType.BLUERAY);
            if (cdnUrls != null && cdnUrls.size() > 0) {
                return Pair.create(ILivePlaySDK.ResolutionType.BLUERAY, cdnUrls);
            }
            cdnUrls = liveUrls.get(ILivePlaySDK.ResolutionType.SUPER);
            if (cdnUrls != null && cdnUrls.size() > 0) {
                return Pair.create(ILivePlaySDK.ResolutionType.SUPER, cdnUrls);
            }
            cdnUrls = liveUrls.get(ILivePlaySDK.ResolutionType.HIGH);
            if (cdnUrls != null && cdnUrls.size() > 0) {
                return Pair.create(ILivePlaySDK.ResolutionType.HIGH, cdnUrls);
            }
            cdnUrls = liveUrls.get(ILivePlaySDK.ResolutionType.STANDARD);
            if (cdnUrls != null && cdnUrls.size() > 0) {
                return Pair.create(ILivePlaySDK.ResolutionType.STANDARD, cdnUrls);
            }
        } else {
            cdnUrls = liveUrls.get(ILivePlaySDK.ResolutionType.STANDARD);
            if (cdnUrls != null && cdnUrls.size() > 0) {
                return Pair.create(ILivePlaySDK.ResolutionType.STANDARD, cdnUrls);
            }
            cdnUrls = liveUrls.get(ILivePlaySDK.ResolutionType.HIGH);
            if (cdnUrls != null && cdnUrls.size() > 0) {
                return Pair.create(ILivePlaySDK.ResolutionType.HIGH, cdnUrls);
            }
            cdnUrls = liveUrls.get(ILivePlaySDK.ResolutionType.SUPER);
            if (cdnUrls != null && cdnUrls.size() > 0) {
                return Pair.create(ILivePlaySDK.ResolutionType.SUPER, cdnUrls);
            }
            cdnUrls = liveUrls.get(ILivePlaySDK.ResolutionType.BLUERAY);
            if (cdnUrls != null && cdnUrls.size() > 0) {
                return Pair.create(ILivePlaySDK.ResolutionType.BLUERAY, cdnUrls);
            }
        }
        return null;
    }

    public static Pair<ILivePlaySDK.ResolutionType, String>[] getSupportClarity(RoomHandler.LiveRoomInfo liveRoomInfo,
                                                                                Context context) {
        // Returns null only when the room or its URL map is null. A map with none of the four
        // known keys gives an empty array instead.
        if (liveRoomInfo == null || liveRoomInfo.getLivePlayUrls() == null) {
            return null;
        }
        List<Pair<ILivePlaySDK.ResolutionType, String>> lists = new ArrayList<>(4);
        // The result is always ordered BLUERAY, SUPER, HIGH, STANDARD, whatever the map's own
        // order. containsKey is used here, so a resolution whose CDN list is empty is still
        // listed, even though getLiveUrl would skip it.
        if (liveRoomInfo.getLivePlayUrls().containsKey(ILivePlaySDK.ResolutionType.BLUERAY)) {
            String value = getClarityValue(ILivePlaySDK.ResolutionType.BLUERAY, context);
            lists.add(Pair.create(ILivePlaySDK.ResolutionType.BLUERAY, value));
        }

        if (liveRoomInfo.getLivePlayUrls().containsKey(ILivePlaySDK.ResolutionType.SUPER)) {
            String value = getClarityValue(ILivePlaySDK.ResolutionType.SUPER, context);
            lists.add(Pair.create(ILivePlaySDK.ResolutionType.SUPER, value));
        }

        if (liveRoomInfo.getLivePlayUrls().containsKey(ILivePlaySDK.ResolutionType.HIGH)) {
            String value = getClarityValue(ILivePlaySDK.ResolutionType.HIGH, context);
            lists.add(Pair.create(ILivePlaySDK.ResolutionType.HIGH, value));
        }

        if (liveRoomInfo.getLivePlayUrls().containsKey(ILivePlaySDK.ResolutionType.STANDARD)) {
            String value = getClarityValue(ILivePlaySDK.ResolutionType.STANDARD, context);
            lists.add(Pair.create(ILivePlaySDK.ResolutionType.STANDARD, value));
        }
        // Pair is generic, so the array is created raw and returned unchecked.
        return lists.toArray(new Pair[lists.size()]);
    }

    /**
     * Looks up a string resource by name through ResUtil for each of the four known resolutions.
     * Any other enum value leaves the result as the empty string. A null resolutionType throws
     * NullPointerException at the switch.
     */
    public static String getClarityValue(ILivePlaySDK.ResolutionType resolutionType, Context context) {
        String value = "";
        switch (resolutionType) {
            case BLUERAY:
                value = context.getResources().getString(ResUtil.getString(context, "liveroom_blueray_clarity"));
                break;
            case SUPER:
                value = context.getResources().getString(ResUtil.getString(context, "liveroom_sd_clarity"));
                break;
            case HIGH:
                value = context.getResources().getString(ResUtil.getString(context, "liveroom_hd_clarity"));
                break;
            case STANDARD:
                value = context.getResources().getString(ResUtil.getString(context, "liveroom_nd_clarity"));
                break;
        }
        return value;
    }
}
