package com.kwai.gzone.live.opensdk.http;

import com.kwai.gzone.live.opensdk.http.response.BaseLiveResponse;

public class KwaiException extends Exception {
  public final transient BaseLiveResponse mResponse;
  public final int mErrorCode;
  public final String mErrorMessage;

  public KwaiException(BaseLiveResponse response) {
    super();
    mResponse = response;
    mErrorCode = response.getResultCode();
    mErrorMessage = response.getErrorMessage();
  }

  @Override
  public String getMessage() {
    return mErrorMessage;
  }

  public int getErrorCode() {
    return mErrorCode;
  }
}
