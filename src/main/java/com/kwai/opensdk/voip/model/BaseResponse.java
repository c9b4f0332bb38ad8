/*
 * Gson base of the voice room server's replies: the result code (1 = success) and the error
 * message that comes with a failure.
 */
package com.kwai.opensdk.voip.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("result")
    int result;

    @SerializedName("error_msg")
    String errorMsg;
}
