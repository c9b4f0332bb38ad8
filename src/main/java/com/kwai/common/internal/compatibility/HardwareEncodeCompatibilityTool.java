/*
 * Checks once per app version whether the device has a hardware H.264 (video/avc) encoder, for the
 * live push to choose hardware or software encoding; the answer is kept in the SDK preferences.
 */
package com.kwai.common.internal.compatibility;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ThreadUtil;

/**
 * startCheck returns early when the app version code stored by an earlier check matches the
 * current one. Otherwise it scans the codec list on a worker thread and saves the answer, then
 * saves the version. isHardwareEncodeSupported only reads the saved answer. It returns false until
 * the first check has finished, and across an app update it gives the previous version's answer
 * until the new check finishes.
 */
public class HardwareEncodeCompatibilityTool {

    private static final String KEY_CHECKED = "hw_encode_checked_version";
    private static final String KEY_SUPPORTED = "hw_encode_supported";

    public static void startCheck(final Context context) {
        if (context == null) {
            return;
        }
        final String version = String.valueOf(DataUtil.getAppVersionCode());
        // On the first run nothing is stored yet, so the null default never equals the version and
        // the check goes ahead.
        if (version.equals(PreferenceUtil.getString(context, KEY_CHECKED, null))) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The answer is written before the version, so the version marks a finished check.
                // A run that stops between the two writes is simply repeated at the next start.
                PreferenceUtil.putBoolean(context, KEY_SUPPORTED, hasHardwareAvcEncoder());
                PreferenceUtil.putString(context, KEY_CHECKED, version);
            }
        });
    }

    public static boolean isHardwareEncodeSupported(Context context) {
        return PreferenceUtil.getBoolean(context, KEY_SUPPORTED, false);
    }

    static boolean hasHardwareAvcEncoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() || !info.isHardwareAccelerated()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // The MIME type is compared without regard to case, and the first hardware encoder
                // that lists it ends the scan with true.
                if ("video/avc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
