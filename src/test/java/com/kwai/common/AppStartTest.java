package com.kwai.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ixnevio.gamecenter.BaseMainActivity;
import com.ixnevio.gamecenter.MyApplication;
import com.kwai.common.dialog.RemindDialog;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.opensdk.AllInSchemeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app starts as the manifest says: MyApplication runs AllInApplication's set-up and keeps its
 * scheme, the Unity activity is tracked, and the privacy consent is asked and given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStartTest {

    @Test
    public void myApplicationStartsTheSdkAndTracksTheUnityActivity() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertSame(app, GlobalData.getContext());
        assertEquals("kssanguo://home", AllInSchemeClient.getReturnScheme());

        BaseMainActivity activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        assertSame(activity, ActivityLifeCycleManager.getInstance().getLastActivity());
        assertTrue(AppForegroundStatusManager.getInstance().isForeground());

        // Once the config is synced the SDK asks the privacy consent on the activity; its agree
        // button records it.
        long end = System.currentTimeMillis() + 10000;
        while (!TaskDespatchManager.isConfigSynced() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        RemindDialog dialog = PermissionRemindManager.getInstance().getPrivacyDialog();
        assertTrue(dialog.isShowing());
        assertFalse(PermissionRemindManager.getInstance().getPrivacyAgreeState());
        dialog.getPositiveButton().performClick();
        assertTrue(PermissionRemindManager.getInstance().getPrivacyAgreeState());
        assertFalse(dialog.isShowing());
    }
}
