/*
 * The egid check of DfpResponseHandler: a well-formed DFP id is stored and announced, and the
 * cloud-id request it starts stores the id the server (stand-in) assigns; a malformed one is
 * announced as a failure and counted, and nothing is stored.
 */
package com.kuaishou.dfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixnevio.standin.StandInServer;

import com.kuaishou.dfp.callback.DfpResponseHandler;
import com.kuaishou.dfp.callback.DfpResultNotifier;
import com.kuaishou.dfp.callback.EgidStore;
import com.kuaishou.dfp.cloudid.store.CloudIdStore;
import com.kuaishou.dfp.util.DfpStats;
import com.kuaishou.dfp.util.DfpUtils;
import com.kwai.common.internal.config.CommonConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Uses a plain Application instead of the manifest's, so the app's own start-up does not run and
 * the handler is tested by itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DfpResponseHandlerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Scans every broadcast Robolectric recorded and keeps the last one with the result action. It
     * returns null if none was sent, so an assertion on the result then fails with a
     * NullPointerException.
     */
    private Intent lastResult() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = null;
        for (Intent intent : sent) {
            if (DfpResultNotifier.ACTION_RESULT.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    /**
     * Returns null when no egid was written, which is what the malformed-id test checks.
     */
    private String storedEgid() {
        return app.getSharedPreferences(EgidStore.PREFS_NAME, Context.MODE_PRIVATE).getString(EgidStore.KEY_EGID, null);
    }

    @Test
    public void validEgidIsStoredAndCloudIdFetched() throws Exception {
        StandInServer.start();
        CommonConfigManager.setTestEnv(true);
        // A non-zero starting count shows that a valid id resets the count to 0.
        DfpUtils.failCount = 2;
        // Pads "DFP" with 'a' until it is exactly EGID_LENGTH characters long. The loop adds
        // nothing if that length is 3 or less.
        StringBuilder egid = new StringBuilder("DFP");
        while (egid.length() < DfpResponseHandler.EGID_LENGTH) {
            egid.append('a');
        }
        new DfpResponseHandler(app, false, new DfpStats(), 1).onResponse(new JSONObject().put("egid", egid));

        assertEquals(egid.toString(), storedEgid());
        assertEquals(egid.toString(), lastResult().getStringExtra(DfpResultNotifier.EXTRA_EGID));
        assertEquals(0, DfpUtils.failCount);

        SharedPreferences cloud = app.getSharedPreferences(CloudIdStore.PREFS_NAME, Context.MODE_PRIVATE);
        // Waits in real time, up to 100 × 50 ms (about 5 s), for the request-finished flag. If the
        // flag never comes, the check below runs on whatever was stored.
        for (int i = 0; i < 100 && !cloud.getBoolean(CloudIdStore.KEY_REQUEST_FINISHED, false); i++) {
            Thread.sleep(50);
        }
        // A missing value reads as "", so an unanswered request fails the check instead of
        // throwing.
        assertTrue(DfpUtils.isValidDid(cloud.getString(CloudIdStore.KEY_CLOUD_ID, ""), cloud.getString(CloudIdStore.KEY_DID_TAG, "")));
    }

    @Test
    public void malformedEgidIsReportedAsFailure() throws Exception {
        // Starting from 0 shows the single rejection as exactly 1.
        DfpUtils.failCount = 0;
        // Keeps the DFP prefix, so the rejection rests on the rest of the id and not on the
        // prefix.
        new DfpResponseHandler(app, false, new DfpStats(), 1).onResponse(new JSONObject().put("egid", "DFP-too-short"));

        assertNull(storedEgid());
        // The default is 0, not -1, so a result broadcast without a code cannot pass.
        assertEquals(-1, lastResult().getIntExtra(DfpResultNotifier.EXTRA_CODE, 0));
        assertEquals(1, DfpUtils.failCount);
    }
}
