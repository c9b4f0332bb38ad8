/*
 * The client-log pipeline on SQLite: events are stored with increasing ids and read back in
 * order, a failed send is counted per event until the event is dropped, and a batch the log
 * server took is deleted; the log service sends the events it stored in one batch.
 */
package com.kwai.opensdk.gamelive.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixnevio.standin.StandInServer;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.client.log.packages.nano.ClientLog;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.log.service.LogService;
import com.kwai.opensdk.gamelive.log.storage.DatabaseLogStorage;
import com.kwai.opensdk.gamelive.log.storage.LogStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Each test starts StandInServer and sets the test and staging flags itself, since the class has
 * no shared setup.
 */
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
        // The table is emptied first, so the count of two covers only the events added here.
        storage.deleteAll();
        storage.addLog(new ClientLog.ReportEvent());
        storage.addLog(new ClientLog.ReportEvent());
        ClientLog.ReportEvent[] stored = storage.getLogs();
        assertEquals(2, stored.length);
        // Ids increase by one per stored event, and getLogs returns them in that order.
        assertEquals(stored[0].clientIncrementId + 1, stored[1].clientIncrementId);

        // A sender that returns false for every batch, so each send counts as a failure.
        LogSender refusing = batch -> false;
        LogHandler failing = new LogHandler(GameLive.getInstance().getContext(), storage, refusing, configuration);
        ClientLog.BatchReportEvent first = new ClientLog.BatchReportEvent();
        first.event = new ClientLog.ReportEvent[]{stored[0]};
        // The loop stops one short of the limit: if getMaxFailedCount() were 3, two failed sends
        // leave the count at 1 and then 2 while the event stays stored.
        for (int i = 1; i < configuration.getMaxFailedCount(); i++) {
            failing.sendLog(first);
            assertEquals(i, storage.getFailedCount(stored[0].clientIncrementId));
        }
        // The send that reaches the limit drops the event instead of counting again.
        failing.sendLog(first);
        assertNull(storage.getLog(stored[0].clientIncrementId));

        ClientLog.BatchReportEvent rest = new ClientLog.BatchReportEvent();
        // Read with a limit of 10; only the second event is left.
        rest.event = storage.getLogs(10);
        // With the configuration's own sender the batch is taken, and its events are deleted.
        new LogHandler(GameLive.getInstance().getContext(), storage, configuration.createLogSender(), configuration).sendLog(rest);
        // An empty table gives null here, not an empty array.
        assertNull(storage.getLogs());
    }

    @Test
    public void theServiceSendsItsStoredEventsInABatch() throws Exception {
        StandInServer.start();
        CommonConfigManager.setTestEnv(true);
        GameLive.getInstance().setStagingEnv(true);
        // The LogManager is built before its static mConfiguration is read below.
        new LogManager(GameLive.getInstance().getContext());
        LogStorage storage = new DatabaseLogStorage(GameLive.getInstance().getContext(), LogManager.mConfiguration.getDatabaseName());
        LogService service = Robolectric.buildService(LogService.class).create().get();
        for (int i = 0; i < 2; i++) {
            // Called directly twice, each time with an empty ReportEvent serialized under KEY_LOG
            // and start ids 0 and 1.
            service.onStartCommand(new Intent().putExtra(LogService.KEY_LOG, MessageNano.toByteArray(new ClientLog.ReportEvent())), 0, i);
        }
        // Polled until both rows exist, since the test does not assume they are stored as soon as
        // onStartCommand returns.
        await(() -> storage.getLogs() != null && storage.getLogs().length == 2);
        // The ids are kept now, because the rows are gone after the send.
        long[] ids = {storage.getLogs()[0].clientIncrementId, storage.getLogs()[1].clientIncrementId};

        // Moves Robolectric's clock on by the send delay, so the delayed batch send falls due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(LogManager.mConfiguration.getSendDelayMillis()));
        await(() -> storage.getLogs() == null);
        ClientLog.BatchReportEvent sent = null;
        // A copy of the request list is scanned; if there are several log requests, the last one
        // wins.
        for (StandInServer.Request r : new ArrayList<>(StandInServer.REQUESTS)) {
            if (r.path.equals(LogConfiguration.METHOD_LOG)) {
                sent = MessageNano.mergeFrom(new ClientLog.BatchReportEvent(), r.body);
            }
        }
        assertEquals(2, sent.event.length);
        // The sent batch keeps the stored order of the two events.
        assertEquals(ids[0], sent.event[0].clientIncrementId);
        assertEquals(ids[1], sent.event[1].clientIncrementId);
    }

    /**
     * Polls every 20 ms on real time for up to 10 s; it does not idle the main looper.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
