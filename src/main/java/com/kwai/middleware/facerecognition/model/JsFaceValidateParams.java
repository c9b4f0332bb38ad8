/*
 * Gson model for a JSON request whose "data" object holds an integer "result" and the strings
 * "token" and "type"; absent keys leave the fields at 0 or null.
 */
package com.kwai.middleware.facerecognition.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsFaceValidateParams implements Serializable {

  private static final long serialVersionUID = 4716894304041561475L;

  @SerializedName("data")
  public InputData mInputData;

  public static final class InputData implements Serializable {

    private static final long serialVersionUID = -4466756045625149649L;

    @SerializedName("result")
    public int mResult;

    @SerializedName("token")
    public String mToken;

    @SerializedName("type")
    public String mType;
  }
}
