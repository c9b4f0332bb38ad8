/*
 * Gson model of the JSON passed to the real-name face verification bridge call, with every field
 * nested under a "data" object. OnWebankFaceRecognitionListener parses it and drops the request
 * when "data" is missing, and CloudFaceVerifyChecker copies the identity, order and openApi fields
 * into the SDK's input data.
 */
package com.kwai.middleware.facerecognition.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class JsVerifyRealNameInfoParams implements Serializable {

  private static final long serialVersionUID = -7019491034381080721L;

  /**
   * Null when the JSON lacks a "data" key, which makes the listener ignore the request.
   */
  @SerializedName("data")
  public InputData mInputData;

  public static final class InputData implements Serializable {

    private static final long serialVersionUID = 6016719067358895279L;

    // 验证结果
    @SerializedName("result")
    public int mResult;

    // 用户姓名
    @SerializedName("userName")
    public String mUserName;

    // 用户证件号类型
    @SerializedName("idType")
    public String mIdType;

    // 用户证件号
    @SerializedName("identity")
    public String mIdentity;

    // 用户 ID
    @SerializedName("openApiUserId")
    public String mOpenApiUserId;

    // 订单号
    @SerializedName("orderNo")
    public String mOrderNo;

    // 人脸识别签名
    @SerializedName("openApiSign")
    public String mOpenApiSign;

    // 用于验证签名字段
    @SerializedName("openApiNonce")
    public String mOpenApiNonce;

    // 人脸识别 AppId
    @SerializedName("openApiAppId")
    public String mOpenApiAppId;

    // 人脸识别版本
    @SerializedName("openApiAppVersion")
    public String mOpenApiAppVersion;

    // 人脸识别 license 名称
    @SerializedName("keyLicence")
    public String mKeyLicence;

    // 当前用户IP
    @SerializedName("clientIp")
    public String mClientIp;
  }
}
