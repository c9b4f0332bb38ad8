package com.kwai.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnevio.standin.StandInServer;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.live.LiveTokenManger;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.AllInSDKClientImpl;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.AntiAddictClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Sign-in, live token and reports through the stand-in server, the privacy consent they wait for,
 * and the anti-addiction limit a sign-in answer sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CoreServerTest {

    /**
     * Each recorded callback appends a tag ending in ';', so a run reads like "success;logout;" in
     * call order. JUnit builds a new instance per test, so this starts empty in each test.
     */
    private final StringBuilder events = new StringBuilder();
    /**
     * Set by onSuccess and onSwitchAccount. Tests poll it for non-null as the sign that login has
     * finished.
     */
    private AccountModel account;

    private final AllInUserListener listener = new AllInUserListener() {
        @Override public void onSuccess(AccountModel model) { account = model; events.append("success;"); }
        @Override public void onLogout() { events.append("logout;"); }
        @Override public void onSwitchAccount(AccountModel model) { account = model; events.append("switch;"); }
        @Override public void onBindResult(int code, BindResult result) { events.append("bind:").append(code).append(';'); }
        @Override public void onUnBindResult(int code, BindResult result) { }
        @Override public void onQueryResult(String result) { }
        @Override public void onCertificationCompletion(int code, String msg) { }
        // Only the code is kept, so the consent test compares against "error:<code>;".
        @Override public void onError(int code, String msg) { events.append("error:").append(code).append(';'); }
        @Override public void onLogoffAccount() { }
    };

    /**
     * Runs once for the class. The server and the test-environment flag are in place before any
     * test logs in.
     */
    @BeforeClass
    public static void setUp() {
        StandInServer.start();
        CommonConfigManager.setTestEnv(true);
    }

    /**
     * Polls for up to 10 s. Each round idles the main looper so posted callbacks run, then sleeps
     * 20 ms so background threads can progress. If the condition turns true after about 300 ms,
     * this takes roughly 15 rounds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is evaluated once more after the loop, so a condition that turns true
        // right at the deadline still passes, and a real timeout fails here instead of letting the
        // test continue.
        assertTrue("timed out", condition.call());
    }

    /**
     * Server threads append to REQUESTS while this scans, so the scan holds its lock. A request
     * matches on the exact path plus a substring of its body text. With no match the result is
     * false.
     */
    private static boolean serverGot(String path, String text) {
        synchronized (StandInServer.REQUESTS) {
            for (StandInServer.Request r : StandInServer.REQUESTS) {
                if (r.path.equals(path) && r.text().contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void signInGivesAGameAccountWhoseTokenBuysALiveTokenOnceGranted() throws Exception {
        // Consent comes first because login without it ends in the privacy error, as the next test
        // shows.
        PermissionRemindManager.getInstance().agreePrivacy();
        AllInSDKClient.login(listener);
        waitFor(() -> account != null);
        assertEquals("success;", events.toString());
        assertEquals(account.getSdkUserId(), AllInSDKClient.getGameId());

        LiveInfo live = LiveTokenManger.getInstance().getLiveToken(RuntimeEnvironment.getApplication(),
                DataUtil.getAppId(), AllInSDKClient.getGameId(), AllInSDKClient.getGameToken(), true);
        // With a valid game token but no grant yet, the server answers 100110004 rather than 1.
        assertEquals(100110004, live.getResultCode());
        // granted: the authorization code of the permission dialog's login is exchanged
        live = LiveTokenManger.getInstance().requestLiveToken(RuntimeEnvironment.getApplication(),
                DataUtil.getAppId(), AllInSDKClient.getGameId(), AllInSDKClient.getGameToken(), "ph-code", true);
        assertEquals(1, live.getResultCode());
        assertNotNull(live.getServiceToken());

        // A forged game token with the last flag false is refused with code 100110002 and the
        // server's message.
        LiveInfo refused = LiveTokenManger.getInstance().getLiveToken(RuntimeEnvironment.getApplication(),
                DataUtil.getAppId(), AllInSDKClient.getGameId(), "forged", false);
        assertEquals(100110002, refused.getResultCode());
        assertEquals("game token invalid", refused.getErrorMsg());
    }

    @Test
    public void withoutConsentNothingIsSentUntilTheUserAgrees() throws Exception {
        // This test never agrees to privacy, so the first and only event expected is the privacy
        // error.
        AllInSDKClient.login(listener);
        waitFor(() -> events.length() > 0);
        assertEquals("error:" + AllInSDKClientImpl.CODE_PRIVACY_NOT_AGREED + ";", events.toString());

        SDKReport.report("core_test_event", null);
        // The negative check only means something after waiting: 300 ms gives a background sender
        // time to send if it were going to.
        Thread.sleep(300);
        assertFalse(serverGot(SDKReport.PATH, "core_test_event"));
        PermissionRemindManager.getInstance().agreePrivacy();
        // The same event name reaches the server after consent, so the report was held rather than
        // dropped.
        waitFor(() -> serverGot(SDKReport.PATH, "core_test_event"));
    }

    @Test
    public void aGuestIsLoggedOutWhenTodaysPlayTimeIsUp() throws Exception {
        // Collects the delegate's callbacks in order, as events does for the user listener.
        final StringBuilder anti = new StringBuilder();
        AntiAddictClient.setupAntiAddictDelegate(new AllInAntiAddictDelegate() {
            @Override public boolean isGaming() { return false; }
            @Override public void forceLogout() { anti.append("forceLogout;"); }
            @Override public void didAddictInfoUpdate(AddictionInfo info) {
                anti.append("adult:").append(info.isAdult()).append(",minutes:").append(info.getLeftMinutes()).append(';');
            }
        });
        PermissionRemindManager.getInstance().agreePrivacy();
        AllInSDKClient.login(listener, UserType.Login.VISITOR);
        waitFor(() -> account != null);
        // The guest's login delivers one info update: not adult, 60 minutes left.
        assertEquals("adult:false,minutes:60;", anti.toString());

        // idleFor advances the main looper's clock, running delayed tasks that fall due. At 59
        // minutes nothing new has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertEquals("adult:false,minutes:60;", anti.toString());
        // The 60th minute triggers forceLogout. The user listener also hears onLogout and the game
        // token is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("adult:false,minutes:60;forceLogout;", anti.toString());
        assertEquals("success;logout;", events.toString());
        assertEquals(null, AllInSDKClient.getGameToken());
    }
}
