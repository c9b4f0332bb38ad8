/*
 * Sends a batch of client-log events to the log server; true when the server took them.
 */
package com.kwai.opensdk.gamelive.log;

import com.kuaishou.client.log.packages.nano.ClientLog;

public interface LogSender {
    boolean send(ClientLog.BatchReportEvent batch);
}
