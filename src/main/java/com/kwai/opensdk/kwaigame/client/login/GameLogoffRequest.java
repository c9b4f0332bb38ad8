/*
 * Ends the signed-in session of an account whose deletion is pending and which may not go on:
 * the SDK's account is logged out (the game's listener hears onLogout). Needs no activity.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;

import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.internal.CoreRequest;

public class GameLogoffRequest extends CoreRequest {

    @Override
    public boolean execute(Activity activity) {
        AllInSDKClient.logoff(null);
        return true;
    }

    @Override
    public boolean needValidateApp() {
        return false;
    }

    @Override
    public void onValidateAppError() {
    }

    @Override
    public String getCommand() {
        return "game.kwai.logoff";
    }
}
