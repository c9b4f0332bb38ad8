/*
 * Receives broadcasts from the link service and forwards each action to the matching fallback
 * listener set kept by KwaiLinkClient. The action string picks the branch, and most event branches
 * first check the "extra_act_time" stamp and drop the broadcast unless it arrived within
 * VALID_TIME_INTERVAL. Each listener set is iterated while synchronized on that set, so
 * registration cannot change it mid-dispatch. Connection-state changes are debounced through one
 * static QueryLinkStateTask, which later asks the remote service for the current state and reports
 * it on the global serialized thread.
 */
package com.kwai.chat.kwailink.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.chat.components.clogic.async.AsyncSerializedTask;
import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.IService;
import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.data.PushNotifierData;
import com.kwai.chat.kwailink.debug.LinkMyLogLevelControl;

import java.util.ArrayList;

public class KwaiLinkNotifyClientBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "LNClientReceiver";
    /**
     * Freshness window in milliseconds, compared against SystemClock.elapsedRealtime() minus the
     * broadcast's stamp.
     */
    private static final long VALID_TIME_INTERVAL = 100;
    /**
     * Shared by every receiver instance so that rescheduling always targets the same pending task.
     */
    private static QueryLinkStateTask sQueryLinkStateTask = new QueryLinkStateTask();

    public KwaiLinkNotifyClientBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            // A missing stamp yields -1, so elapsedRealtime() + 1 is never under 100 and every
            // time-checked branch drops the event.
            long actionTime = intent.getLongExtra("extra_act_time", -1);

            if (LinkMyLogLevelControl.enableDebugLog()) {
                MyLog.d(TAG, "action=" + action + ", actionTime=" + actionTime);
            }
            if (TextUtils.isEmpty(action)) {
                return;
            }

            // Not time-checked; the listener is read again inside the posted task, so it must
            // still be set when the task runs.
            if ("com.kwai.chat.kwailink.ACTION_LINK_SERVICE_CREATED".equals(action)) {
                if (KwaiLinkClient.getServiceCreatedListener() != null) {
                    KwaiLinkGlobal.getGlobalSerializedThread().post(new AsyncSerializedTask() {
                        @Override
                        public void run() {
                            KwaiLinkClient.getServiceCreatedListener().onServiceCreated();
                        }
                    });
                }
            } else if ("com.kwai.chat.kwailink.ACTION_DISPATCH_MSG".equals(action)) {
                synchronized (KwaiLinkClient.getIPCFallbackPacketReceiveListenerSet()) {
                    if (!KwaiLinkClient.getIPCFallbackPacketReceiveListenerSet().isEmpty()) {
                        // The packet list is read only when at least one listener exists, and each
                        // listener gets its own result from
                        // FragmentPacketAssembly.filterAssemblyData for the same list.
                        ArrayList packetDataAry = intent.getParcelableArrayListExtra("extra_dispatch_msg_ary");
                        for (PacketReceiveListener listener : KwaiLinkClient.getIPCFallbackPacketReceiveListenerSet()) {
                            listener.onReceive(FragmentPacketAssembly.filterAssemblyData(packetDataAry, listener));
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_GET_SERVICE_TOKEN".equals(action)) {
                // Example: a stamp of 5000 received at 5080 passes (80 < 100); received at 5100 it
                // is dropped. The same check guards the following event branches.
                if (SystemClock.elapsedRealtime() - actionTime < VALID_TIME_INTERVAL) {
                    synchronized (KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackLinkEventListenerSet().isEmpty()) {
                            for (LinkEventListener listener : KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                                listener.onLinkEventGetServiceToken();
                            }
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_INVALID_PACKET".equals(action)) {
                if (SystemClock.elapsedRealtime() - actionTime < VALID_TIME_INTERVAL) {
                    synchronized (KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackLinkEventListenerSet().isEmpty()) {
                            for (LinkEventListener listener : KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                                listener.onLinkEventInvalidPacket();
                            }
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_INVALID_SERVICE_TOKEN".equals(action)) {
                if (SystemClock.elapsedRealtime() - actionTime < VALID_TIME_INTERVAL) {
                    synchronized (KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackLinkEventListenerSet().isEmpty()) {
                            for (LinkEventListener listener : KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                                listener.onLinkEventInvalidServiceToken();
                            }
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_RELOGIN".equals(action)) {
                if (SystemClock.elapsedRealtime() - actionTime < VALID_TIME_INTERVAL) {
                    synchronized (KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackLinkEventListenerSet().isEmpty()) {
                            for (LinkEventListener listener : KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                                // Extras default to 0 and null when absent, and the listener gets
                                // them unchanged.
                                listener.onLinkEventRelogin(intent.getIntExtra("extra_code", 0), intent.getStringExtra("extra_msg"));
                            }
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_APPID_UPDATE".equals(action)) {
                if (SystemClock.elapsedRealtime() - actionTime < VALID_TIME_INTERVAL) {
                    synchronized (KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackLinkEventListenerSet().isEmpty()) {
                            for (LinkEventListener listener : KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                                listener.onLinkEventAppIdUpdated(intent.getIntExtra("extra_data", 0));
                            }
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_PUSH_NOTIFIER".equals(action)) {
                if (SystemClock.elapsedRealtime() - actionTime < VALID_TIME_INTERVAL) {
                    synchronized (KwaiLinkClient.getIPCFallbackPushNotifierListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackPushNotifierListenerSet().isEmpty()) {
                            String data = intent.getStringExtra("extra_data");
                            // Parsed once, then every listener gets the upload-log callback or the
                            // generic one depending on what PushNotifierData reports.
                            PushNotifierData pushNotifierData = new PushNotifierData(data);
                            for (PushNotifierListener listener : KwaiLinkClient.getIPCFallbackPushNotifierListenerSet()) {
                                if (pushNotifierData.isUploadLogAction()) {
                                    listener.onUploadLog(pushNotifierData.getExtraData());
                                } else {
                                    listener.onOtherPushNotifierData(pushNotifierData.getAction(), pushNotifierData.getExtraData());
                                }
                            }
                        }
                    }
                }
            } else if ("com.kwai.chat.kwailink.ACTION_SESSION_MANAGER_STATE_CHANGED".equals(action)) {
                // 延迟一段时间后再查询sessionMgr的状态进行回调
                sQueryLinkStateTask.setOldS(intent.getIntExtra("extra_old_state", -1));
                sQueryLinkStateTask.setNewS(intent.getIntExtra("extra_new_state", -1));
                // Removing before scheduling restarts the 500 delay, so several changes in quick
                // succession produce one callback.
                AsyncTaskManager.removeScheduleRunnable(sQueryLinkStateTask);
                AsyncTaskManager.schedule(sQueryLinkStateTask, 500);
            }
        } catch (Throwable e) {
            // Catching Throwable keeps any failure in a listener or extra parsing from escaping
            // onReceive; it is only logged.
            MyLog.e(e);
        }
    }

    /**
     * Holds the latest reported old and new state between scheduling and running; fields are
     * written on the receiver thread and read later on the serialized thread.
     */
    static class QueryLinkStateTask extends AsyncTaskManager.MyScheduledRunnable {

        public QueryLinkStateTask() {
        }

        @Override
        public void scheduledRun() {
            KwaiLinkGlobal.getGlobalSerializedThread().post(new AsyncSerializedTask() {
                @Override
                public void run() {
                    // The broadcast's new state is the fallback used when there is no connector or
                    // service, or the remote call throws.
                    int s = newS;
                    if (KwaiLinkClient.getServiceConnector() != null) {
                        try {
                            IService service = KwaiLinkClient.getServiceConnector().getRemoteService();
                            if (service != null) {
                                // The live state from the service replaces the broadcast value,
                                // since it may have changed during the delay.
                                s = service.getKwaiLinkConnectState();
                            }
                        } catch (RemoteException e) {
                        }
                    }

                    synchronized (KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                        if (!KwaiLinkClient.getIPCFallbackLinkEventListenerSet().isEmpty()) {
                            for (LinkEventListener listener : KwaiLinkClient.getIPCFallbackLinkEventListenerSet()) {
                                // oldS is read when this posted task runs, so a broadcast arriving
                                // in between can change which old state is reported.
                                listener.onLinkEventConnectStateChanged(oldS, s);
                            }
                        }
                    }
                }
            });
        }

        public void setOldS(int s) {
            oldS = s;
        }

        public void setNewS(int s) {
            newS = s;
        }

        private int oldS;
        private int newS;
    }

}
