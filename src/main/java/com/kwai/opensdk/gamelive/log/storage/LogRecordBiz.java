/*
 * Static helpers that turn log-row operations into calls on the LogRecordDao singleton. Rows are
 * read oldest id first, and deletes go by id, either through the DAO or as raw SQL on its writable
 * database.
 */
package com.kwai.opensdk.gamelive.log.storage;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.opensdk.gamelive.log.data.LogRecord;

import java.util.List;

public class LogRecordBiz {

    public static List<LogRecord> getAllLogRecord() {
        return LogRecordDao.getInstance().queryList(null, null, null, null, "_id" + " ASC ", null);
    }

    public static List<LogRecord> getLogRecords(int limit) {
        // The limit is passed as text; with a limit of 50, at most the 50 lowest ids are returned.
        return LogRecordDao.getInstance().queryList(null, null, null, null, "_id" + " ASC ", String.valueOf(limit));
    }

    public static void deleteRecord(LogRecord logRecord) {
        LogRecordDao.getInstance().delete(logRecord);
    }

    public static void deleteRecordById(long id) {
        // Only the id is set, because the DAO's delete matches on the id alone.
        LogRecord logRecord = new LogRecord();
        logRecord.setId(id);
        deleteRecord(logRecord);
    }

    /**
     * Builds the id list inline: ids {3, 4, 7} become "where _id in (3,4,7)" on the helper's first
     * table.
     */
    public static void deleteRecordByIds(Long ids[]) {
        String sql = "delete from " + LogRecordDao.getInstance().getDatabaseHelper().getFirstTableProperty().getTableName()
                + " where " + "_id" + " in ("
                + TextUtils.join(",", ids) + ")";
        LogRecordDao.getInstance().getWritableDatabase().execSQL(sql);
    }

    public static LogRecord getLogRecordById(long id) {
        StringBuilder selection = new StringBuilder(20);
        selection.append("_id").append("=?");

        // The limit "1" keeps at most one row, and null is returned when none matches.
        List<LogRecord> recordList = LogRecordDao.getInstance().queryList(selection.toString(), new String[]{String.valueOf(id)}, null, null, null, "1");
        if (recordList != null && recordList.size() > 0) {
            return recordList.get(0);
        }
        return null;
    }

    public static void updateRecord(LogRecord logRecord) {
        LogRecordDao.getInstance().update(logRecord);
    }

    public static void insertRecord(long id, LogRecord logRecord) {
        logRecord.setId(id);
        try {
            // Failures are only logged, so callers cannot tell whether the row was written.
            LogRecordDao.getInstance().insert(logRecord, false);
        } catch (Exception e) {
            Log.e("LogRecordBiz", TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
        }
    }

    public static void deleteAll() {
        try {
            // Errors are swallowed, so a failed clear leaves the rows in place without any signal.
            LogRecordDao.getInstance().getWritableDatabase().execSQL("delete from " + LogRecordDao.getInstance().getDatabaseHelper().getFirstTableProperty().getTableName());
        } catch (Exception e) {
        }
    }
}
