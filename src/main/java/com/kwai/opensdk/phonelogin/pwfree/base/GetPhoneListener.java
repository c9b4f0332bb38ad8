/*
 * Outcome of asking the SIM's operator for the device's (masked) phone number.
 */
package com.kwai.opensdk.phonelogin.pwfree.base;

import com.kwai.common.internal.model.PWFreeType;

public interface GetPhoneListener {

    void onSuccess(PWFreeType pwFreeType, String phoneNum);

    void onError(PWFreeType pwFreeType, int stage, int code, String msg);
}
