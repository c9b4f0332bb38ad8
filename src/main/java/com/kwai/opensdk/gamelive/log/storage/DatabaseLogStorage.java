/*
 * Stores each log event as one row through LogRecordBiz. Each row is keyed by an increasing id
 * that this class assigns itself and keeps in SharedPreferences, so numbering continues across
 * restarts. Events go in serialized as bytes and come back decoded, with their row id copied into
 * clientIncrementId. The other methods use that id as the key to count failures, look up a row or
 * delete it. Rows whose bytes cannot be decoded are deleted when read singly or in a limited
 * batch.
 */
package com.kwai.opensdk.gamelive.log.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.client.log.packages.nano.ClientLog;
import com.kwai.opensdk.gamelive.log.data.LogRecord;

import java.util.List;

/**
 * 保存log到sqlite数据库中，每一条log对应数据库中的一行
 */
public class DatabaseLogStorage implements LogStorage {

    /**
     * 标记最后一条log id
     */
    private static final String KEY_LAST_LOG_ID = "lastLogId";
    /**
     * Holds the last id handed out. addLog pre-increments it, so with a stored value of 0 the
     * first event gets id 1.
     */
    private long mLogId = -1;
    /**
     * 上下文
     */
    private final Context mContext;

    private SharedPreferences mPreferences;


    public DatabaseLogStorage(Context context, String name) {

        mContext = context;
        // The preference file name includes the database name, so each database keeps its own
        // counter.
        mPreferences = mContext.getSharedPreferences("log_" + name, Context.MODE_PRIVATE);
        mLogId = mPreferences.getLong(KEY_LAST_LOG_ID, 0);
    }

    /**
     * 获取所有的log
     */
    @Override
    public ClientLog.ReportEvent[] getLogs() {

        if (!isDataBaseValid()) {
            return null;
        }
        List<LogRecord> recordList = LogRecordBiz.getAllLogRecord();
        ClientLog.ReportEvent[] reportEvents = null;
        // Returns null rather than an empty array when there are no rows. A record that fails to
        // decode leaves a null slot at its index.
        if (recordList != null && !recordList.isEmpty()) {
            reportEvents = new ClientLog.ReportEvent[recordList.size()];
            for (int i = 0; i < recordList.size(); i++) {
                try {
                    ClientLog.ReportEvent reportEvent = MessageNano.mergeFrom(new ClientLog.ReportEvent(), recordList.get(i).getLogContent());
                    reportEvent.clientIncrementId = recordList.get(i).getId();
                    reportEvents[i] = reportEvent;
                } catch (Exception e) {
                    Log.e("DatabaseLogStorage", "getLogs error");
                }
            }
        }

        return reportEvents;
    }

    /**
     * 取得log的发送失败次数
     */
    @Override
    public int getFailedCount(long key) {
        LogRecord record = getLogInner(key);
        if (record == null) {
            return 0;
        }
        return record.getFailedCount() != null ? record.getFailedCount() : 0;
    }

    @Override
    public ClientLog.ReportEvent getLog(long key) {
        if (!isDataBaseValid()) {
            return null;
        }
        LogRecord record = getLogInner(key);
        if (record == null) {
            return null;
        }
        try {
            // A row that cannot be decoded is deleted here, so the next lookup for the same key
            // finds nothing.
            return MessageNano.mergeFrom(new ClientLog.ReportEvent(), record.getLogContent());
        } catch (Exception e) {
            LogRecordBiz.deleteRecord(record);
            return null;
        }
    }

    private LogRecord getLogInner(long id) {
        return LogRecordBiz.getLogRecordById(id);
    }

    @Override
    public void deleteLog(ClientLog.ReportEvent events[]) {
        if (!isDataBaseValid()) {
            return;
        }
        if (events == null || events.length == 0) {
            return;
        }
        // The ids come from clientIncrementId, so the events must be ones read back from this
        // storage; events with ids 5, 6 and 9 yield the array {5, 6, 9}.
        Long ids[] = new Long[events.length];
        for (int i = 0; i < events.length; i++) {
            ids[i] = events[i].clientIncrementId;
        }

        // If the batch delete throws, each event is deleted on its own through deleteLog(long).
        try {
            LogRecordBiz.deleteRecordByIds(ids);
        } catch (Exception e) {
            for (ClientLog.ReportEvent event : events) {
                deleteLog(event.clientIncrementId);
            }
        }
        // Checks only the first event: if it can still be read, the whole batch delete runs once
        // more.
        ClientLog.ReportEvent event = getLog(events[0].clientIncrementId);
        if (event != null) {
            LogRecordBiz.deleteRecordByIds(ids);
        }
    }

