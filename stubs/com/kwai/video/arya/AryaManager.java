/*
 * Stand-in for the Arya native engine's manager (no jar exists): creates and destroys engines and
 * holds the process-wide log setting every engine logs through.
 */
package com.kwai.video.arya;

import android.content.Context;

import com.kwai.video.arya.observers.AryaLogObserver;
import com.kwai.video.stannis.utils.ContextUtils;

public class AryaManager {
    private static final AryaManager INSTANCE = new AryaManager();
    private static volatile LogParam sLogParam = new LogParam();

    public static class LogParam {
        /** 0 logs nothing; 2 logs info and errors, 3 errors only. */
        public int logLevel;
        public AryaLogObserver logCb;
    }

    public static AryaManager getInstance() {
        return INSTANCE;
    }

    public static void setLogParam(LogParam param) {
        sLogParam = param;
    }

    /** Logs through the current callback when the level lets the message through. */
    static void log(boolean error, String message) {
        LogParam param = sLogParam;
        if (param != null && param.logCb != null && param.logLevel != 0 && (error || param.logLevel == 2)) {
            param.logCb.onLog(message);
        }
    }

    public Arya createArya(Context context) {
        // The engine's audio layer (stannis) reads the application context from ContextUtils.
        ContextUtils.initialize(context.getApplicationContext());
        return new Arya(context.getApplicationContext());
    }

    public void destroyArya(Arya arya) {
        if (arya != null) {
            arya.uninit();
        }
    }
}
