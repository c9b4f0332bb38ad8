/*
 * Tests GameWatchLiveRequest against StandInServer. A listener registered before each test and
 * removed after it writes results into events as "success:<userId>;" or "fail:<code>;". A
 * signed-in request is finished by a phone login in the dialog and must end in success with no
 * frame left. A request with an empty game id fails with 1010. A request with a refused token
 * opens KwaiLiveView, where a phone login sends its code to the live token path, and closing the
 * dialog fails with 1011.
 */
package com.kwai.opensdk.watchlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.ixnevio.gamecenter.BaseMainActivity;
import com.ixnevio.gamecenter.User;
import com.ixnevio.standin.StandInServer;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.live.LiveTokenManger;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.live.KwaiLiveView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** Watch-live permission: asked for in KwaiLiveView (phone login through the stand-in) until granted. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GameWatchLiveRequestTest {

    /**
     * Shared by the watch listener and the login listener, so one string records the order of
     * both.
     */
    private final StringBuilder events = new StringBuilder();
    private Activity activity;
    private final IWatchLiveListener listener = new IWatchLiveListener() {
        @Override public void onSuccess(LiveInfo info) { events.append("success:").append(info.getUserId()).append(';'); }
        @Override public void onFail(int code, String msg) { events.append("fail:").append(code).append(';'); }
    };

    @Before
    public void setUp() {
        StandInServer.start();
        CommonConfigManager.setTestEnv(true);
        activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        // Registered on each run and removed in tearDown, so that results of other tests' requests
        // are never added here.
        KwaiAPIFactory.registerWatchLiveListener(listener);
    }

    @After
    public void tearDown() {
        KwaiAPIFactory.unRegisterWatchLiveListener(listener);
    }

    /**
     * Unlike a plain sleep loop, each round also runs the main looper, so UI work posted by the
     * SDK moves on. The condition is checked once more after the 10 s limit, so a result that came
     * at the deadline still passes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    private View find(String id) {
        return activity.findViewById(ResourceManager.findIdByName(activity, id));
    }

    @Test
    public void aSignedInPlayerIsGrantedThroughTheDialog() throws Exception {
        // Privacy is agreed before login, as the sign-in flow here needs it.
        PermissionRemindManager.getInstance().agreePrivacy();
        AllInSDKClient.login(new AllInUserListener() {
            @Override public void onSuccess(AccountModel m) { events.append("login;"); }
            @Override public void onLogout() { }
            @Override public void onSwitchAccount(AccountModel m) { }
            @Override public void onBindResult(int c, BindResult r) { }
            @Override public void onUnBindResult(int c, BindResult r) { }
            @Override public void onQueryResult(String s) { }
            @Override public void onCertificationCompletion(int c, String s) { }
            @Override public void onError(int c, String s) { events.append("error;"); }
            @Override public void onLogoffAccount() { }
        });
        // Waits for either login callback; only "login;" lets the assert at the end pass.
        waitFor(() -> events.length() > 0);
        // The request is made with the game id and token of the session just opened.
        new GameWatchLiveRequest(AllInSDKClient.getGameId(), AllInSDKClient.getGameToken()).execute(activity);
        waitFor(() -> FrameViewContainer.getCurrent() != null);
        User.logInByPhone("13800138000");
        waitFor(() -> events.toString().contains("success:"));
        // The string must start with the login and then the grant, with no failure in between.
        assertTrue(events.toString().startsWith("login;success:"));
        assertTrue(FrameViewContainer.getCurrent() == null);
    }

    @Test
    public void aRefusedTokenOpensTheDialogWhosePhoneLoginIsExchangedAndWhoseCloseIsACancel() throws Exception {
        // With an empty game id the request fails with code 1010, and nothing else is recorded.
        new GameWatchLiveRequest("", "t").execute(activity);
        waitFor(() -> events.length() > 0);
        assertEquals("fail:1010;", events.toString());

        // A token the server does not accept opens the permission dialog instead of failing, so
        // the live handler becomes a KwaiLiveView.
        new GameWatchLiveRequest("g0", "forged").execute(activity);
        waitFor(() -> FrameViewContainer.getCurrent() != null);
        assertTrue(KwaiAPIFactory.getLiveHandler() instanceof KwaiLiveView);
        // no maker's app and no SIM here: the phone-number panel
        assertEquals(View.VISIBLE, find("phone_area").getVisibility());

        User.logInByPhone("13800138000");
        // the phone login's authorization code goes to the live token server with the game account
        waitFor(() -> exchanged());

        // Closing the dialog without a grant counts as a cancel: 1011.
        find("close_btn").performClick();
        waitFor(() -> events.toString().endsWith("fail:1011;"));
    }

    /**
     * Holds the list's lock while looping, so requests logged meanwhile can't change it mid-scan;
     * a match needs the live-token path and a body with "code=ph".
     */
    private static boolean exchanged() {
        synchronized (StandInServer.REQUESTS) {
            for (StandInServer.Request r : StandInServer.REQUESTS) {
                if (r.path.equals(LiveTokenManger.PATH) && r.text().contains("code=ph")) {
                    return true;
                }
            }
        }
        return false;
    }
}
