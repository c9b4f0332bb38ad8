/*
 * Constants of the log SDK: the error codes and messages an upload listener can receive.
 */
package com.kwai.logger.utils;

/**
 * Holds the error codes and texts that KwaiUploadListener.onFailure receives. The codes run from
 * -1 to -5, one for each value. LogFileUploadTransfer passes getErrCode unchanged and may append
 * ": " and a detail to getErrMsg.
 */
public final class KwaiLogConstant {
    private KwaiLogConstant() {
    }

    public enum Error {
        FREQUENCE_EXCEED(-1, "another upload is running"),
        NOT_INIT(-2, "KwaiLog is not initialized, call init() first"),
        NETWORK_UNAVAILABLE(-3, "network unavailable"),
        NO_LOG_FILE(-4, "no log file to upload"),
        UPLOAD_FAILED(-5, "upload failed");

        private final int mErrCode;
        private final String mErrMsg;

        Error(int errCode, String errMsg) {
            mErrCode = errCode;
            mErrMsg = errMsg;
        }

        public int getErrCode() {
            return mErrCode;
        }

        public String getErrMsg() {
            return mErrMsg;
        }
    }
}
