/*
 * Receives serialized log events, either as start intents or through the LogBinder interface, and
 * hands them to one background thread. On that thread it builds the database storage and a
 * LogHandler once, from the LogManager configuration, and then stores each event. Real-time events
 * skip to the front of the queue and are also sent at once as a batch of one. The LogHandler sends
 * the stored events in batches: those left from an earlier run once it is built, the others after
 * the configured delay from the event that is stored first. It also tracks which client pages are
 * alive, so isLastPage can tell when none remain.
 */
package com.kwai.opensdk.gamelive.log.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.client.log.packages.nano.ClientLog;
import com.kwai.opensdk.gamelive.LogBinder;
import com.kwai.opensdk.gamelive.log.LogConfiguration;
import com.kwai.opensdk.gamelive.log.LogHandler;
import com.kwai.opensdk.gamelive.log.LogManager;
import com.kwai.opensdk.gamelive.log.storage.DatabaseLogStorage;
import com.kwai.opensdk.gamelive.log.storage.LogStorage;

import java.util.ArrayList;
import java.util.List;

public class LogService extends Service {
    private Handler mWorkHandler;
    private LogStorage mStorage;
    /**
     * Set while a page is about to be created but has not yet registered, which keeps isLastPage
     * false during that gap.
     */
    private boolean mBeforePageCreate;

    public static final String KEY_LOG = "log";
    public static final String KEY_PAGE = "keyPage";
    public static final String KEY_DESTROY_PAGE = "destroyCreate";
    public static final String KEY_BEFORE_PAGE_CREATE = "beforePageCreate";
    public static final String KEY_REAL_TIME = "realTime";

    /**
     * Page names are added and removed by value, so a name registered twice needs two removals
     * before isLastPage can become true.
     */
    private final List<String> mPages = new ArrayList<>();
    private LogHandler mLogHandler;
    private LogBinder.Stub mStub = new LogBinder.Stub() {
        @Override
        public void log(final boolean realTime, final byte[] logContent) throws RemoteException {
            addLog(logContent, realTime);
        }

        @Override
        public void onPageCreate(String packageName) throws RemoteException {

            mBeforePageCreate = false;
            mPages.add(packageName);
        }

        @Override
        public void onPageDestroy(String packageName) throws RemoteException {

            mPages.remove(packageName);
        }

        @Override
        public boolean isLastPage() throws RemoteException {
            // True only when no page is pending creation and every registered page has been
            // destroyed.
            return !mBeforePageCreate && mPages.isEmpty();
        }

        @Override
        public void beforePageCreate() throws RemoteException {
            mBeforePageCreate = true;
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("log-manager");
        thread.start();
        // The handler is made once. Storage and LogHandler are built inside a posted task so the
        // database work runs on the log-manager thread, not the main thread.
        if (mWorkHandler == null) {
            mWorkHandler = new Handler(thread.getLooper());

            // This is read here and captured by the task, so LogManager must already hold a
            // configuration when the service is created.
            final LogConfiguration configuration = LogManager.mConfiguration;
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {

                    mStorage = new DatabaseLogStorage(getApplicationContext(), configuration.getDatabaseName());

                    mLogHandler = new LogHandler(getApplicationContext(), mStorage, configuration.createLogSender(), configuration);
                    mLogHandler.sendStoredLogs();
                }
            });
        }
    }

    /**
     * A null payload is ignored. Decode or storage exceptions are swallowed, so a bad payload is
     * dropped without notice.
     */
    private void addLog(final byte[] logContent, boolean realTime) {

        if (logContent != null) {
            if (realTime) {
                // Posted ahead of any queued work, so a real-time event is stored and sent before
                // non-real-time events already waiting on the thread (once storage is built).
                mWorkHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        // Ahead of the initialization task posted by onCreate, it waits behind it.
                        if (mStorage == null) {
                            mWorkHandler.post(this);
                            return;
                        }
                        try {
                            ClientLog.ReportEvent reportEvent = MessageNano.mergeFrom(new ClientLog.ReportEvent(), logContent);

                            // Storing first stamps the event with its client id and time, so the
                            // batch sent next carries those values.
                            mStorage.addLog(reportEvent);

                            ClientLog.BatchReportEvent batchReportEvent = new ClientLog.BatchReportEvent();
                            batchReportEvent.event = new ClientLog.ReportEvent[]{reportEvent};
                            mLogHandler.sendLog(batchReportEvent);
                        } catch (Exception e) {
                        }

                    }
                });
            } else {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ClientLog.ReportEvent reportEvent = MessageNano.mergeFrom(new ClientLog.ReportEvent(), logContent);

                            mStorage.addLog(reportEvent);
                            mLogHandler.scheduleStoredLogs();
                        } catch (Exception e) {
                        }

                    }
                });
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // When the system restarts a sticky service it passes a null intent, and that intent
        // carries nothing to handle.
        if (intent == null) {
            return START_STICKY;
        }
        byte[] log = intent.getByteArrayExtra(KEY_LOG);

        addLog(log, intent.getBooleanExtra(KEY_REAL_TIME, false));

        String newPage = intent.getStringExtra(KEY_PAGE);
        if (!TextUtils.isEmpty(newPage)) {
            mBeforePageCreate = false;
            mPages.add(newPage);
        }
        String packageName = intent.getStringExtra(KEY_DESTROY_PAGE);
        if (!TextUtils.isEmpty(packageName)) {
            mPages.remove(packageName);
        }
        // This is applied last, so an explicit flag overrides the reset done when the same intent
        // adds a new page.
        if (intent.hasExtra(KEY_BEFORE_PAGE_CREATE)) {
            mBeforePageCreate = intent.getBooleanExtra(KEY_BEFORE_PAGE_CREATE, false);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mStub;
    }
}
