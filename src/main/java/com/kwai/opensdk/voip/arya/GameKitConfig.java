/*
 * Sets up the RTC engine's log for a signalling service id: from then on the engine's info and
 * error lines are appended, with their time, to arya_<sid>.log in the SDK's log folder.
 */
package com.kwai.opensdk.voip.arya;

import android.content.Context;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.DataUtil;
import com.kwai.video.arya.AryaManager;
import com.kwai.video.arya.observers.AryaLogObserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GameKitConfig {
    private static final String TAG = "GameKitConfig";
    /** Arya's level for info and errors. */
    private static final int LOG_LEVEL_INFO = 2;

    public static void initLog(String sid, Context context) {
        final File file = new File(DataUtil.getSDKLogDir(context), "arya_" + sid + ".log");
        AryaManager.LogParam param = new AryaManager.LogParam();
        param.logLevel = LOG_LEVEL_INFO;
        param.logCb = new AryaLogObserver() {
            @Override
            public void onLog(String message) {
                synchronized (file) {
                    try (FileWriter writer = new FileWriter(file, true)) {
                        writer.write(System.currentTimeMillis() + " " + message + "\n");
                    } catch (IOException e) {
                        Flog.e(TAG, "arya log: " + e.getMessage());
                    }
                }
            }
        };
        AryaManager.setLogParam(param);
    }
}
