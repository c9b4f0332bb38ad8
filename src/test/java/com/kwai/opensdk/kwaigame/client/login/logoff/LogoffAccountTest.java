/*
 * Tests the login path for an account whose deletion is pending, and the deletion pages' step
 * messages. Every test starts on a fresh BaseMainActivity and an AllInUserListener that appends
 * what it hears to events. The test then compares the whole string, so both the callbacks that ran
 * and their order are checked. The same step JSON is first given to
 * LogoffAccountStepManager.handleJson directly, then sent to a KwaiWebViewActivity page through
 * Page.invoke, to check that the page acts on it.
 */
package com.kwai.opensdk.kwaigame.client.login.logoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixnevio.gamecenter.BaseMainActivity;
import com.ixnevio.gamecenter.Page;
import com.kwai.common.AllInServer;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.login.GameToken;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An account whose deletion is pending, at login: the notice view decides; the deletion pages'
 * steps, and the same through the deletion page's JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LogoffAccountTest {

    /**
     * Gets one token per call, in call order: "next;", "logout;", "error:<code>;" or "deleted;".
     */
    private final StringBuilder events = new StringBuilder();
    /**
     * Passed as the continuation to checkHaveLogoffAccount; a "next;" token means the login was
     * allowed to go on.
     */
    private final LoginLogoffAccountCallback next = new LoginLogoffAccountCallback() {
        @Override public void onNext() { events.append("next;"); }
    };

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        // Only logout, error and account deletion are recorded; the other user callbacks do
        // nothing, so they add no tokens.
        AllInServer.getInstance().setUserListener(new AllInUserListener() {
            @Override public void onSuccess(AccountModel m) { }
            @Override public void onLogout() { events.append("logout;"); }
            @Override public void onSwitchAccount(AccountModel m) { }
            @Override public void onBindResult(int c, BindResult r) { }
            @Override public void onUnBindResult(int c, BindResult r) { }
            @Override public void onQueryResult(String s) { }
            @Override public void onCertificationCompletion(int c, String s) { }
            @Override public void onError(int c, String s) { events.append("error:").append(c).append(';'); }
            @Override public void onLogoffAccount() { events.append("deleted;"); }
        });
    }

    /** Clicks the notice view's button number i (0 the notice, 1 give up the deletion, 2 leave). */
    private void click(int i) {
        // The looper is idled first so that a notice view posted to the main thread is attached
        // before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child of the content view is the layer added most recently, taken here as the
        // notice; its first child holds the buttons by position.
        ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ((ViewGroup) layer.getChildAt(0)).getChildAt(i).performClick();
        // Idled again so that work posted by the click runs before the test reads events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginGoesOnUnlessTheUserLeavesTheNotice() {
        // A token built with false and 0 shows no notice: idling alone lets the continuation run.
        LogoffAccountManager.checkHaveLogoffAccount(new GameToken("g1", "t1", false, 0), "phone", next);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("next;", events.toString());

        // With true and 7 the notice opens; giving up the deletion (button 1) lets the login go
        // on, so a second "next;" follows.
        LogoffAccountManager.checkHaveLogoffAccount(new GameToken("g1", "t1", true, 7), "phone", next);
        click(1);
        assertEquals("next;next;", events.toString());

        LogoffAccountManager.checkHaveLogoffAccount(new GameToken("g1", "t1", true, 7), "phone", next);
        // Leaving (button 2) never calls the continuation: the user is logged out, error 2014
        // follows, and the frame container is left empty.
        click(2);
        assertEquals("next;next;logout;error:2014;", events.toString());
        assertTrue(FrameViewContainer.getCurrent() == null);
    }

    @Test
    public void theVerificationPageDecidesAndBackOnTheFirstPageCancels() throws Exception {
        final StringBuilder steps = new StringBuilder();
        LogoffAccountStepManager.Callback callback = new LogoffAccountStepManager.Callback() {
            @Override public void onSuccess() { steps.append("ok;"); }
            @Override public void onError(int code, String msg) { steps.append(code).append(';'); }
        };
        LogoffAccountStepManager m = LogoffAccountStepManager.getInstance();
        // A click step on page 2 with code 1 is a success ("ok;"); any other code, here 5, is
        // passed to onError as it is.
        m.handleJson(new JSONObject("{\"page\":2,\"pageType\":\"click\",\"code\":1}"), callback);
        m.handleJson(new JSONObject("{\"page\":2,\"pageType\":\"click\",\"code\":5,\"msg\":\"x\"}"), callback);
        // A show step on page 0 with backFlag 1, the back press on the first page, is reported as
        // 2013, and an unknown page 7 as -1.
        m.handleJson(new JSONObject("{\"page\":0,\"pageType\":\"show\",\"backFlag\":1}"), callback);
        m.handleJson(new JSONObject("{\"page\":7}"), callback);
        assertEquals("ok;5;2013;-1;", steps.toString());
    }

    @Test
    public void theDeletionPageEndsTheSessionOrClosesWithTheAccountKept() throws Exception {
        // A back press on the first page closes the page without any user-listener call.
        assertTrue(pageStep("{\"page\":0,\"pageType\":\"show\",\"backFlag\":1}").isFinishing());
        assertEquals("", events.toString());
        // A success step keeps the page open and reports the deletion before the logout.
        assertFalse(pageStep("{\"page\":2,\"pageType\":\"click\",\"code\":1}").isFinishing());
        assertEquals("deleted;logout;", events.toString());
    }

    /** Opens the deletion page as the account view's choice does; the page sends one step message. */
    private KwaiWebViewActivity pageStep(String step) throws Exception {
        // The page is built from the intent that open() started, so it gets the same extras as a
        // real launch.
        LogoffAccountPage.open(activity);
        KwaiWebViewActivity page = Robolectric.buildActivity(KwaiWebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Page.invoke(page, "logoffAccountStep", step);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }
}
