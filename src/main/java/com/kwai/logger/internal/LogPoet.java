/*
 * Writes the records KwaiLog makes: a record whose level bit is in the configured mask goes to
 * logcat and, through MyLog, to the log file, as "[business] message arguments". Records made
 * before init are dropped.
 */
package com.kwai.logger.internal;

import android.content.Context;
import android.util.Log;

import com.kwai.components.MyLog;
import com.kwai.logger.KwaiLog;
import com.kwai.logger.KwaiLogConfig;

public final class LogPoet {
    private static volatile KwaiLogConfig sConfig;

    private LogPoet() {
    }

    public static void init(Context context, KwaiLogConfig config) {
        sConfig = config;
    }

    public static void addLog(KwaiLog.LogInfo info) {
        KwaiLogConfig config = sConfig;
        if (config == null || (info.mLevel & config.getLogLevel()) == 0) {
            return;
        }
        String bizName = info.toBundle().getString("log_business_name");
        String arguments = info.getArguments();
        StringBuilder text = new StringBuilder();
        if (bizName != null) {
            text.append('[').append(bizName).append("] ");
        }
        text.append(info.mMessage);
        if (!arguments.isEmpty()) {
            text.append(' ').append(arguments);
        }
        Log.println(priority(info.mLevel), info.mTag, text.toString());
        MyLog.write(info.mCreateTime, info.mLevel, info.mTag, text.toString());
    }

    private static int priority(int level) {
        if ((level & 32) != 0) {
            return Log.ASSERT;
        } else if ((level & 16) != 0) {
            return Log.ERROR;
        } else if ((level & 8) != 0) {
            return Log.WARN;
        } else if ((level & 4) != 0) {
            return Log.INFO;
        }
        return Log.DEBUG;
    }
}
