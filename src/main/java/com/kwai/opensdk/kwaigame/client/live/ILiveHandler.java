/*
 * The screen waiting for a live authorization (KwaiAPIFactory.setLiveHandler): told the sign-in
 * answer and the live token answer that end it.
 */
package com.kwai.opensdk.kwaigame.client.live;

import com.kwai.common.live.LiveInfo;
import com.kwai.common.login.GameLoginResponse;

public interface ILiveHandler {

    void onLoginResponse(GameLoginResponse response);

    void onLiveResponse(LiveInfo response);
}
