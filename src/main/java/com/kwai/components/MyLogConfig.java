/*
 * Settings of the MyLog file engine: the folder and name prefix of the log files, the level mask
 * (a bit per level: 2 verbose/debug, 4 info, 8 warn, 16 error, 32 assert), how long files are
 * kept, and the size and number of file blocks written per day.
 */
package com.kwai.components;

import java.io.File;

public class MyLogConfig {
    private final File mLogFileRootFolder;
    private final String mFileNamePrefix;
    private int mLogLevel;
    private long mFileKeepPeriod;
    private int mMaxFileBlockCount;
    private long mFileBlockSize;

    public MyLogConfig(File rootFolder, String fileNamePrefix, int logLevel, long fileKeepPeriod,
            int maxFileBlockCount, long fileBlockSize) {
        mLogFileRootFolder = rootFolder;
        mFileNamePrefix = fileNamePrefix;
        mLogLevel = logLevel;
        mFileKeepPeriod = fileKeepPeriod;
        mMaxFileBlockCount = maxFileBlockCount;
        mFileBlockSize = fileBlockSize;
    }

    public File getLogFileRootFolder() {
        return mLogFileRootFolder;
    }

    public String getFileNamePrefix() {
        return mFileNamePrefix;
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    public long getFileKeepPeriod() {
        return mFileKeepPeriod;
    }

    public void setFileKeepPeriod(long fileKeepPeriod) {
        mFileKeepPeriod = fileKeepPeriod;
    }

    public int getMaxFileBlockCount() {
        return mMaxFileBlockCount;
    }

    public void setMaxFileBlockCount(int maxFileBlockCount) {
        mMaxFileBlockCount = maxFileBlockCount;
    }

    public long getFileBlockSize() {
        return mFileBlockSize;
    }

    public void setFileBlockSize(long fileBlockSize) {
        mFileBlockSize = fileBlockSize;
    }
}
