/*
 * The result object a bridge function answers with: {"result": code}, 1 meaning success.
 */
package com.kwai.yoda.function;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FunctionResultParams implements Serializable {

    private static final long serialVersionUID = 6290372935385412906L;

    @SerializedName("result")
    public int mResult;
}
