/*
 * The operators' one-tap (password-free) login, for the permission dialog. getPhoneNum asks the
 * SIM's operator for the device's masked number; gotoKwaiLogin shows the operator's authorization,
 * then sends its token and the scope to the SDK server, whose answer comes back to the activity
 * as the result of requestCode, like the SMS login's. The operators' SDK is outside
 * (OperatorOneTap stands in for it).
 */
package com.kwai.opensdk.phonelogin;

import android.app.Activity;
import android.content.Intent;

import com.operator.onetap.OperatorOneTap;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;

import java.util.HashMap;
import java.util.Map;

public class PhonePWFreeLoginManager {

    /** Stages of a failure reported to GetPhoneListener.onError. */
    public static final int STAGE_GET_PHONE = 1;
    public static final int STAGE_AUTH = 2;

    private Activity mActivity;
    private PWFreeType mType;
    private PhoneLoginListener mLoginListener;
    private int mRequestCode = -1;

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void getPhoneNum(final GetPhoneListener listener) {
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                OperatorOneTap.PhoneInfo info = OperatorOneTap.getPhoneInfo(activity);
                PWFreeType type = info.operator == null ? null : PWFreeType.valueOf(info.operator);
                if (info.errorCode != 0) {
                    listener.onError(type, STAGE_GET_PHONE, info.errorCode, info.errorMsg);
                } else {
                    mType = type;
                    listener.onSuccess(type, info.maskedNumber);
                }
            }
        });
    }

    public void gotoKwaiLogin(final int requestCode, final String scope, PhoneLoginListener listener) {
        final Activity activity = mActivity;
        if (activity == null || mType == null) {
            return;
        }
        mRequestCode = requestCode;
        mLoginListener = listener;
        listener.onShowThirdView();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                OperatorOneTap.PhoneInfo info = OperatorOneTap.authorize(activity);
                if (info.errorCode != 0) {
                    PhoneCodeLoginManager.deliver(activity, requestCode, null, info.errorMsg);
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("operator", mType.name());
                params.put("operator_token", info.token);
                PhoneCodeLoginManager.login(activity, requestCode, scope, params);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestCode && mLoginListener != null) {
            mLoginListener.onHideThirdView();
            mLoginListener = null;
        }
    }

    public void release() {
        mLoginListener = null;
        mActivity = null;
    }
}
