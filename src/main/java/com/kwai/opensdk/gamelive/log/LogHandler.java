/*
 * Sends stored client-log events: a batch the server took is deleted from storage; a batch that
 * failed is counted per event, and an event that failed too often is dropped.
 */
package com.kwai.opensdk.gamelive.log;

import android.content.Context;

import com.kuaishou.client.log.packages.nano.ClientLog;
import com.kwai.opensdk.gamelive.log.storage.LogStorage;

public class LogHandler {
    private final LogStorage mStorage;
    private final LogSender mSender;
    private final LogConfiguration mConfiguration;

    public LogHandler(Context context, LogStorage storage, LogSender sender, LogConfiguration configuration) {
        mStorage = storage;
        mSender = sender;
        mConfiguration = configuration;
    }

    public void sendLog(ClientLog.BatchReportEvent batch) {
        if (batch == null || batch.event == null || batch.event.length == 0) {
            return;
        }
        if (mSender.send(batch)) {
            mStorage.deleteLog(batch.event);
            return;
        }
        for (ClientLog.ReportEvent event : batch.event) {
            mStorage.updateFailureLog(event.clientIncrementId);
            if (mStorage.getFailedCount(event.clientIncrementId) >= mConfiguration.getMaxFailedCount()) {
                mStorage.deleteLog(event.clientIncrementId);
            }
        }
    }
}
