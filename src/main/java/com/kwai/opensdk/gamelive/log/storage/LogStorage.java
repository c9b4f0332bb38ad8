/*
 * Where client-log events wait until they are sent: add, read (all, a limited batch, one, the
 * one at an id), failure bookkeeping, and deletion.
 */
package com.kwai.opensdk.gamelive.log.storage;

import com.kuaishou.client.log.packages.nano.ClientLog;

public interface LogStorage {
    ClientLog.ReportEvent[] getLogs();

    ClientLog.ReportEvent[] getLogs(int limit);

    ClientLog.ReportEvent getLog(long key);

    ClientLog.ReportEvent[] getLogBelowId(long key);

    int getFailedCount(long key);

    long getFailedTime(long key);

    void updateFailureLog(long key);

    void addLog(ClientLog.ReportEvent event);

    void deleteLog(ClientLog.ReportEvent[] events);

    void deleteLog(long key);

    void deleteAll();
}
