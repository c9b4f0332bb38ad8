/*
 * Stand-in for the RTC kit's provisioning (a server's per-device engine settings): the settings
 * are worked out on the device instead, from its model, API level and whether it has a hardware
 * H.264 encoder, as the JSON string Arya takes as aryaConfig.
 */
package com.kwai.video.ksrtckit;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvisionFetcher {
    private static final ProvisionFetcher INSTANCE = new ProvisionFetcher();

    public static ProvisionFetcher getInstance() {
        return INSTANCE;
    }

    public String getProvision() {
        boolean hwAvc = false;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                hwAvc |= "video/avc".equalsIgnoreCase(type) && !info.getName().startsWith("OMX.google.") && !info.getName().startsWith("c2.android.");
            }
        }
        try {
            return new JSONObject().put("model", Build.MODEL).put("sdk", Build.VERSION.SDK_INT).put("hw_avc_encoder", hwAvc).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