    @Override
    public void deleteAll() {
        if (!isDataBaseValid()) {
            return;
        }
        LogRecordBiz.deleteAll();
    }

    /**
     * 更新错误次数和首次错误时间
     */
    @Override
    public void updateFailureLog(long key) {
        if (!isDataBaseValid()) {
            return;
        }
        LogRecord record = getLogInner(key);
        if (record == null) {
            return;
        }

        // The first failure time is set only while it is unset or 0, so later failures keep the
        // original time and only the count grows: 0, then 1, then 2.
        if (record.getFirstFailTimestamp() == null || record.getFirstFailTimestamp() == 0L) {
            record.setFirstFailTimestamp(System.currentTimeMillis());
        }

        int failedCount = record.getFailedCount() == null ? 0 : record.getFailedCount();
        record.setFailedCount(failedCount + 1);

        LogRecordBiz.updateRecord(record);
    }

    @Override
    public void deleteLog(long key) {
        if (!isDataBaseValid()) {
            return;
        }
        LogRecordBiz.deleteRecordById(key);
    }

    @Override
    public long getFailedTime(long key) {
        if (!isDataBaseValid()) {
            return 0;
        }
        LogRecord record = getLogInner(key);
        if (record == null) {
            return 0L;
        }

        return record.getFirstFailTimestamp() != null ? record.getFirstFailTimestamp() : 0;
    }

    @Override
    public ClientLog.ReportEvent[] getLogs(int limit) {
        if (!isDataBaseValid()) {
            return null;
        }
        List<LogRecord> recordList = LogRecordBiz.getLogRecords(limit);
        // Unlike getLogs(), this returns an empty array when no rows match. A row that fails to
        // decode is deleted and its slot stays null.
        ClientLog.ReportEvent[] reportEvents = new ClientLog.ReportEvent[recordList.size()];
        if (!recordList.isEmpty()) {
            for (int i = 0; i < recordList.size(); i++) {
                try {
                    ClientLog.ReportEvent reportEvent = MessageNano.mergeFrom(new ClientLog.ReportEvent(), recordList.get(i).getLogContent());

                    reportEvent.clientIncrementId = recordList.get(i).getId();

                    reportEvents[i] = reportEvent;
                } catch (Exception e) {
                    LogRecordBiz.deleteRecord(recordList.get(i));
                }
            }
        }
        return reportEvents;
    }

    @Override
    public void addLog(ClientLog.ReportEvent event) {
        if (!isDataBaseValid()) {
            return;
        }
        try {
            LogRecord record = new LogRecord();

            // The event passed in is changed: its client time and id are overwritten before it is
            // serialized.
            event.clientTimestamp = System.currentTimeMillis();

            event.clientIncrementId = ++mLogId;
            record.setLogContent(MessageNano.toByteArray(event));

            LogRecordBiz.insertRecord(mLogId, record);
            // insertRecord logs and swallows its own errors, so the counter is saved even when the
            // row was not written.
            mPreferences.edit().putLong(KEY_LAST_LOG_ID, mLogId).apply();
        } catch (Exception e) {
            Log.e("DatabaseLogStorage", TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
        }
    }

    @Override
    public ClientLog.ReportEvent[] getLogBelowId(long key) {

        LogRecord record = LogRecordBiz.getLogRecordById(key);
        if (record != null) {
            ClientLog.ReportEvent[] result = new ClientLog.ReportEvent[1];
            try {
                ClientLog.ReportEvent reportEvent = MessageNano.mergeFrom(new ClientLog.ReportEvent(), record.getLogContent());
                reportEvent.clientIncrementId = record.getId();
                result[0] = reportEvent;
            } catch (Exception e) {
            }
            return result;
        }
        return null;
    }


    private boolean isDataBaseValid() {
        return true;
    }
}
