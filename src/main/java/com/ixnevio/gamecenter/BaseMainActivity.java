/*
 * The game's Unity activity. The gamecenter classes extend it and are also built with new by the
 * game, so the running activity is kept in a static field and messages go to the game through
 * UnityPlayer.UnitySendMessage, whatever instance sends them. The SDK bridge's replies reach the game
 * through the AllinBridgeReceiver it registers.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.opensdk.allin.client.AllInSDKClient;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class BaseMainActivity extends UnityPlayerActivity {
    /** The GameObject whose methods receive the SDK's messages. */
    public static final String GAME_OBJECT = "GameCenter";

    protected static Activity baseMainActivity;
    private AllinBridgeReceiver mBridgeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseMainActivity = this;
        mBridgeReceiver = AllinBridgeReceiver.register(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBridgeReceiver);
        if (baseMainActivity == this) {
            baseMainActivity = null;
        }
        super.onDestroy();
    }

    /** The SDK hears activity and permission results through AllInSDKClient (e.g. going live). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AllInSDKClient.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AllInSDKClient.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public void sendMessageToUnityPlayer(String method, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }
}
