/*
 * The deletion-notice view KwaiRouter opens (VIEW_LOGOFF_ACCOUNT) when a signed-in account's
 * deletion is pending: it says how many days are left and lets the user give the deletion up and
 * play on (answer {"code":1}) or leave (answer {"code":0}); closing it otherwise is leaving.
 * Each step is reported with the flow's trace id.
 */
package com.kwai.opensdk.kwaigame.client.login.logoff;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.view.FrameView;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoffAccountView extends FrameView {

    private final Bundle mParams;
    private View mView;
    /**
     * Becomes true with the first answer, so sendResponse runs at most once, whichever of the two
     * buttons, back or the finish call inside answer comes first.
     */
    private boolean mAnswered;

    public LogoffAccountView(Activity activity, Bundle params) {
        super(activity, params);
        mParams = params;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // The days left arrive as a string, and without the "extra_last_day" key the notice shows
        // 0.
        String days = mParams.getString("extra_last_day", "0");
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.parseColor("#99000000"));
        // The notice resource is a format string, and the days text is put into its placeholder.
        root.addView(text(activity, String.format(ResourceManager.getString(activity, "kwai_opensdk_logoff_notice"), days)));
        TextView giveUp = text(activity, ResourceManager.getString(activity, "kwai_opensdk_logoff_giveup"));
        giveUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoffAccountManager.StaticLogoffQuit();
                answer(1, "logoff given up");
            }
        });
        TextView quit = text(activity, ResourceManager.getString(activity, "kwai_opensdk_logoff_quit"));
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoffAccountManager.StaticLogoffCancel();
                answer(0, "user cancel");
            }
        });
        root.addView(giveUp);
        root.addView(quit);
        // The root exists only after attachActivity, so getView returns null until then.
        mView = root;
        LogoffAccountManager.StaticLogoffCoolTimeShow();
    }

    private static TextView text(Activity activity, String s) {
        TextView tv = new TextView(activity);
        tv.setText(s);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(24, 24, 24, 24);
        return tv;
    }

    /**
     * The first call sends the JSON answer and later calls send nothing, but every call still ends
     * in finish.
     */
    private void answer(int code, String message) {
        if (!mAnswered) {
            mAnswered = true;
            try {
                sendResponse(new JSONObject().put("code", code).put("message", message).toString());
            } catch (JSONException e) {
                // If building the JSON throws, a fixed answer with code -1 and an empty message
                // still goes out, so the caller always hears something.
                sendResponse("{\"code\":-1,\"message\":\"\"}");
            }
        }
        finish();
    }

    /** Closed any other way (back): the user leaves. */
    @Override
    public void finish() {
        // When back is pressed before any choice, this branch answers 0 and returns. Inside
        // answer, mAnswered is already true when it calls finish again, so that inner call reaches
        // super.finish. The return keeps the outer call from closing the view a second time.
        if (!mAnswered) {
            answer(0, "user cancel");
            return;
        }
        super.finish();
    }

    @Override
    public View getView() {
        return mView;
    }
}
