/*
 * What a voice room tells its caller: entering succeeded or failed (code and message), the room
 * was left, the room was disabled, the speaking members changed, or the network is poor.
 */
package com.kwai.opensdk.voip;

public interface ICallBack {
    void onEnterRoomSuccess();

    void onEnterRoomError(int code, String message);

    void onExitRoom();

    void onRoomDisable();

    void onSpeakerChange();

    void onNetworkNotGood();
}
