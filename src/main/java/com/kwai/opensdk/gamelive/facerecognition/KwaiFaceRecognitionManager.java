/*
 * Handles a failed live-stream start by using the server error code to choose between launching
 * face recognition and showing a blocking reminder dialog, then reports the error and tears the
 * live session down. A singleton holds the current LiveInfo and two one-shot listeners, and
 * callers set these before onLiveStartFail runs. Face recognition goes through
 * FaceRecognitionManager with a request built here. On success it marks LiveInfo certified and
 * fires the validated listener once. Failure and every dialog's button end in stopLive, which
 * fires the stop listener once, closes the setting view on the GameLive handler and resets the
 * proxy flag.
 */
package com.kwai.opensdk.gamelive.facerecognition;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.kwai.common.dialog.RemindDialog;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.utils.ResUtil;
import com.kwai.middleware.facerecognition.FaceRecognitionBaseRequest;
import com.kwai.middleware.facerecognition.FaceRecognitionManager;
import com.kwai.middleware.facerecognition.webank.OnWebankFaceRecognitionListener;
import com.kwai.opensdk.allin.internal.task.AzerothInit;
import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.MyGameLiveListenerProxy;
import com.kwai.opensdk.gamelive.network.ApiRequest;
import com.kwai.opensdk.gamelive.ui.LiveSettingView;
import com.kwai.opensdk.gamelive.ui.LiveUIController;
import com.kwai.opensdk.gamelive.ui.util.UiUtil;

import java.util.HashMap;

public class KwaiFaceRecognitionManager {
    private static final String TAG = "KwaiFaceRecognitionManager";

    /**
     * Supplies the certificate URL and certification state; face recognition runs only when this
     * is non-null, has a non-empty certificate URL and is not yet certified.
     */
    private LiveInfo mLiveInfo;
    /**
     * One-shot: cleared after its first onValidated call, so it must be set again before every
     * verification attempt.
     */
    private KwaiFaceRecognitionListener mFaceRecognitionListener;
    /**
     * One-shot as well: stopLive fires it and then sets it to null.
     */
    private KwaiLiveStopListener mKwaiLiveStopListener;

    //直播开始失败，后台返回认证失败的code是否被透传出去
    private boolean proxyLiveStartFailCallback;

    public interface KwaiFaceRecognitionListener {
        void onValidated();
    }

    public interface KwaiLiveStopListener {
        void onStop();
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * builds INSTANCE exactly once, even with concurrent callers.
     */
    private static class FaceRecognitionManagerHolder {
        private static KwaiFaceRecognitionManager INSTANCE = new KwaiFaceRecognitionManager();
    }

    public static KwaiFaceRecognitionManager getInstance() {
        return FaceRecognitionManagerHolder.INSTANCE;
    }

    private KwaiFaceRecognitionManager() {
        // YodaInit skips work if it has already run or if no application is available yet, so
        // creating the manager before the application is set leaves Yoda uninitialised.
        YodaInit.getInstance().init();
    }

    public void setLiveInfo(LiveInfo liveInfo) {
        mLiveInfo = liveInfo;
    }

    public void setOnFaceRecognitionListener(KwaiFaceRecognitionListener listener) {
        mFaceRecognitionListener = listener;
    }

    public void setKwaiLiveStopListener(KwaiLiveStopListener listener) {
        mKwaiLiveStopListener = listener;
    }

