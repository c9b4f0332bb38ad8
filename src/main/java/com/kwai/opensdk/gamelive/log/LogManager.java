/*
 * Owns the client-log configuration of the process; the log service reads it when it starts.
 */
package com.kwai.opensdk.gamelive.log;

import android.content.Context;

public class LogManager {
    public static LogConfiguration mConfiguration;

    public LogManager(Context context) {
        if (mConfiguration == null) {
            mConfiguration = new LogConfiguration();
        }
    }
}
