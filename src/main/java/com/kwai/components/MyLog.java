/*
 * File log engine. After init, each line is appended to the day's log file in the configured
 * folder, named <prefix>_<yyyyMMdd>_<block>.log. A file that reaches the block size is closed and
 * the next block of the day is opened; past the block count the oldest block of the day is
 * overwritten. Files older than the keep period are deleted at init and at each change of day.
 * Lines whose level bit is not in the config's mask are dropped; nothing is written before init.
 */
package com.kwai.components;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class MyLog {
    private static final String TAG = "MyLog";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final SimpleDateFormat LINE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private static MyLogConfig sConfig;
    private static Writer sWriter;
    private static File sFile;
    private static String sDay;
    private static int sBlock;

    private MyLog() {
    }

    public static synchronized void init(MyLogConfig config) {
        closeQuietly();
        sConfig = config;
        sDay = null;
        config.getLogFileRootFolder().mkdirs();
        deleteExpired(System.currentTimeMillis());
    }

    public static void d(String msg) {
        write(System.currentTimeMillis(), 2, TAG, msg);
    }

    public static void e(String msg, Throwable throwable) {
        write(System.currentTimeMillis(), 16, TAG, msg + '\n' + Log.getStackTraceString(throwable));
    }

    /**
     * Appends one line "time level tag: text" stamped with the given time, if the level bit is in
     * the config's mask.
     */
    public static synchronized void write(long time, int level, String tag, String text) {
        if (sConfig == null || (level & sConfig.getLogLevel()) == 0) {
            return;
        }
        try {
            Writer writer = writerFor(time);
            writer.write(LINE_FORMAT.format(new Date(time)) + ' ' + levelName(level) + ' ' + tag + ": " + text + '\n');
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "write log failed", e);
            closeQuietly();
        }
    }

    /**
     * Deletes every log file except those of the days named by the offsets, counted back from
     * today: {0} keeps only today's files.
     */
    public static synchronized void cleanAllNonRetentionLogs(int[] retentionDays) {
        if (sConfig == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Set<String> keep = new HashSet<>();
        for (int day : retentionDays) {
            keep.add(DAY_FORMAT.format(new Date(now - day * DAY_MS)));
        }
        File[] files = logFiles();
        for (File file : files) {
            if (!keep.contains(dayOf(file))) {
                if (file.equals(sFile)) {
                    closeQuietly();
                }
                file.delete();
            }
        }
    }

    private static Writer writerFor(long time) throws IOException {
        String day = DAY_FORMAT.format(new Date(time));
        if (!day.equals(sDay)) {
            closeQuietly();
            sDay = day;
            deleteExpired(time);
            sBlock = firstFreeBlock(day);
        } else if (sFile != null && sFile.length() >= sConfig.getFileBlockSize()) {
            closeQuietly();
            sBlock = (sBlock + 1) % Math.max(1, sConfig.getMaxFileBlockCount());
            blockFile(day, sBlock).delete();
        }
        if (sWriter == null) {
            sConfig.getLogFileRootFolder().mkdirs();
            sFile = blockFile(day, sBlock);
            sWriter = new FileWriter(sFile, true);
        }
        return sWriter;
    }

    /** The first block of the day with room left; if all are full, the oldest one, emptied. */
    private static int firstFreeBlock(String day) {
        int count = Math.max(1, sConfig.getMaxFileBlockCount());
        int oldest = 0;
        for (int i = 0; i < count; i++) {
            File file = blockFile(day, i);
            if (file.length() < sConfig.getFileBlockSize()) {
                return i;
            }
            if (file.lastModified() < blockFile(day, oldest).lastModified()) {
                oldest = i;
            }
        }
        blockFile(day, oldest).delete();
        return oldest;
    }

    private static void deleteExpired(long now) {
        for (File file : logFiles()) {
            if (now - file.lastModified() > sConfig.getFileKeepPeriod()) {
                file.delete();
            }
        }
    }

    private static File blockFile(String day, int block) {
        return new File(sConfig.getLogFileRootFolder(), sConfig.getFileNamePrefix() + '_' + day + '_' + block + ".log");
    }

    private static File[] logFiles() {
        final String prefix = sConfig.getFileNamePrefix() + '_';
        File[] files = sConfig.getLogFileRootFolder().listFiles(
                (dir, name) -> name.startsWith(prefix) && name.endsWith(".log"));
        return files != null ? files : new File[0];
    }

    /** The yyyyMMdd part of <prefix>_<yyyyMMdd>_<block>.log. */
    private static String dayOf(File file) {
        String name = file.getName();
        String rest = name.substring(sConfig.getFileNamePrefix().length() + 1);
        int end = rest.indexOf('_');
        return end < 0 ? rest : rest.substring(0, end);
    }

    private static String levelName(int level) {
        if ((level & 32) != 0) {
            return "A";
        } else if ((level & 16) != 0) {
            return "E";
        } else if ((level & 8) != 0) {
            return "W";
        } else if ((level & 4) != 0) {
            return "I";
        } else if ((level & 2) != 0) {
            return "D";
        }
        return "V";
    }

    private static void closeQuietly() {
        if (sWriter != null) {
            try {
                sWriter.close();
            } catch (IOException ignored) {
            }
        }
        sWriter = null;
        sFile = null;
    }
}
