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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixnevio.gamecenter.BaseMainActivity;
import com.ixnevio.gamecenter.KuaishouLive;
import com.ixnevio.gamecenter.User;
import com.ixnevio.standin.StandInServer;
import com.kwai.common.dialog.RemindDialog;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.opensdk.gamelive.facerecognition.KwaiFaceRecognitionManager;
import com.kwai.middleware.facerecognition.FaceRecognitionActivity;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.live.KwaiLiveView;
import com.kwai.opensdk.kwaigame.internal.common.view.LoadingView;
import com.kwai.yoda.R;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.bridge.YodaJavascriptBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GoLiveTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream console;
    private BaseMainActivity activity;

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
        // No verification from an earlier test is still waiting.
        KwaiFaceRecognitionManager.getInstance().setProxyLiveStartFailCallback(null);
        activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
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

    /** Idles until the game has heard method(message) n times, or 20 s have passed. */
    private void await(String method, String message, int n) throws InterruptedException {
        for (int waited = 0; waited < 20000 && count(method, message) < n; waited += 100) {
            idle(100);
        }
        assertEquals(n, count(method, message));
    }

    /** Idles until the SDK has asked for the screen capture, then the player answers. */
    private void answerScreenCapture(boolean allow) throws InterruptedException {
        for (int waited = 0; waited < 20000
                && shadowOf(activity).peekNextStartedActivityForResult() == null; waited += 100) {
            idle(100);
        }
        User.answerScreenCapture(allow);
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
    public void signedInPlayerGrantsLiveInTheDialogGoesLivePausesResumesStopsAndGoesLiveAgain() throws Exception {
        grantMicrophone();
        AllInSDKClient.login(null);
        idle(800);

        // The account has not granted live yet: the permission dialog opens instead of a failure.
        startThroughSettings("Evening siege");
        assertTrue(KwaiAPIFactory.getLiveHandler() instanceof KwaiLiveView);
        assertEquals(0, count("liveStartFail", "101"));
        User.logInByPhone("13800138000");
        answerScreenCapture(true);
        await("liveStartSuccess", "", 1);
        assertTrue(PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_LIVE).isRuning());

        KuaishouLive.getInstance().pauseLive();
        KuaishouLive.getInstance().resumeLive();
        KuaishouLive.getInstance().closeMicrophone();
        KuaishouLive.getInstance().openMicrophone();
        idle(1200);
        KuaishouLive.getInstance().stopLive();
        await("liveEnd", "stop", 1);
        // Resumed through the relay, the plugin no longer counts as running once the live ended.
        assertFalse(PluginsManager.getInstance().getPlugin(PluginsManager.PLUGIN_LIVE).isRuning());

        // A second start needs no dialog.
        startThroughSettings(null);
        answerScreenCapture(true);
        await("liveStartSuccess", "", 2);
    }

    @Test
    public void a101AfterTheGrantAsksAgainAndARefusalReachesTheKeptListener() throws Exception {
        grantMicrophone();
        AllInSDKClient.login(null);
        idle(800);
        startThroughSettings(null);
        assertTrue(KwaiAPIFactory.getLiveHandler() instanceof KwaiLiveView);
        // A grant without live info leaves the account to refresh: the replayed start meets 101
        // again and asks for the permission again.
        for (ILiveListener listener : KwaiAPIFactory.getClientLiveListenerList()) {
            listener.onSuccess(null);
        }
        awaitAnotherDialog();
        assertEquals(0, count("liveStartFail", "101"));

        // The game starts again without a listener (its own is kept), and the player refuses.
        GameLive.getInstance().startLive(activity, null, "", false, false, null);
        awaitAnotherDialog();
        User.tap("close_btn");
        await("liveStartFail", "101", 1);
        // The other dialogs are closed too, so that the next test's opens over its own activity.
        while (FrameViewContainer.getCurrent() != null) {
            User.tap("close_btn");
        }
    }

    private void awaitAnotherDialog() throws InterruptedException {
        Object shown = KwaiAPIFactory.getLiveHandler();
        for (int waited = 0; waited < 20000 && KwaiAPIFactory.getLiveHandler() == shown; waited += 100) {
            idle(100);
        }
        assertTrue(KwaiAPIFactory.getLiveHandler() != shown);
    }

    @Test
    public void loadingViewInItsOwnColoursLaysOutAndDraws() {
        LoadingView view = new LoadingView(activity, Color.RED, Color.BLUE);
        view.layout(0, 0, 60, 60);
        view.draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void startWithoutSignInFailsWith101() throws Exception {
        grantMicrophone();
        startThroughSettings(null);
        await("liveStartFail", "101", 1);
    }

    @Test
    public void blockedAccountIsToldAndTheStartFailsWith604() throws Exception {
        grantMicrophone();
        LiveInfo blocked = new LiveInfo();
        blocked.setUserId("16");
        blocked.setServiceToken("st");
        blocked.setSsecurity("ss");
        GameLive.getInstance().setAccountInfo(blocked);
        startThroughSettings(null);
        // A blocked account is told so in a dialog; the game hears the refusal when it is closed.
        for (int waited = 0; waited < 20000 && !(ShadowDialog.getLatestDialog() instanceof RemindDialog); waited += 100) {
            idle(100);
        }
        assertEquals(0, count("liveStartFail", "604"));
        ((RemindDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        await("liveStartFail", "604", 1);
    }

    @Test
    public void startWithoutLivePermissionOpensFaceVerification() throws Exception {
        grantMicrophone();
        LiveInfo uncertified = new LiveInfo();
        uncertified.setUserId("");
        uncertified.setSsecurity("ss");
        uncertified.setCertificateUrl("http://face.test.media-two.example/verify");
        GameLive.getInstance().setAccountInfo(uncertified);
        startThroughSettings(null);
        Intent started = null;
        for (int waited = 0; waited < 20000 && started == null; waited += 100) {
            idle(100);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(FaceRecognitionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, count("liveStartFail", "601"));

        // The page runs the face check through the bridge, then leaves with its result.
        FaceRecognitionActivity face = Robolectric.buildActivity(FaceRecognitionActivity.class, started).setup().get();
        YodaBaseWebView webView = (YodaBaseWebView) ((ViewGroup) face.findViewById(R.id.yoda_refresh_layout)).getChildAt(0);
        YodaJavascriptBridge page = (YodaJavascriptBridge) shadowOf(webView).getJavascriptInterface("__yodaBridge__");
        page.invoke("component", "verifyRealNameInfo", "{\"data\":{\"result\":1,\"userName\":\"Li Lei\",\"idType\":\"01\","
                + "\"identity\":\"110105199003071239\",\"openApiUserId\":\"u1\",\"orderNo\":\"o1\",\"openApiSign\":\"s1\","
                + "\"openApiNonce\":\"n1\",\"openApiAppId\":\"app1\",\"openApiAppVersion\":\"1.0.0\",\"keyLicence\":\"k1\","
                + "\"clientIp\":\"127.0.0.1\"}}", "v1");
        idle(0);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("('v1', \"{\\\"result\\\":1}\")"));
        page.invoke("webview", "exitWebViewWithData", "{\"data\":{\"result\":1,\"token\":\"tk9\",\"type\":\"captcha\"}}", "e1");
        // Verified, the live start is tried again; this account still has no uid, so the server
        // refuses again, and now the refusal reaches the game.
        await("liveStartFail", "601", 1);
        assertTrue(face.isFinishing());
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
        await("liveStartFail", "107", 1);

        grantMicrophone();
        User.tap("live_start");
        idle(1500);
        answerScreenCapture(false);
        await("liveStartFail", "104", 1);
    }
}
