/*
 * Wraps a caller's ICallBack so that room enter and exit events are reported through ReportHelp
 * with the stored VoipParam before being forwarded, while speaker, disable and network events are
 * only forwarded. The reporting happens even when the wrapped callback is null, so events are
 * always reported whether or not anyone listens.
 */
package com.kwai.opensdk.voip.model;

import com.kwai.opensdk.voip.ICallBack;
import com.kwai.opensdk.voip.ReportHelp;
import com.kwai.opensdk.voip.VoipParam;

public class CallBackProxy implements ICallBack {

    private ICallBack callBack;

    private final VoipParam voipParam;

    public CallBackProxy(VoipParam voipParam,ICallBack callBack) {
        this.voipParam=voipParam;
        this.callBack=callBack;
    }

    @Override
    public void onEnterRoomSuccess() {
        // Success is reported with the fixed code 1, while onEnterRoomError passes its own error
        // code in the same position.
        ReportHelp.reportEnter(1,voipParam);
        if (callBack!=null){
            callBack.onEnterRoomSuccess();
        }
    }

    @Override
    public void onEnterRoomError(int code, String message) {
        ReportHelp.reportEnter(code,voipParam);
        if (callBack!=null){
            callBack.onEnterRoomError(code,message);
        }
    }

    @Override
    public void onExitRoom() {
        ReportHelp.reportExit(1,voipParam);
        if (callBack!=null){
            callBack.onExitRoom();
        }
    }

    @Override
    public void onSpeakerChange() {
        if (callBack!=null){
            callBack.onSpeakerChange();
        }
    }

    @Override
    public void onRoomDisable() {
        if (callBack!=null){
            callBack.onRoomDisable();
        }
    }

    @Override
    public void onNetworkNotGood() {
        if (callBack!=null){
            callBack.onNetworkNotGood();
        }
    }
}
