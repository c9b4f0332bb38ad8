package com.kwai.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.ixnevio.gamecenter.BaseMainActivity;
import com.ixnevio.gamecenter.MyApplication;
import com.kwai.opensdk.AllInSchemeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app starts as the manifest says: MyApplication runs AllInApplication's set-up and keeps its scheme. */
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
    }
}
