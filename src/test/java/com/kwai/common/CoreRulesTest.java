package com.kwai.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixnevio.gamecenter.R;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.utils.ResUtil;
import com.kwai.sdk.liveroom.event.OpenLiveEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules the given callers rest on: resources found by name, and events reaching their handlers. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CoreRulesTest {

    @Test
    public void resourcesAreFoundByName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.user_live_running, ResUtil.getString(context, "user_live_running"));
        assertNotEquals(0, ResUtil.getDrawable(context, "live_icon_like_2_normal"));
        assertEquals("OK", ResourceManager.getString(context, "kwai_opensdk_sure"));
        assertEquals(0, ResUtil.getLayout(context, "no_such_layout"));
    }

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
        registered.register();
        gone.register();
        gone.unRegister();
        KwaiEventHandler.post(OpenLiveEvent.class).openLive("stream1", "anchor9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stream1/anchor9", registered.seen.toString());
        assertEquals("", gone.seen.toString());
        registered.unRegister();
    }
}
