/*
 * Handles the server's answer to an egid request: it checks the returned id's shape, then on
 * success notifies listeners, persists the id and device state, starts a did request and reports
 * statistics. The source value decides who hears about the outcome: failure notices and timing
 * stats go out only when source is 1, while the event report skips sources 1 and 9. Any throwable
 * during success handling becomes a failure notice with code -2 for source 1. stats is cleared
 * when onResponse ends, so it is reported at most once.
 */
package com.kuaishou.dfp.callback;

import android.content.Context;
import android.os.Build;

import com.kuaishou.dfp.util.DfpLog;
import com.kuaishou.dfp.util.DfpNetUtils;
import com.kuaishou.dfp.util.DfpStats;
import com.kuaishou.dfp.util.DfpUtils;
import com.kuaishou.dfp.util.DidRequester;

import org.json.JSONException;
import org.json.JSONObject;

public class DfpResponseHandler implements DfpCallback {
    private int source;

    private Context context;
    private boolean forceReset;
    private String egid;
    private DfpStats stats;
    /**
     * An accepted egid has exactly this many characters, its DFP prefix included.
     */
    public static final int EGID_LENGTH = 64;

    public DfpResponseHandler(Context context, boolean forceReset, DfpStats stats, int source) {
        this.context = context;
        this.forceReset = forceReset;
        this.stats = stats;
        this.source = source;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // optString gives the "" default when the key is missing, which then fails the prefix
            // check below.
            this.egid = response.optString("egid", "");
            // For example "DFP" followed by 61 characters passes, while 63 or 65 characters in
            // all, or an id without the DFP prefix, is rejected.
            if (this.egid == null || !this.egid.startsWith("DFP") || this.egid.length() != EGID_LENGTH) {
                DfpLog.info("Error Format");
                if (source == 1) {
                    DfpResultNotifier.getInstance(this.context).onFailure(-1, "Error Format");
                }

                return;
            }

            DfpLog.info("DfpCallBackImpl success " + this.egid);
            // A valid response resets the shared failure counter.
            DfpUtils.failCount = 0;
            DfpResultNotifier notifier = DfpResultNotifier.getInstance(this.context);
            notifier.onSuccess(this.egid);
            DfpConfig config = new DfpConfig(this.context);
            // The reset flag is cleared only when this request was made with forceReset set.
            if (this.forceReset)
                config.setNeedReset(false);
            if (source != 1 && source != 9) {
                try {
                    JSONObject jsonObjectSessionEnd = new JSONObject();
                    jsonObjectSessionEnd.put("0", "10");
                    jsonObjectSessionEnd.put("net", Boolean.toString(DfpUtils.isNetworkAvailable(context)));
                    jsonObjectSessionEnd.put("1", DfpDeviceInfo.getInstance().getInfo());
                    jsonObjectSessionEnd.put("2", Integer.toString(20));
                    jsonObjectSessionEnd.put("3", Integer.toString(source));
                    DfpNetUtils.reportEvent(context, "900100", jsonObjectSessionEnd.toString());
                } catch (Throwable ignored) {
                }
            }
            DidRequester didRequester = new DidRequester(context);
            didRequester.requestDid(true);

            EgidStore store = EgidStore.getInstance(this.context);
            String version = DfpUtils.getAppVersion(this.context);
            // The egid is stored together with the current app version.
            store.saveEgid(this.egid, version);
            config.saveDeviceState(DfpUtils.getDeviceState(this.context));
            this.reportStats();
        } catch (Throwable e) {
            if (source == 1) {
                DfpResultNotifier notifier = DfpResultNotifier.getInstance(this.context);
                notifier.onFailure(-2, "Access Exception");
            }
        } finally {
            // Runs on every exit path, so a later call on the same handler finds stats null and
            // reportStats sends nothing.
            this.stats = null;
        }

    }

    private void reportStats() throws JSONException {
        try {
            // With no stats, or for any source other than 1, nothing is sent.
            if (this.stats != null && source == 1) {
                long end = System.currentTimeMillis();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("net", DfpNetUtils.getNetworkType(this.context));
                jsonObject.put("0", "1");
                // Key "3" spans startTime to requestEndTime, while key "8" below runs from
                // startTime to now and so also covers the success handling done before this call.
                jsonObject.put("3", this.stats.requestEndTime - this.stats.startTime);
                jsonObject.put("4", this.stats.collectCost);
                jsonObject.put("5", this.stats.encryptCost);
                jsonObject.put("6", this.stats.requestCost);
                jsonObject.put("7", this.stats.decryptCost);
                jsonObject.put("8", end - this.stats.startTime);
                jsonObject.put("10", this.stats.retryCount);
                jsonObject.put("11", this.stats.netState);
                jsonObject.put("12", this.stats.responseCode);
                jsonObject.put("13",
                        String.valueOf(Build.VERSION.SDK_INT < 29 ? 0 : 1));
                DfpNetUtils.reportStats(this.context, jsonObject.toString());
            }
        } catch (Throwable e) {
            DfpLog.printStackTrace(e);
        }
    }

    @Override
    public void onFailure(int code, String error) {
        try {
            DfpLog.info("DFPCallBackImpl Request Failed " + error);
            // Failures are always logged, but only source 1 forwards the code and message to
            // DfpResultNotifier.
            if (source != 1) return;

            DfpResultNotifier notifier = DfpResultNotifier.getInstance(this.context);
            notifier.onFailure(code, error);
        } catch (Throwable e) {
            DfpLog.printStackTrace(e);
        }
    }
}
