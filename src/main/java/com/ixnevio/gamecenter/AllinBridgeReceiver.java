/*
 * The host's receiver of the SDK bridge's replies (broadcast com.kwai.opensdk.allin.bridge.
 * GAME_RECEIVER within the app, registered by the Unity activity while it lives): hands the reply JSON (extra "data") to
 * the game as UnitySendMessage(GameCenter, allinBridgeResponse, json) through the running Unity
 * activity. Without one (the game is not up) the reply is dropped.
 */
package com.ixnevio.gamecenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class AllinBridgeReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.kwai.opensdk.allin.bridge.GAME_RECEIVER";
    public static final String UNITY_METHOD = "allinBridgeResponse";

    static AllinBridgeReceiver register(Context context) {
        AllinBridgeReceiver receiver = new AllinBridgeReceiver();
        IntentFilter filter = new IntentFilter(ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("data");
        if (data != null && BaseMainActivity.baseMainActivity instanceof BaseMainActivity) {
            ((BaseMainActivity) BaseMainActivity.baseMainActivity).sendMessageToUnityPlayer(UNITY_METHOD, data);
        }
    }
}
