/*
 * The user feedback page. Here it is a plain view (a tip over the activity) that shows what the
 * feedback would be filed with: the game user id registered for FEED_BACK and the game's cookies.
 */
package com.kwai.opensdk.kwaigame.client.feedback;

import android.app.Activity;

import com.kwai.common.FeaturesListType;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AllInFeedBackClient {

    public static void showUserFeedback(Activity activity, HashMap<String, String> cookies) {
        if (activity == null) {
            return;
        }
        Map<String, String> features = AllInSDKClient.getFeatures(FeaturesListType.FEED_BACK);
        StringBuilder text = new StringBuilder("GAME_USER_ID: ")
                .append(features == null ? "" : features.get("GAME_USER_ID"));
        for (Map.Entry<String, String> e : new TreeMap<>(cookies).entrySet()) {
            text.append('\n').append(e.getKey()).append(": ").append(e.getValue());
        }
        TipDialog.showSimpleTip(activity, ResourceManager.getString(activity, "kwai_opensdk_feedback_title"),
                text.toString(), ResourceManager.getString(activity, "kwai_opensdk_sure"), null);
    }
}
