/*
 * The client-log pipeline on SQLite: events are stored with increasing ids and read back in
 * order, a failed send is counted per event until the event is dropped, and a batch the log
 * server took is deleted.
 */
package com.kwai.opensdk.gamelive.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixnevio.standin.StandInServer;
import com.kuaishou.client.log.packages.nano.ClientLog;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.log.storage.DatabaseLogStorage;
import com.kwai.opensdk.gamelive.log.storage.LogStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LogPipelineTest {

    @Test
    public void storedEventsAreSentOrDroppedAfterTooManyFailures() {
        StandInServer.start();
        CommonConfigManager.setTestEnv(true);
        GameLive.getInstance().setStagingEnv(true);
        LogConfiguration configuration = new LogConfiguration();
        LogStorage storage = new DatabaseLogStorage(GameLive.getInstance().getContext(), configuration.getDatabaseName());
        storage.deleteAll();
        storage.addLog(new ClientLog.ReportEvent());
        storage.addLog(new ClientLog.ReportEvent());
        ClientLog.ReportEvent[] stored = storage.getLogs();
        assertEquals(2, stored.length);
        assertEquals(stored[0].clientIncrementId + 1, stored[1].clientIncrementId);

        LogSender refusing = batch -> false;
        LogHandler failing = new LogHandler(GameLive.getInstance().getContext(), storage, refusing, configuration);
        ClientLog.BatchReportEvent first = new ClientLog.BatchReportEvent();
        first.event = new ClientLog.ReportEvent[]{stored[0]};
        for (int i = 1; i < configuration.getMaxFailedCount(); i++) {
            failing.sendLog(first);
            assertEquals(i, storage.getFailedCount(stored[0].clientIncrementId));
        }
        failing.sendLog(first);
        assertNull(storage.getLog(stored[0].clientIncrementId));

        ClientLog.BatchReportEvent rest = new ClientLog.BatchReportEvent();
        rest.event = storage.getLogs(10);
        new LogHandler(GameLive.getInstance().getContext(), storage, configuration.createLogSender(), configuration).sendLog(rest);
        assertNull(storage.getLogs());
    }
}
