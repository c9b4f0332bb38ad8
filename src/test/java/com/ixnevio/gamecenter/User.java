/*
 * The player's and the system's part in the start scripts: taps or types into a view of the front
 * screen by its id name, taps the text of the front dialog or screen and reads its texts, and answers the system's permission and screen-capture dialogs that
 * Robolectric only records, by delivering their results to the Unity activity as the system would.
 */
package com.ixnevio.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;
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
}
