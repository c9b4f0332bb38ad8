package com.kwai.opensdk.allin.gamebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;

import com.ixnevio.gamecenter.BaseMainActivity;
import com.ixnevio.standin.StandInServer;
import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The game's JSON requests through AllinBridge to the SDK and the stand-in server, answered as UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AllinBridgeTest {

    /**
     * A new buffer for each test instance, so reply counts start at zero.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() {
        StandInServer.start();
        CommonConfigManager.setTestEnv(true);
        Robolectric.buildActivity(BaseMainActivity.class).setup();
        stdout = System.out;
        // Autoflush makes every println land in the buffer at once.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    /**
     * Wraps the call in the request envelope with session id "t". The data text is inserted raw,
     * so it must already be valid JSON. Router and function are inserted unescaped.
     */
    private static void send(String router, String function, String data) {
        AllinBridge.getInstance().sendRequest("{\"header\":{\"sessionId\":\"t\"},\"request\":{\"router\":\"" + router
                + "\",\"function\":\"" + function + "\",\"data\":" + data + "}}");
    }

    /** The responses Unity got so far, waiting up to 10 s until there are at least n. */
    private List<JSONObject> replies(int n) throws Exception {
        // Returns whatever was parsed after 10 s even when fewer than n lines came, so a caller
        // can assert that a reply never arrived.
        List<JSONObject> replies = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            replies.clear();
            for (String line : out.toString().split("\n")) {
                if (line.startsWith("UnitySendMessage GameCenter allinBridgeResponse ")) {
                    // 48 is the length of the matched prefix, including its trailing space, so the
                    // substring starts at the JSON.
                    replies.add(new JSONObject(line.substring(48)).getJSONObject("response"));
                }
            }
        } while (replies.size() < n && System.currentTimeMillis() < end && sleep());
        return replies;
    }

    /**
     * Returns true so it can sit last in the loop condition. Thanks to short-circuiting it sleeps
     * only when more replies are needed and time remains.
     */
    private static boolean sleep() throws InterruptedException {
        Thread.sleep(20);
        return true;
    }

    @Test
    public void visitorLoginIsAnsweredAndTheMinorIsLoggedOutWhenTimeIsUp() throws Exception {
        PermissionRemindManager.getInstance().agreePrivacy();
        send("Account", "login", "{\"loginType\":\"VISITOR\"}");
        // The login reply's gameUserId matches the SDK's game id.
        JSONObject login = replies(1).get(0);
        assertEquals("login", login.getString("function"));
        assertEquals(AllInSDKClient.getGameId(), login.getJSONObject("data").getString("gameUserId"));

        // the stand-in's visitors are minors with 60 minutes a day
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        // The second reply is the forced logout, pushed by the bridge without any request.
        JSONObject forced = replies(2).get(1);
        assertEquals("forceLogout", forced.getString("function"));
        assertEquals("Account", forced.getString("router"));
    }

    @Test
    public void loginWithoutConsentGetsAnErrorReply() throws Exception {
        send("Account", "login", "{}");
        JSONObject error = replies(1).get(0).getJSONObject("error");
        // Without consent, login answers with an error object whose code is -2001.
        assertEquals(-2001, error.getInt("code"));
    }

    @Test
    public void requestsGoToTheRoutersFunctionOrNowhere() throws Exception {
        send("App", "isSupportFunction", "{\"router\":\"Account\",\"function\":\"switchAccount\"}");
        send("App", "isSupportFunction", "{\"router\":\"SubGame\",\"function\":\"switchAccount\"}");
        // Shop has no router, so this request gets no reply at all.
        send("Shop", "buy", "{}");
        send("Account", "showFloat", "{\"floatState\":\"SHOW\"}");
        // Asking for 4 makes this wait the full 10 s and then yield the 3 replies that do arrive.
        List<JSONObject> replies = replies(4);
        assertEquals(3, replies.size());
        assertTrue(replies.get(0).getJSONObject("data").getBoolean("support"));
        assertFalse(replies.get(1).getJSONObject("data").getBoolean("support"));
        // showFloat is the third reply because the Shop request produced none.
        assertEquals("showFloat", replies.get(2).getString("function"));
    }

    @Test
    public void configurationChangeReachesTheSdk() throws Exception {
        List<Configuration> heard = new ArrayList<>();
        ActivityLifeCycleListenerImpl listener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                heard.add(newConfig);
            }
        };
        GlobalData.addActivityLifeCycleListener(listener);
        send("App", "onConfigurationChanged", "{\"activity\":\"BaseMainActivity\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // GlobalData still holds the listener after the test, so it is removed through the
        // returned list to keep later configuration changes from reaching it.
        GlobalData.getActivityLifeCycleListeners().remove(listener);
        // The one bridge request produced exactly one configuration change for the listener.
        assertEquals(1, heard.size());
    }
}
