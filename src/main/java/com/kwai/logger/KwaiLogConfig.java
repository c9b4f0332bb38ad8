/*
 * What the app tells the log SDK: where log files go and how they are named, which levels are
 * written (a bit mask: 2 debug, 4 info, 8 warn, 16 error, 32 assert), how long and in how many
 * blocks files are kept, and the identities sent with an upload (app id, product name kpn,
 * service id sid, user id, device id, token). The app subclasses it; the identities are read
 * again at every upload, so a subclass may return the user currently signed in. testEnv() selects
 * the log server's test environment.
 */
package com.kwai.logger;

public abstract class KwaiLogConfig {
    private static final int DEFAULT_LOG_LEVEL = 63;
    private static final int DEFAULT_MAX_DAY = 7;
    private static final int DEFAULT_FILE_BLOCK_COUNT = 10;
    private static final long DEFAULT_FILE_BLOCK_SIZE = 4L * 1024 * 1024;
    private static final long DEFAULT_UPLOAD_INTERVAL = 30L * 60 * 1000;

    public abstract String getFileRootFolder();

    public abstract String getAppName();

    public abstract String getAppId();

    public abstract String getKpn();

    public abstract String getSid();

    public abstract String getUid();

    public abstract String getDid();

    public abstract String getToken();

    public int getLogLevel() {
        return DEFAULT_LOG_LEVEL;
    }

    public int getMaxDay() {
        return DEFAULT_MAX_DAY;
    }

    public int getFileBlockCount() {
        return DEFAULT_FILE_BLOCK_COUNT;
    }

    public long getFileBlockSize() {
        return DEFAULT_FILE_BLOCK_SIZE;
    }

    /** Least time between two uploads started by the SDK itself. */
    public long getUploadInterval() {
        return DEFAULT_UPLOAD_INTERVAL;
    }

    public boolean testEnv() {
        return false;
    }
}
