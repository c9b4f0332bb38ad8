/*
 * Collects the per-package results of one update round and reports them once every package acted
 * on has one. mHybridRecords keeps the latest record per hyId, mDirSizeMap the measured or
 * downloaded size, and mActionRecords every id touched. tryCommit saves both maps to shared
 * preferences and reports when the record count reaches the action count. A single instance is
 * shared through the holder class.
 */
package com.kwai.yoda.hybrid;

import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.yoda.logger.HybridLoadParams;
import com.kwai.yoda.logger.ResultType;
import com.kwai.yoda.logger.YodaLogger;
import com.kwai.yoda.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HybridRecorder {
    private final Map<String, HybridLoadParams.HybridRecord> mHybridRecords = new HashMap<>();
    private final Map<String, Long> mDirSizeMap = new HashMap<>();
    private final Set<String> mActionRecords = new HashSet<>();

    public static HybridRecorder get() {
        return Holder.INSTANCE;
    }

    /**
     * Only subfolders containing _manifest_.json count as packages; folders that have vanished
     * keep their old size.
     */
    public void refreshCacheDirSize() {
        File fileDir = Azeroth.get().getContext().getFilesDir();
        if (fileDir.exists()) {
            File[] hyFileArray = fileDir.listFiles();
            for (File file : hyFileArray) {
                if (file.isDirectory() && new File(file, "_manifest_.json").exists()) {
                    mDirSizeMap.put(file.getName(), FileUtil.getFileSize(file));
                }
            }
        }
    }

    public long getSize(String hyId) {
        Long size = mDirSizeMap.get(hyId);
        return size != null ? size : 0;
    }

    /**
     * Good only if the last result was SUCCESS or NO_CHANGE and its size equals the known dir
     * size, with a missing size read as 0; e.g. a record of 2048 against a measured 2050 means a
     * fresh download.
     */
    public boolean available(String hyId) {
        HybridLoadParams.HybridRecord record = mHybridRecords.get(hyId);
        Long totalBytes = mDirSizeMap.get(hyId);
        if (record == null) {
            return false;
        }
        return (record.mResultType == ResultType.SUCCESS || record.mResultType == ResultType.NO_CHANGE)
                && record.mSize == (totalBytes != null ? totalBytes : 0);
    }

    public void updateDirSize(String hyId, long totalBytes) {
        mDirSizeMap.put(hyId, totalBytes);
    }

    public void updateRecord(HybridLoadParams.HybridRecord record) {
        mHybridRecords.put(record.mHyId, record);
        mActionRecords.add(record.mHyId);
    }

    public void addPendingRecord(String hyId) {
        mActionRecords.add(hyId);
    }

    public void removeRecord(String hyId) {
        mHybridRecords.remove(hyId);
        mActionRecords.remove(hyId);
    }

    public void save() {
        synchronized (mHybridRecords) {
            SharedPreferencesUtil.putMap(
                    Azeroth.get().getContext(), "hybrid_record", mHybridRecords);
        }

        synchronized (mDirSizeMap) {
            SharedPreferencesUtil.putMap(Azeroth.get().getContext(), "hybrid_dir_size", mDirSizeMap);
        }
    }

    public void tryCommit() {
        save();
        // E.g. three ids touched with one download pending gives 3 ids against 2 records, so
        // nothing is reported until that download's record makes it 3 against 3.
        if (mHybridRecords.size() == mActionRecords.size()) {
            YodaLogger.reportHybridLoadEvent(new ArrayList<>(mHybridRecords.values()));
        }
    }

    private static final class Holder {
        private static final HybridRecorder INSTANCE = new HybridRecorder();
    }
}
