/*
 * Going live through the game's KuaishouLive: the SDK's settings screen, live permission, push
 * config from the stand-in live server, screen-capture consent and the push engine, down to the
 * UnitySendMessage the game receives; then the error paths the start rests on.
 */
package com.kwai.opensdk.gamelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.ixnevio.gamecenter.BaseMainActivity;
import com.ixnevio.gamecenter.KuaishouLive;
import com.ixnevio.gamecenter.User;
import com.ixnevio.standin.StandInServer;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GoLiveTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream console;

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        console = System.out;
        System.setOut(new PrintStream(printed, true));
        CommonConfigManager.setTestEnv(true);
        PermissionRemindManager.getInstance().agreePrivacy();
        // Each test starts signed out, with no usable live account (the string overload only marks
        // an account to refresh).
        AllInSDKClient.logoff(null);
        GameLive.getInstance().setAccountInfo("", "-", "-");
        Robolectric.buildActivity(BaseMainActivity.class).setup();
        idle(0);
    }

    @After
    public void tearDown() throws Exception {
        GameLive.getInstance().stopLive();
        idle(300);
        System.setOut(console);
        console.print(printed);
    }

    private int count(String method, String message) {
        String line = "UnitySendMessage GameCenter " + method + " " + message + System.lineSeparator();
        int n = 0;
        for (int at = printed.toString().indexOf(line); at >= 0; at = printed.toString().indexOf(line, at + 1)) {
            n++;
        }
        return n;
    }

    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void startThroughSettings(String caption) throws Exception {
        KuaishouLive.getInstance().startLive();
        idle(0);
        if (caption != null) {
            User.type("live_caption", caption);
        }
        User.tap("live_start");
        idle(1500);
    }

    private void grantMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void signedInPlayerGoesLivePausesResumesStopsAndGoesLiveAgain() throws Exception {
        grantMicrophone();
        AllInSDKClient.login(null);
        idle(800);

        startThroughSettings("Evening siege");
        User.answerScreenCapture(true);
        idle(1500);
        assertEquals(1, count("liveStartSuccess", ""));
        assertTrue(PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_LIVE).isRuning());

        KuaishouLive.getInstance().pauseLive();
        KuaishouLive.getInstance().resumeLive();
        KuaishouLive.getInstance().closeMicrophone();
        KuaishouLive.getInstance().openMicrophone();
        idle(1200);
        KuaishouLive.getInstance().stopLive();
        idle(1500);
        assertEquals(1, count("liveEnd", "stop"));
        // Resumed through the relay, the plugin no longer counts as running once the live ended.
        assertFalse(PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_LIVE).isRuning());

        startThroughSettings(null);
        User.answerScreenCapture(true);
        idle(1500);
        assertEquals(2, count("liveStartSuccess", ""));
    }

    @Test
    public void startWithoutSignInFailsWith101() throws Exception {
        grantMicrophone();
        startThroughSettings(null);
        assertEquals(1, count("liveStartFail", "101"));
    }

    @Test
    public void startRefusedByTheLiveServerFailsWithItsCode() throws Exception {
        grantMicrophone();
        LiveInfo blocked = new LiveInfo();
        blocked.setUserId("16");
        blocked.setServiceToken("st");
        blocked.setSsecurity("ss");
        GameLive.getInstance().setAccountInfo(blocked);
        startThroughSettings(null);
        assertEquals(1, count("liveStartFail", "604"));
    }

    @Test
    public void refusedMicrophoneFailsWith107AndRefusedCaptureWith104() throws Exception {
        LiveInfo account = new LiveInfo();
        account.setUserId("12");
        account.setServiceToken("st");
        account.setSsecurity("ss");
        GameLive.getInstance().setAccountInfo(account);
        startThroughSettings(null);
        User.answerPermissions(false);
        idle(300);
        assertEquals(1, count("liveStartFail", "107"));

        grantMicrophone();
        User.tap("live_start");
        idle(1500);
        User.answerScreenCapture(false);
        idle(300);
        assertEquals(1, count("liveStartFail", "104"));
    }
}
