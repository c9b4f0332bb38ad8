/*
 * Checks four things other code relies on: resources looked up by name, event handlers registered
 * and unregistered, a router id opening the web page activity, and the router's answer for an id
 * nothing provides. Event and router results are checked only after the main looper is idled, so
 * work they post to the main thread is counted.
 */
package com.kwai.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixnevio.gamecenter.R;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.utils.ResUtil;
import com.kwai.sdk.liveroom.event.OpenLiveEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Rules the given callers rest on: resources found by name, events reaching their handlers, and
 * router targets opened by id (with an answer when the screen is missing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CoreRulesTest {

    @Test
    public void resourcesAreFoundByName() {
        Context context = RuntimeEnvironment.getApplication();
        // ResUtil.getString returns the resource id found for the name, whereas
        // ResourceManager.getString below returns the text itself.
        assertEquals(R.string.user_live_running, ResUtil.getString(context, "user_live_running"));
        assertNotEquals(0, ResUtil.getDrawable(context, "live_icon_like_2_normal"));
        assertEquals("OK", ResourceManager.getString(context, "kwai_opensdk_sure"));
        // A name with no resource gives 0 instead of throwing.
        assertEquals(0, ResUtil.getLayout(context, "no_such_layout"));
    }

    /**
     * Records each openLive call as "stream/anchor" so a delivery can be compared as one string.
     */
    static class Handler extends KwaiEventHandler implements OpenLiveEvent {
        final StringBuilder seen = new StringBuilder();

        @Override
        public void openLive(String liveStreamId, String anchorUserId) {
            seen.append(liveStreamId).append('/').append(anchorUserId);
        }
    }

    @Test
    public void openLiveEventReachesOnlyRegisteredHandlers() {
        Handler registered = new Handler();
        Handler gone = new Handler();
        // Registering and then unregistering "gone" checks that unRegister actually takes a
        // handler out, not just that it was never added.
        registered.register();
        gone.register();
        gone.unRegister();
        KwaiEventHandler.post(OpenLiveEvent.class).openLive("stream1", "anchor9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stream1/anchor9", registered.seen.toString());
        assertEquals("", gone.seen.toString());
        // Unregistered so the handler does not receive events from other tests.
        registered.unRegister();
    }

    @Test
    public void routerOpensThePageActivityAndAnswersForAMissingScreen() {
        // A started activity is what the router's start request goes through; its shadow records
        // the intent read below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB).with("extra_url", "http://page.example/a").request();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(KwaiWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://page.example/a", started.getStringExtra("extra_url"));

        // A one-element array lets the lambda store the answer.
        final String[] answer = new String[1];
        // (the deletion notice is in the app now: a screen id nothing provides)
        KwaiRouter.getInstance().get("view_not_in_app").with("extra_game_id", "g1")
                .request(response -> answer[0] = response);
        shadowOf(Looper.getMainLooper()).idle();
        // If no answer came, answer[0] is null and this throws, so the test fails either way.
        assertTrue(answer[0].startsWith("{\"code\":-1,"));
    }
}
