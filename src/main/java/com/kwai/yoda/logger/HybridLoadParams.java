/*
 * Records of the offline package updates, reported together once every touched package has one.
 */
package com.kwai.yoda.logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HybridLoadParams {

    public static class HybridRecord implements Serializable {
        private static final long serialVersionUID = -2961290410427380146L;

        @SerializedName("result_type")
        public ResultType mResultType;

        @SerializedName("hy_id")
        public String mHyId;

        @SerializedName("size")
        public long mSize;

        @SerializedName("url")
        public String mUrl;

        @SerializedName("error_msg")
        public String mErrorMessage;
    }
}
