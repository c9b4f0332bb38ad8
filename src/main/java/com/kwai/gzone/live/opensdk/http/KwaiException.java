package com.kwai.gzone.live.opensdk.http;

import com.kwai.gzone.live.opensdk.http.response.BaseLiveResponse;

public class KwaiException extends Exception {
  public final transient BaseLiveResponse mResponse;
  public final int mErrorCode;
  public final String mErrorMessage;

  public KwaiException(BaseLiveResponse response) {
    super();
    mResponse = response;
    // A body that parses to null, such as an empty one, gives code 0 and no message.
    mErrorCode = response != null ? response.getResultCode() : 0;
    mErrorMessage = response != null ? response.getErrorMessage() : null;
  }

  @Override
  public String getMessage() {
    return mErrorMessage;
  }

  public int getErrorCode() {
    return mErrorCode;
  }
}
