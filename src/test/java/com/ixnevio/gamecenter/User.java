/*
 * The player's and the system's part in the start scripts: taps or types into a view of the front
 * screen by its id name, taps the text of the front dialog or screen and reads its texts, and answers the system's permission and screen-capture dialogs that
 * Robolectric only records, by delivering their results to the Unity activity as the system would.
 * Also logs in by phone in the permission dialog (the number, then the SMS code the stand-in texted), and
 * makes the face page's verifyRealNameInfo call as the page would (its order from the page's URL).
 */
package com.ixnevio.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevio.standin.BridgeRoutes;
import com.kwai.middleware.facerecognition.FaceRecognitionActivity;
import com.kwai.yoda.R;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.bridge.YodaJavascriptBridge;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class User {

    public static void tap(String idName) {
        Activity activity = BaseMainActivity.baseMainActivity;
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on screen");
        }
        view.performClick();
    }

    public static void tapText(String text) {
        ArrayList<View> found = new ArrayList<>();
        front().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new IllegalStateException("no \"" + text + "\" on screen");
        }
        found.get(0).performClick();
    }

    /** The texts of the front dialog or screen, in order. */
    public static String screen() {
        StringBuilder out = new StringBuilder();
        texts(front(), out);
        return out.toString();
    }

    private static View front() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : BaseMainActivity.baseMainActivity.getWindow().getDecorView();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static void type(String idName, String text) {
        Activity activity = BaseMainActivity.baseMainActivity;
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    /** What a view of the front screen shows, as the player reads it. */
    public static String read(String idName) {
        Activity activity = BaseMainActivity.baseMainActivity;
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    public static void answerPermissions(boolean grant) {
        Activity activity = BaseMainActivity.baseMainActivity;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("no permission was asked");
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public static void answerScreenCapture(boolean allow) {
        Activity activity = BaseMainActivity.baseMainActivity;
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        if (asked == null) {
            throw new IllegalStateException("no screen capture was asked");
        }
        shadowOf(activity).receiveResult(asked.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                allow ? new Intent() : null);
    }

    /** The permission dialog's phone login: the number, then the SMS code the stand-in texted. */
    public static void logInByPhone(String phone) throws InterruptedException {
        type("phone_num_input_edt", phone);
        tap("phone_num_next_btn");
        for (int waited = 0; waited < 10000 && !codeDialogShows(); waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        enterSmsCode(phone);
    }

    private static boolean codeDialogShows() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing();
    }

    public static void enterSmsCode(String phone) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no SMS code dialog");
        }
        ((EditText) shadowOf(dialog).getView()).setText(BridgeRoutes.SMS_CODES.get(phone));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static FaceRecognitionActivity facePage;

    /** Prints the page's answer; a passed check makes the page leave with its result, as it does. */
    public static void verifyRealNameInfo(String name, String idNumber) throws Exception {
        if (facePage == null || facePage.isFinishing()) {
            Intent started = shadowOf(BaseMainActivity.baseMainActivity).getNextStartedActivity();
            if (started == null || !started.getComponent().getClassName().equals(FaceRecognitionActivity.class.getName())) {
                throw new IllegalStateException("no face page was opened");
            }
            facePage = Robolectric.buildActivity(FaceRecognitionActivity.class, started).setup().get();
        }
        YodaBaseWebView web = (YodaBaseWebView) ((ViewGroup) facePage.findViewById(R.id.yoda_refresh_layout)).getChildAt(0);
        YodaJavascriptBridge page = (YodaJavascriptBridge) shadowOf(web).getJavascriptInterface("__yodaBridge__");
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        JSONObject order = new JSONObject().put("userName", name).put("idType", "01").put("identity", idNumber);
        for (String key : url.getQueryParameterNames()) {
            order.put(key, url.getQueryParameter(key));
        }
        page.invoke("component", "verifyRealNameInfo", new JSONObject().put("data", order).toString(), "verified");
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        System.out.println("face page: " + answer);
        if (answer.contains("{\\\"result\\\":1}")) {
            page.invoke("webview", "exitWebViewWithData", new JSONObject().put("data", new JSONObject().put("result", 1)
                    .put("token", url.getQueryParameter("orderNo")).put("type", "captcha")).toString(), "exit");
        }
    }
}
