/*
 * A settings object for one face-recognition launch, holding the host activity, page URL, listener
 * and three colours. Only the nested Builder can create one, because the constructor and the URL
 * setter are private. The other setters stay public, so those values can still change after build.
 */
package com.kwai.middleware.facerecognition;

import android.app.Activity;

public class FaceRecognitionBaseRequest {

    private Activity mActivity;
    private String mUrl;
    private OnFaceRecognitionListener mOnFaceRecognitionListener;
    private int mTitleColor;
    private int mTopBarBgColor;
    private int mWebViewBgColor;

    /**
     * Private so that instances come only from Builder.build.
     */
    private FaceRecognitionBaseRequest() {
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        this.mTitleColor = titleColor;
    }

    public int getTopBarBgColor() {
        return mTopBarBgColor;
    }

    public void setTopBarBgColor(int topBarBgColor) {
        this.mTopBarBgColor = topBarBgColor;
    }

    public int getWebViewBgColor() {
        return mWebViewBgColor;
    }

    public void setWebViewBgColor(int webViewBgColor) {
        this.mWebViewBgColor = webViewBgColor;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Private, so the URL is fixed once Builder.build has set it.
     */
    private void setUrl(String url) {
        mUrl = url;
    }

    public OnFaceRecognitionListener getOnFaceRecognitionListener() {
        return mOnFaceRecognitionListener;
    }

    public void setOnFaceRecognitionListener(OnFaceRecognitionListener onFaceRecognitionListener) {
        mOnFaceRecognitionListener = onFaceRecognitionListener;
    }

    public static final class Builder {
        private Activity mActivity;
        private String mUrl;
        private OnFaceRecognitionListener mOnFaceRecognitionListener;
        private int mTitleColor;
        private int mTopBarBgColor;
        private int mWebViewBgColor;

        public Builder() {

        }

        /**
         * Copies only the values that were given: a null reference or a zero colour is skipped and
         * the field keeps its default. For example, setTitleColor(0xFFFF0000) is copied, but
         * setTitleColor(0) leaves the title colour at 0, the same as never setting it.
         */
        public FaceRecognitionBaseRequest build() {
            FaceRecognitionBaseRequest faceRecognitionBaseRequest = new FaceRecognitionBaseRequest();
            if (mActivity != null) {
                faceRecognitionBaseRequest.setActivity(mActivity);
            }
            if (mUrl != null) {
                faceRecognitionBaseRequest.setUrl(mUrl);
            }
            if (mOnFaceRecognitionListener != null) {
                faceRecognitionBaseRequest.setOnFaceRecognitionListener(mOnFaceRecognitionListener);
            }
            // Zero means "not set", so fully transparent black (0x00000000) cannot be told apart
            // from the default. FaceRecognitionManager makes the same zero check before it passes
            // a colour to the launch model.
            if (mTitleColor != 0) {
                faceRecognitionBaseRequest.setTitleColor(mTitleColor);
            }
            if (mTopBarBgColor != 0) {
                faceRecognitionBaseRequest.setTopBarBgColor(mTopBarBgColor);
            }
            if (mWebViewBgColor != 0) {
                faceRecognitionBaseRequest.setWebViewBgColor(mWebViewBgColor);
            }
            return faceRecognitionBaseRequest;
        }

        public Builder setActivity(Activity activity) {
            this.mActivity = activity;
            return this;
        }

        public Builder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public Builder setTopBarBgColor(int topBarBgColor) {
            this.mTopBarBgColor = topBarBgColor;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.mTitleColor = titleColor;
            return this;
        }

        public Builder setWebViewBgColor(int webViewBgColor) {
            this.mWebViewBgColor = webViewBgColor;
            return this;
        }

        public Builder setOnfaceRecognitionListener(OnFaceRecognitionListener onfaceRecognitionListener) {
            this.mOnFaceRecognitionListener = onfaceRecognitionListener;
            return this;
        }
    }
}
