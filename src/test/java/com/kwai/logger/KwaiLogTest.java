/*
 * KwaiLog's job: upload before init fails with NOT_INIT; after init, written lines reach the log
 * server's stand-in in the uploaded zip and the listener hears onSuccess on the main thread; a
 * task the dispatcher delivers is uploaded under its id; a refused task id fails the upload.
 * The methods run in name order because KwaiLog's state is process-wide.
 */
package com.kwai.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.ixnevio.standin.LogsRoutes;
import com.ixnevio.standin.StandInServer;
import com.kwai.logger.http.LogTaskManager;
import com.kwai.logger.internal.LogDispatcher;
import com.kwai.logger.model.ObiwanConfig;
import com.kwai.logger.utils.KwaiLogConstant;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/**
 * Tests run in a_ to d_ order. The init in b_ stays in effect for c_ and d_, and a_ runs before
 * any init.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KwaiLogTest {

    /** Records the outcome and the thread it came on. */
    static class Result implements KwaiUploadListener {
        /**
         * Stays null until a callback arrives. await polls it, so a timeout leaves it null and the
         * equality check fails.
         */
        String outcome;
        boolean onMainThread;

        @Override
        public void onProgress(long current, long total) {
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            done("failure " + errCode);
        }

        @Override
        public void onSuccess() {
            done("success");
        }

        private void done(String what) {
            outcome = what;
            // Compares the calling thread's looper with the main one to show which thread
            // delivered the result.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Up to 200 rounds, each sleeping 50 ms and advancing the main looper 50 ms, about 10 s in
         * all. It returns without failing on timeout.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 200 && outcome == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
    }

    /** The device id the config gives; d_ clears it. */
    static String did = "ANDROID_0123456789abcdef";

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void a_uploadBeforeInitFailsWithNotInit() throws Exception {
        Result result = new Result();
        KwaiLog.upload("before init", result);
        result.await();
        assertEquals("failure " + KwaiLogConstant.Error.NOT_INIT.getErrCode(), result.outcome);
    }

    @Test
    public void b_uploadSendsTheWrittenLines() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The log root is the "kwai_log" folder under the app's files directory.
        final File folder = new File(app.getFilesDir(), "kwai_log");
        KwaiLog.init(app, new KwaiLogConfig() {
            public String getFileRootFolder() { return folder.getPath(); }
            public String getAppName() { return "demo"; }
            public String getAppId() { return "app-1"; }
            public String getKpn() { return "GAME_CENTER"; }
            public String getSid() { return "game.api"; }
            public String getUid() { return "42"; }
            // Returns the static field on each call, so the blank value set by d_ is what later
            // calls see.
            public String getDid() { return did; }
            public String getToken() { return "token-42"; }
            public boolean testEnv() { return true; }
        });
        // The tag and the joined message parts form "I Room: entered room-7". Logging through
        // of("voice") puts "[voice]" before the message.
        KwaiLog.i("Room", "entered", "room-7");
        KwaiLog.of("voice").w("Mic", "muted");

        Result result = new Result();
        KwaiLog.upload("user report", result);
        result.await();

        assertEquals("success", result.outcome);
        assertTrue(result.onMainThread);
        LogsRoutes.Upload upload = LogsRoutes.UPLOADS.get(LogsRoutes.UPLOADS.size() - 1);
        assertEquals("user report", upload.fields.get("extraInfo"));
        assertEquals("42", upload.fields.get("uid"));
        // All uploaded files' contents are joined so each line can be found whichever file holds
        // it.
        String files = String.join("\n", upload.files.values());
        assertTrue(files, files.contains("I Room: entered room-7"));
        assertTrue(files, files.contains("W Mic: [voice] muted"));
    }

    @Test
    public void c_taskFromTheDispatcherIsUploaded() throws Exception {
        // Asks for a task id with the same device id, uid and token the config gives, and blocks
        // until the first id arrives.
        String taskId = LogTaskManager.prepareTaskId("ANDROID_0123456789abcdef", "42", "token-42").blockingFirst();
        LogDispatcher.get().appendTask(new ObiwanConfig.Task(taskId, "server asked"));

        LogsRoutes.Upload upload = null;
        for (int i = 0; i < 200 && upload == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A snapshot array is taken because server threads may add uploads during the scan. An
            // upload whose taskId matches is kept.
            for (LogsRoutes.Upload u : LogsRoutes.UPLOADS.toArray(new LogsRoutes.Upload[0])) {
                upload = taskId.equals(u.fields.get("taskId")) ? u : upload;
            }
        }
        // If no matching upload arrived, upload is still null and this line fails the test.
        assertEquals("server asked", upload.fields.get("extraInfo"));
    }

    @Test
    public void d_uploadWithoutTaskIdFails() throws Exception {
        // Later config reads see the empty device id, so no task id is given and the upload fails
        // with UPLOAD_FAILED.
        did = "";  // the log server gives no task id without a device id
        Result result = new Result();
        KwaiLog.upload("no device yet", result);
        result.await();
        assertEquals("failure " + KwaiLogConstant.Error.UPLOAD_FAILED.getErrCode(), result.outcome);
    }
}