    /**
     * With no usable activity (null or finishing), the error goes straight to the proxy with flag
     * true and the live stops. Codes other than the five checked below match no branch, so nothing
     * is reported and the live is not stopped.
     */
    public void onLiveStartFail(final String code, final String msg, final MyGameLiveListenerProxy myGameLiveListenerProxy) {
        final Activity currentActivity = UiUtil.getCurrentActivity();
        if (currentActivity == null || currentActivity.isFinishing()) {
            if (myGameLiveListenerProxy != null) {
                myGameLiveListenerProxy.liveErrorCallback(code, msg, true);
            }
            stopLive();
            return;
        }
        // Permission and real-name errors verify only when the params are legal; for example, an
        // already certified LiveInfo makes the check false, so the error is reported and the live
        // stopped instead.
        if (String.valueOf(ApiRequest.ERROR_CODE_LIVE_NO_LIVE_PERMISSION).equals(code)
                || String.valueOf(ApiRequest.ERROR_CODE_LIVE_NO_REAL_NAME).equals(code)) {
            if (isFaceRecognitionParamsLegal()) {
                faceRecognition(currentActivity, myGameLiveListenerProxy);
            } else {
                if (myGameLiveListenerProxy != null) {
                    myGameLiveListenerProxy.liveErrorCallback(code, msg, true);
                }
                stopLive();
            }
        } else if (String.valueOf(ApiRequest.ERROR_CODE_LIVE_UNDER_18).equals(code)) {
            remindAgeUnder18(currentActivity, code, msg, myGameLiveListenerProxy);
        } else if (String.valueOf(ApiRequest.ERROR_CODE_LIVE_BLOCKED).equals(code) ||
                String.valueOf(ApiRequest.ERROR_CODE_LIVE_BE_BLOCKED).equals(code)) {
            remindAccountAbnormal(currentActivity, code, msg, myGameLiveListenerProxy);
        }
    }

