/*
 * Relays a "network is available" signal to registered callbacks whenever this receiver gets a
 * broadcast. The callback list is static and shared by every receiver instance. register and
 * unRegister post their changes through ThreadUtil.executeUI, so the list is only changed by those
 * posted tasks. A broadcast while no network is present notifies nobody, so losing the network is
 * never reported.
 */
package com.kwai.sdk.liveroom.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Shared by all instances, and it holds each callback at most once because of the contains
     * check in register.
     */
    private static List<NetworkChangeCallBack> callBackList = new ArrayList<>();

    public NetworkReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Callbacks run only when NetworkUtil reports a network, whatever the broadcast's action.
        if (NetworkUtil.hasNetwork(context)) {
            for (NetworkChangeCallBack networkChangeCallBack : callBackList) {
                networkChangeCallBack.onConnected();
            }
        }
    }

    public interface NetworkChangeCallBack {

        void onConnected();
    }

    public static void register(final NetworkChangeCallBack changeCallBack) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Checking first keeps duplicates out, so registering the same player callback
                // twice still gives a single onConnected per broadcast.
                if (!callBackList.contains(changeCallBack)) {
                    callBackList.add(changeCallBack);
                }
            }
        });
    }

    public static void unRegister(final NetworkChangeCallBack changeCallBack) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (callBackList.contains(changeCallBack)) {
                    callBackList.remove(changeCallBack);
                }
            }
        });
    }

}
