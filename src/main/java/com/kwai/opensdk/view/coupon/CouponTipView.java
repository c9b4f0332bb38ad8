/*
 * Builds a coupon reminder view from four strings passed in a Bundle, and shows it as a FrameView.
 * The constructor only reads the extras. The layout is inflated when attachActivity runs, which
 * also sends the show report, so getView returns null until then. The message line carries a
 * clickable span that opens the stored H5 URL in a full-screen web view and then closes the tip.
 * The confirm button reports a click and closes the tip, while the close button only closes it.
 */
package com.kwai.opensdk.view.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.web.AllInWebViewClient;
import com.kwai.common.internal.web.AllInWebViewConfig;
import com.kwai.common.internal.web.model.AllInWebViewOrientation;
import com.kwai.common.internal.web.model.AllInWebViewShareOption;
import com.kwai.common.internal.web.model.AllInWebViewWindowStyle;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.sdk.Util;

import java.util.HashMap;
import java.util.Map;

public class CouponTipView extends FrameView {

    private Activity mActivity;
    private View mRootView;
    private TextView titleTV;
    private TextView messageTV;
    private TextView okTv;
    private String title;
    private String h5Message;
    private String message;
    private String h5Url;

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_H5_MESSAGE = "key_h5_message";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_H5 = "key_h5";
    public static final String KEY_ICON_COUPON = "key_bitmap";

    public CouponTipView(Activity activity, Bundle extras) {
        super(activity, extras);
        // getString with a default yields an empty string both for a missing key and for a key
        // mapped to null, so these four fields are never null.
        title = extras.getString(KEY_TITLE, "");
        h5Message = extras.getString(KEY_H5_MESSAGE, "");
        message = extras.getString(KEY_MESSAGE, "");
        h5Url = extras.getString(KEY_H5, "");
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void attachActivity(final Activity activity) {
        super.attachActivity(activity);
        mActivity = activity;
        initView();

        // traceId is always sent empty; the confirm button sends the same map shape under a
        // different event name.
        Map<String, String> params = new HashMap<>();
        params.put("traceId", "");
        SDKReport.report("allin_sdk_coupon_reminder_show", params);
    }

    private void initView() {
        // Inflated with a null parent, so the root's layout parameters are left to whoever places
        // the view returned by getView.
        mRootView = LayoutInflater.from(mActivity).inflate(ResourceManager.findLayoutByName(mActivity, "kwai_coupon_tip_layout"), null);
        titleTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "tv_dialog_title"));
        // The title goes through the same helper with no listener, unlike the message below.
        titleTV.setText(Util.getColorClickSpannableString(title, null));

        messageTV = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "tv_dialog_message"));
        // The message text, the H5 link text and two "&&" markers are joined and handed to the
        // helper together with the listener; for example message "Got a coupon" and h5Message
        // "details" become "Got a coupon&&details&&".
        SpannableStringBuilder spannableStringBuilder = Util.getColorClickSpannableString(message + "&&" + h5Message + "&&", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("devtag___", "h5Url :  " + h5Url);
                // With no URL the tap does nothing and the tip stays open.
                if (TextUtils.isEmpty(h5Url)) {
                    return;
                }
                AllInWebViewConfig allInWebViewConfig = new AllInWebViewConfig();
                allInWebViewConfig.setWindowStyle(AllInWebViewWindowStyle.FullScreen);
                allInWebViewConfig.setOrientation(AllInWebViewOrientation.AUTO);
                allInWebViewConfig.setShareValue(AllInWebViewShareOption.NONE.getValue());
                allInWebViewConfig.setHideProgressBar(false);
                allInWebViewConfig.setHideToolBar(false);
                // The page is opened from the base class's getActivity(), and the tip is finished
                // only after the URL has been requested.
                AllInWebViewClient allInWebViewClient = new AllInWebViewClient(getActivity(), allInWebViewConfig, null);
                allInWebViewClient.openUrl(h5Url);
                finish();
            }
        });
        // Without LinkMovementMethod the TextView does not pass taps to clickable spans, so the H5
        // link would not react; the transparent highlight hides the tap background on the span.
        messageTV.setMovementMethod(LinkMovementMethod.getInstance());
        messageTV.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent));
        messageTV.setText(spannableStringBuilder);

        okTv = mRootView.findViewById(ResourceManager.findIdByName(mActivity, "tv_dialog_ok"));
        okTv.setText("完成");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button sends the click report; close_btn finishes without reporting.
                Map<String, String> params = new HashMap<>();
                params.put("traceId", "");
                SDKReport.report("allin_sdk_coupon_reminder_click", params);
                finish();
            }
        });

        mRootView.findViewById(ResourceManager.findIdByName(mActivity, "close_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View getView() {
        return mRootView;
    }
}