    private void faceRecognition(final Activity activity, final MyGameLiveListenerProxy listenerProxy) {
        String url = mLiveInfo.getCertificateUrl();
        // Account info is set for the verification and reset to null in both callbacks below.
        AzerothInit.setAccountInfo(mLiveInfo);
        // Clears all WebView cookies so the verification page starts without earlier cookies.
        // CookieSyncManager needs createInstance before getInstance. Any exception is only
        // printed, and verification still starts.
        try {
            CookieSyncManager.createInstance(activity.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FaceRecognitionBaseRequest baseRequest = new FaceRecognitionBaseRequest.Builder()
                .setActivity(activity).setUrl(url).setOnfaceRecognitionListener(new OnWebankFaceRecognitionListener() {
                    @Override
                    public void onValidated(HashMap<String, String> parameters) {
                        super.onValidated(parameters);
                        AzerothInit.setAccountInfo(null);
                        // The certification flag is set only when a listener is present; with a
                        // null listener the success is still logged, but LiveInfo stays
                        // uncertified.
                        if (mFaceRecognitionListener != null) {
                            mLiveInfo.setLiveCertificate(true);
                            mFaceRecognitionListener.onValidated();
                            mFaceRecognitionListener = null;
                        }
                        Statics.logAllinLiveEvent("allin_sdk_verified_succeeded");
                    }

                    @Override
                    public void onFailed(int code) {
                        super.onFailed(code);
                        AzerothInit.setAccountInfo(null);
                        if (listenerProxy != null) {
                            // Failure reports the fixed code "1" and a localised message, not the
                            // server's code; the numeric code goes only to the log and the event
                            // properties.
                            listenerProxy.liveErrorCallback("1", UiUtil.getString(activity, "live_face_recognition_error"), true);
                        }
                        stopLive();
                        Flog.d(TAG, "faceRecognition error:" + code);

                        HashMap<String, String> props = new HashMap<>();
                        props.put("code", "" + code);
                        Statics.logAllinLiveEvent("allin_sdk_verified_failed", props);
                    }
                }).setTitleColor(Color.parseColor("#FFFFFF"))
                .setTopBarBgColor(Color.parseColor("#FF833A"))
                .setWebViewBgColor(Color.parseColor("#030205"))
                .build();
        // The outcome arrives only through the listener above, so the begin event is logged right
        // after launch.
        FaceRecognitionManager.get().startFaceRecognition(baseRequest);
        Statics.logAllinLiveEvent("allin_sdk_begin_verified");
    }

    private void remindAccountAbnormal(final Activity activity,
                                       final String code,
                                       final String msg,
                                       final MyGameLiveListenerProxy listenerProxy) {
        // The dialog is built and shown on the GameLive handler. It has a single button and cannot
        // be cancelled, so only the positive click ends it, which reports the error with flag
        // false and stops the live.
        GameLive.getInstance().getHandler().post(() -> {
            RemindDialog dialog = new RemindDialog(activity)
                    .setTitleText(ResUtil.getStringFromID(activity, "live_account_abnormal_title"))
                    .setDescText(ResUtil.getStringFromID(activity, "live_account_abnormal_desc"))
                    .setPositiveText(ResUtil.getStringFromID(activity, "live_positive_btn"))
                    .setSingleButton().dialogNotCancelable()
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listenerProxy != null) {
                                listenerProxy.liveErrorCallback(code, msg, false);
                            }
                            stopLive();
                        }
                    });
            // Logs the account-exception event when the dialog actually appears, not when it is
            // posted.
            dialog.setOnShowListener(dialog1 -> Statics.logAllinLiveEvent("allin_sdk_live_account_exception"));
            dialog.show();
        });
    }

    private void remindAgeUnder18(final Activity activity,
                                  final String code,
                                  final String msg,
                                  final MyGameLiveListenerProxy listenerProxy) {
        // Same flow as remindAccountAbnormal; only the texts and the logged event differ.
        GameLive.getInstance().getHandler().post(() -> {
            final RemindDialog dialog = new RemindDialog(activity)
                    .setTitleText(ResUtil.getStringFromID(activity, "live_age_under_18_title"))
                    .setDescText(ResUtil.getStringFromID(activity, "live_age_under_18_desc"))
                    .setPositiveText(ResUtil.getStringFromID(activity, "live_positive_btn"))
                    .setSingleButton().dialogNotCancelable()
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listenerProxy != null) {
                                listenerProxy.liveErrorCallback(code, msg, false);
                            }
                            stopLive();
                        }
                    });
            dialog.setOnShowListener((DialogInterface dialog1) -> Statics.logAllinLiveEvent("allin_sdk_live_failure"));
            dialog.show();
        });
    }

    /**
     * The stop listener fires at most once. Finishing the setting view is posted to the handler,
     * so the proxy flag below is reset before the view closes.
     */
    private void stopLive() {
        if (mKwaiLiveStopListener != null) {
            mKwaiLiveStopListener.onStop();
            mKwaiLiveStopListener = null;
        }
        GameLive.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                LiveSettingView view = LiveUIController.getController().getSettingView();
                if (view != null) {
                    view.finish();
                }
            }
        });
        // Resets the flag so later failures are not treated as proxied until
        // setProxyLiveStartFailCallback is called again.
        proxyLiveStartFailCallback = false;
    }

    /**
     * Example: a null LiveInfo, an empty URL or isLiveCertificate true each give false.
     */
    public boolean isFaceRecognitionParamsLegal() {
        return mLiveInfo != null && !TextUtils.isEmpty(mLiveInfo.getCertificateUrl())
                && !mLiveInfo.isLiveCertificate();
    }

    public boolean isProxyLiveStartFailCallback() {
        return proxyLiveStartFailCallback;
    }

    /**
     * Sets true exactly for the five codes onLiveStartFail handles; any other code, including
     * null, sets false.
     */
    public void setProxyLiveStartFailCallback(String code) {
        proxyLiveStartFailCallback = String.valueOf(ApiRequest.ERROR_CODE_LIVE_NO_LIVE_PERMISSION).equals(code)
                || String.valueOf(ApiRequest.ERROR_CODE_LIVE_NO_REAL_NAME).equals(code)
                || String.valueOf(ApiRequest.ERROR_CODE_LIVE_BLOCKED).equals(code)
                || String.valueOf(ApiRequest.ERROR_CODE_LIVE_BE_BLOCKED).equals(code)
                || String.valueOf(ApiRequest.ERROR_CODE_LIVE_UNDER_18).equals(code);
    }
}
