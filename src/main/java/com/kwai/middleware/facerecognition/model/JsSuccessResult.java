/*
 * Answer to the page when face verification passed: {"result": 1}.
 */
package com.kwai.middleware.facerecognition.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class JsSuccessResult implements Serializable {

    private static final long serialVersionUID = 2883614466322133465L;

    @SerializedName("result")
    public final int mResult = JsErrorCode.SUCCESS;
}
