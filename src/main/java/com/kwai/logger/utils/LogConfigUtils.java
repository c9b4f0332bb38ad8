/*
 * Builds the MyLog engine config from the log SDK's folder, app name and level mask. The files are
 * named after the app and, unless changed on the built config, kept 7 days in up to 10 blocks of
 * 4 MB a day.
 */
package com.kwai.logger.utils;

import com.kwai.components.MyLogConfig;

import java.io.File;

public final class LogConfigUtils {
    private static final long DEFAULT_KEEP_PERIOD = 7L * 24 * 60 * 60 * 1000;
    private static final int DEFAULT_BLOCK_COUNT = 10;
    private static final long DEFAULT_BLOCK_SIZE = 4L * 1024 * 1024;

    private LogConfigUtils() {
    }

    public static Builder create(String folder, String appName, int logLevel) {
        return new Builder(folder, appName, logLevel);
    }

    public static final class Builder {
        private final String mFolder;
        private final String mAppName;
        private final int mLogLevel;

        Builder(String folder, String appName, int logLevel) {
            mFolder = folder;
            mAppName = appName;
            mLogLevel = logLevel;
        }

        public MyLogConfig build() {
            return new MyLogConfig(new File(mFolder), mAppName, mLogLevel, DEFAULT_KEEP_PERIOD,
                    DEFAULT_BLOCK_COUNT, DEFAULT_BLOCK_SIZE);
        }
    }
}
