/*
 * Opens an URL in the SDK's page activity (KwaiWebViewActivity) as the config says; extras given
 * at construction go with every page.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AllInWebViewClient {

    private final Activity mActivity;
    private final AllInWebViewConfig mConfig;
    private final Bundle mExtras;

    public AllInWebViewClient(Activity activity, AllInWebViewConfig config, Bundle extras) {
        mActivity = activity;
        mConfig = config == null ? new AllInWebViewConfig() : config;
        mExtras = extras;
    }

    public void openUrl(String url) {
        if (mActivity == null) {
            return;
        }
        Intent intent = new Intent(mActivity, KwaiWebViewActivity.class);
        if (mExtras != null) {
            intent.putExtras(mExtras);
        }
        intent.putExtra(KwaiWebViewActivity.EXTRA_URL, url);
        intent.putExtra(KwaiWebViewActivity.EXTRA_NEED_SHOW_TITLE, !mConfig.isHideToolBar());
        intent.putExtra(KwaiWebViewActivity.EXTRA_HIDE_PROGRESS, mConfig.isHideProgressBar());
        intent.putExtra(KwaiWebViewActivity.EXTRA_ORIENTATION, mConfig.getOrientation().name());
        intent.putExtra(KwaiWebViewActivity.EXTRA_WINDOW_STYLE, mConfig.getWindowStyle().name());
        intent.putExtra(KwaiWebViewActivity.EXTRA_SHARE, mConfig.getShareValue());
        mActivity.startActivity(intent);
    }
}
