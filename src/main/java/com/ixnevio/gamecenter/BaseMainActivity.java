/*
 * The game's Unity activity. The gamecenter classes extend it and are also built with new by the
 * game, so the running activity is kept in a static field and messages go to the game through
 * UnityPlayer.UnitySendMessage, whatever instance sends them. The SDK bridge's replies reach the game
 * through the AllinBridgeReceiver it registers.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.os.Bundle;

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

    public void sendMessageToUnityPlayer(String method, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }
}
