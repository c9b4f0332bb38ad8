/*
 * Phone-number login with an SMS code, for the permission dialog. sendKwaiSmsCode asks the SDK
 * server to text a code to the number (a code stays usable for a minute); gotoKwaiLogin shows the
 * code entry over the caller's view and sends number, code and scope to the server, whose answer
 * (an authorization code of the maker's account, or the error) comes back to the activity as the
 * result of requestCode through the SDK's activity-result path, like any login screen's.
 */
package com.kwai.opensdk.phonelogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginResponse;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneCodeLoginManager {

    public static final String SEND_PATH = "/rest/allin/phone/sms/send";
    public static final String LOGIN_PATH = "/rest/allin/phone/login";
    private static final long CODE_VALID_MILLIS = 60 * 1000L;

    private Activity mActivity;
    private final Map<String, Long> mSentTime = new HashMap<>();
    private AlertDialog mDialog;
    private PhoneLoginListener mLoginListener;
    private int mRequestCode = -1;

    public void init(Activity activity) {
        mActivity = activity;
    }

    public boolean hasSendSmsCode(String phoneNum) {
        Long sent = mSentTime.get(phoneNum);
        return sent != null && System.currentTimeMillis() - sent < CODE_VALID_MILLIS;
    }

    public void sendKwaiSmsCode(final String phoneNum, final PhoneCodeListener listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phoneNum);
                final JSONObject answer = post(SEND_PATH, params);
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        if (answer != null && answer.optInt("result") == CommonConstant.SUCCESS) {
                            mSentTime.put(phoneNum, System.currentTimeMillis());
                            listener.onSendSuccess();
                        } else {
                            listener.onSendFailure(answer == null ? CommonConstant.CODE_HTTP_ERROR_NO_NETWORK
                                    : answer.optInt("result"), answer == null ? "" : answer.optString("error_msg", ""));
                        }
                    }
                });
            }
        });
    }

    public void gotoKwaiLogin(final int requestCode, final String phoneNum, final String scope,
                              final PhoneLoginListener listener) {
        final Activity activity = mActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mRequestCode = requestCode;
        mLoginListener = listener;
        final EditText codeInput = new EditText(activity);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint(ResourceManager.getString(activity, "kwai_opensdk_sms_code_hint"));
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(phoneNum)
                .setView(codeInput)
                .setCancelable(false)
                .setPositiveButton(ResourceManager.getString(activity, "kwai_opensdk_login"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Map<String, String> params = new HashMap<>();
                                params.put("phone", phoneNum);
                                params.put("sms_code", codeInput.getText().toString());
                                login(activity, requestCode, scope, params);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver(activity, requestCode, null, "user cancel");
                    }
                })
                .create();
        listener.onShowThirdView();
        mDialog.show();
    }

    /** Sends the login to the server on a worker thread and hands its answer back as the result. */
    static void login(final Activity activity, final int requestCode, String scope, final Map<String, String> params) {
        params.put("scope", scope);
        params.put("app_id", DataUtil.getAppId());
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = post(LOGIN_PATH, params);
                if (answer == null) {
                    deliver(activity, requestCode, null, "no answer from the login server");
                } else if (answer.optInt("result") == CommonConstant.SUCCESS) {
                    deliver(activity, requestCode, answer.optString("code"), null);
                } else {
                    deliver(activity, requestCode, null, answer.optString("error_msg", "login failed"));
                }
            }
        });
    }

    static void deliver(final Activity activity, final int requestCode, String code, String errorMsg) {
        final Intent data = new Intent().putExtra(H5LoginResponse.KEY_CODE, code)
                .putExtra(H5LoginResponse.KEY_ERROR_MSG, errorMsg);
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                AllInSDKClient.onActivityResult(activity, requestCode,
                        data.getStringExtra(H5LoginResponse.KEY_CODE) != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            }
        });
    }

    static JSONObject post(String path, Map<String, String> params) {
        String body = OkHttpManager.HttpProxyImpl.postFrom(CommonConfigManager.getApiHost() + path, null, params);
        try {
            return body == null ? null : new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestCode && mLoginListener != null) {
            mLoginListener.onHideThirdView();
            mLoginListener = null;
        }
    }

    public void release() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        mLoginListener = null;
        mActivity = null;
    }
}
