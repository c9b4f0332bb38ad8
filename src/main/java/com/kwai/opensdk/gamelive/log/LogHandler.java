/*
 * Sends client-log events: a batch the server took is deleted from storage; a batch that failed
 * is counted per event, and an event that failed too often is dropped. Stored events go out oldest
 * first in batches of the configured size, on the thread that built the handler; a round ends when
 * none is left or at a batch that failed, and after a failure the next round is due after the
 * configured delay.
 */
package com.kwai.opensdk.gamelive.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kuaishou.client.log.packages.nano.ClientLog;
import com.kwai.opensdk.gamelive.log.storage.LogStorage;

import java.util.ArrayList;
import java.util.List;

public class LogHandler {
    private final LogStorage mStorage;
    private final LogSender mSender;
    private final LogConfiguration mConfiguration;
    private final Handler mHandler;
    /** Set while a round of stored events is due on mHandler. */
    private boolean mSendDue;
    private final Runnable mSendStored = new Runnable() {
        @Override
        public void run() {
            mSendDue = false;
            sendStoredLogs();
        }
    };

    public LogHandler(Context context, LogStorage storage, LogSender sender, LogConfiguration configuration) {
        mStorage = storage;
        mSender = sender;
        mConfiguration = configuration;
        mHandler = new Handler(Looper.myLooper());
    }

    /** False when the sender failed the batch. */
    public boolean sendLog(ClientLog.BatchReportEvent batch) {
        if (batch == null || batch.event == null || batch.event.length == 0) {
            return true;
        }
        if (mSender.send(batch)) {
            mStorage.deleteLog(batch.event);
            return true;
        }
        for (ClientLog.ReportEvent event : batch.event) {
            mStorage.updateFailureLog(event.clientIncrementId);
            if (mStorage.getFailedCount(event.clientIncrementId) >= mConfiguration.getMaxFailedCount()) {
                mStorage.deleteLog(event.clientIncrementId);
            }
        }
        return false;
    }

    /** Sends the stored events until none is left or a batch fails. */
    public void sendStoredLogs() {
        ClientLog.ReportEvent[] stored;
        while ((stored = mStorage.getLogs(mConfiguration.getBatchSize())).length > 0) {
            // A row that could not be decoded has been deleted and left a null slot.
            List<ClientLog.ReportEvent> events = new ArrayList<>();
            for (ClientLog.ReportEvent event : stored) {
                if (event != null) {
                    events.add(event);
                }
            }
            ClientLog.BatchReportEvent batch = new ClientLog.BatchReportEvent();
            batch.event = events.toArray(new ClientLog.ReportEvent[0]);
            if (!sendLog(batch)) {
                scheduleStoredLogs();
                return;
            }
        }
    }

    /** Sends the stored events after the configured delay, unless a round is already due. */
    public void scheduleStoredLogs() {
        if (!mSendDue) {
            mSendDue = true;
            mHandler.postDelayed(mSendStored, mConfiguration.getSendDelayMillis());
        }
    }
}
