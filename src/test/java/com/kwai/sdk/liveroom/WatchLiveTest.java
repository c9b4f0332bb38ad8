package com.kwai.sdk.liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevio.gamecenter.BaseMainActivity;
import com.ixnevio.gamecenter.KuaishouWatchLive;
import com.ixnevio.standin.StandInServer;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.web.AllInDefaultWebView;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.livecommon.ImageLoader;
import com.kwai.opensdk.livecommon.http.HttpResponse;
import com.kwai.gzone.live.opensdk.LivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKConfig;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.sdk.liveroom.model.Gift;
import com.kwai.sdk.liveroom.model.LoginInfo;
import com.kwai.sdk.liveroom.serverapi.ServerApi;
import com.kwai.sdk.liveroom.ui.LiveListView;
import com.kwai.sdk.liveroom.ui.EndLiveView;
import com.kwai.sdk.liveroom.ui.LiveRoomView;
import com.kwai.sdk.liveroom.ui.LiveTextureView;
import com.kwai.sdk.liveroom.ui.combo.ComboHandler;
import com.kwai.sdk.liveroom.ui.SdkDefaultLiveRoomListener;
import com.kwai.sdk.liveroom.ui.combo.ComboView;
import com.kwai.sdk.liveroom.ui.tip.DialogView;
import com.kwai.sdk.liveroom.ui.tip.LiveToast;
import com.kwai.sdk.liveroom.ui.videoview.LoopBackgroundView;
import com.kwai.sdk.liveroom.ui.voice.VoiceIndicatorView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watching a live: the list page's tap on a room enters it (startPlay with the anchor as author,
 * the room screen with the anchor's name, its video after the dead first CDN URL, the author's
 * pause and resume notices, a gift's combo row, the end card), and enter
 * refuses before init and without an account. The account is the one LiveRoomImpl sets once the watch-live token arrives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchLiveTest {

    /** An environment like the one LiveRoomImpl hands to init: test hosts. */
    private static final class Env implements SDKEnvListener {

        public String getPlatform() { return "ANDROID_PHONE"; }
        public String getProductName() { return "ALLIN_GAME_SDK"; }
        public String getChannel() { return "test"; }
        public boolean isTestEnv() { return true; }
        public void requestAccessTokenAndAccountInfo() { }
        public void onAccessTokenExpired(LoginInfo loginInfo) { }
        public String getDeviceId() { return "device-1"; }
        public void onStatistics(String eventId, Map<String, String> values) { }
    }

    private static final class Errors extends LiveRoomSimpleListener {
        final List<String> codes = new ArrayList<>();

        @Override
        public void onEnterRoomError(String liveRoomId, String code, String msg) {
            codes.add(code);
        }

        public void onShareClick() { }
        public void onSendGift(Gift gift, int count) { }
    }

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void theListPageTapEntersTheRoom() throws Exception {
        Activity activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        // The watch-live module (LiveRoomImpl, created by the plugin framework) starts once the
        // privacy terms are agreed; it then holds the account its watch-live token gave.
        CommonConfigManager.setTestEnv(true);
        PermissionRemindManager.getInstance().agreePrivacy();
        idle(100);
        assertTrue(LiveRoomApi.getInstance() instanceof LiveRoomImpl);
        assertNotNull(LiveRoomApi.getInstance().getContext());
        LoginInfo login = new LoginInfo();
        login.setAppId("app-7");
        login.setGameId("game-7");
        login.setGameToken("token-7");
        login.setAccessToken("live-token-7");
        login.setUid("viewer-7");
        login.setUserName("Viewer");
        LiveRoomApi.getInstance().setAccountInfo(login);

        new KuaishouWatchLive(activity).getList();
        idle(200);
        AllInDefaultWebView web = find(LiveListView.mListView, AllInDefaultWebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://game-dev.example/gamecenter/live?app_id=" + MultiGame.getInstance().getCurrentParasiticAppId(), url);
        save(activity, "/tmp/watch-list.png");

        // The page's first room (anchor 6314, n % 4 == 2 in examples/liveplay.md: its author pauses,
        // comes back, then the live ends) tapped (LiveRoomImpl takes one tap each two seconds): its
        // JS call goes to the bridge as the page makes it.
        Matcher room = Pattern.compile("openLive\\('([^']*)','([^']*)'\\)").matcher(get(url));
        assertTrue(room.find());
        idle(2000);
        web.dispatch("OpenGameLive", "{\"anchorUserId\":\"" + room.group(1) + "\",\"liveStreamId\":\"" + room.group(2) + "\"}");

        LiveRoomView view = null;
        TextView name = null;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            idle(100);
            view = find(activity.getWindow().getDecorView(), LiveRoomView.class);
            name = view == null ? null : (TextView) view.findViewById(R.id.name_tv);
            if (name != null && name.getText().length() > 0) {
                break;
            }
        }
        assertNotNull(view);
        assertEquals("Author " + room.group(1), name.getText().toString());
        boolean startPlay = false;
        for (StandInServer.Request r : new ArrayList<>(StandInServer.REQUESTS)) {
            startPlay |= r.path.endsWith("/startPlay") && room.group(1).equals(r.param("author"));
        }
        assertTrue("startPlay names the tapped room's anchor as author", startPlay);
        // The room plays: its first CDN URL is dead, the next one's stream reaches the player, and
        // the first frame ends the buffering that showed the loading overlay.
        LoopBackgroundView loading = null;
        List<String> notices = new ArrayList<>();
        boolean lost = false;
        boolean flv = false;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && (loading == null || loading.getVisibility() != View.GONE); ) {
            idle(100);
            loading = find(view, LoopBackgroundView.class);
            notices(view, notices);
        }
        for (StandInServer.Request r : new ArrayList<>(StandInServer.REQUESTS)) {
            lost |= r.path.contains(room.group(1)) && r.path.endsWith("/lost");
            flv |= lost && r.path.contains(room.group(1)) && r.path.endsWith(".flv");
        }
        assertTrue("the dead first URL, then the next one's .flv", flv);
        assertNotNull("the loading overlay showed", loading);
        assertEquals(View.GONE, loading.getVisibility());
        save(activity, "/tmp/watch-room.png");
        // The author's pause and return show their notices in turn, a viewer's gift slides in as
        // a combo row, and the live's end, pushed over the long connection, shows the end card.
        EndLiveView endCard = null;
        boolean combo = false;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && endCard == null; ) {
            idle(100);
            notices(view, notices);
            combo |= find(view, ComboView.class) != null;
            endCard = find(activity.getWindow().getDecorView(), EndLiveView.class);
        }
        assertEquals(Arrays.asList("The anchor is away for a moment", "The anchor is back"), notices);
        assertTrue("a received gift's combo row shows", combo);
        assertNotNull("the end card shows", endCard);
    }

    @Test
    public void enterRefusesBeforeInitAndWithoutAccount() {
        // The base LiveRoomApi's checks (LiveRoomImpl answers a missing account with a token request).
        Activity activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        Errors errors = new Errors();
        LiveRoomApi api = new LiveRoomApi();
        api.enter(activity, "anchor-1", "ls-anchor-1", (LiveRoomListener) errors);
        // init starts the live-play SDK from the running module's environment (test hosts).
        CommonConfigManager.setTestEnv(true);
        PermissionRemindManager.getInstance().agreePrivacy();
        shadowOf(Looper.getMainLooper()).idle();
        api.init(RuntimeEnvironment.getApplication(), new Env());
        api.enter(activity, "anchor-1", "ls-anchor-1", (LiveRoomListener) errors);
        assertEquals(LiveRoomErrorCode.ERROR_CODE_NOT_INIT_SDK, errors.codes.get(0));
        assertEquals(LiveRoomErrorCode.ERROR_CODE_NO_ACCOUNT_INFO, errors.codes.get(1));
    }

    /** Lets background work run and the main looper's clock move on by millis. */
    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Adds the text of each notice the room shows that was not seen before. */
    private static void notices(ViewGroup room, List<String> seen) {
        for (int i = 0; i < room.getChildCount(); i++) {
            if (room.getChildAt(i) instanceof LiveToast && !seen.contains(((LiveToast) room.getChildAt(i)).getText().toString())) {
                seen.add(((LiveToast) room.getChildAt(i)).getText().toString());
            }
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A picture of the screen for looking at, not for asserting. */
    private static void save(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void withoutAnEnvListenerTheSdkStartsTheListShowsAndLetsGoOfItsActivity() throws Exception {
        ActivityController<BaseMainActivity> controller = Robolectric.buildActivity(BaseMainActivity.class).setup();
        LiveRoomApi saved = LiveRoomApi.sInstance;
        LivePlaySDKConfig config = LivePlaySDK.get().getConfig();
        try {
            LiveRoomApi.sInstance = new LiveRoomApi();
            LiveRoomApi.getInstance().init(RuntimeEnvironment.getApplication(), null);
            assertEquals("", LivePlaySDK.get().getConfig().platform());
            LiveRoomApi.getInstance().showAggregationList(controller.get(), null);
            idle(100);
            assertTrue(LiveListView.mListView.isAttachedToWindow());
            // The activity goes without the back key: the list lets go of it.
            controller.pause().stop().destroy();
            assertNull(LiveListView.mListView);
        } finally {
            LiveRoomApi.sInstance = saved;
            if (config != null) {
                LivePlaySDK.get().startWithConfig(RuntimeEnvironment.getApplication(), config);
            }
        }
    }

    @Test
    public void theTapThatFocusesTheCommentInputKeepsTheOverlayUp() throws Exception {
        Activity activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        CommonConfigManager.setTestEnv(true);
        PermissionRemindManager.getInstance().agreePrivacy();
        idle(100);
        LoginInfo saved = LiveRoomApi.getInstance().getLoginInfo();
        LiveRoomApi.getInstance().setAccountInfo(new LoginInfo());
        SdkDefaultLiveRoomListener room = new SdkDefaultLiveRoomListener(activity, null);
        try {
            room.onEnterRoomStart("anchor-1");
            idle(100);
            EditText input = ((View) room.getLiveRoomView()).findViewById(R.id.input_edit);
            long t = SystemClock.uptimeMillis();
            input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            input.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            assertTrue(input.isFocused());
            idle(6000);
            assertEquals(0f, input.getTranslationY(), 0f);
        } finally {
            room.release();
            shadowOf(Looper.getMainLooper()).idle();
            LiveRoomApi.getInstance().setAccountInfo(saved);
        }
    }

    @Test
    public void roomEventsAfterReleaseDoNotCrash() throws Exception {
        Activity activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        final SdkDefaultLiveRoomListener room = new SdkDefaultLiveRoomListener(activity, null);
        boolean showGift = LiveRoomApi.getInstance().getLiveConfig().isShowGift();
        LiveRoomApi.getInstance().getLiveConfig().setShowGift(true);
        final CountDownLatch panel = new CountDownLatch(1);
        try {
            // release() runs while the gift task is between its two calls, and its background
            // task has exited the room before the task goes on.
            room.onEnterRoomSuccess("anchor-1", new LiveRoomHandler(null) {
                @Override
                public HttpResponse<List<Gift>> getGiftDisplay() {
                    room.release();
                    for (long end = System.currentTimeMillis() + 5000; room.getLiveRoomHandler() != null && System.currentTimeMillis() < end; ) {
                        SystemClock.sleep(10);
                    }
                    return null;
                }

                @Override
                public HttpResponse<List<Gift>> getGiftPanel() {
                    panel.countDown();
                    return null;
                }

                @Override
                public void exitRoom() { }

                @Override
                public RoomHandler.LiveRoomInfo getRoomInfo() {
                    return null;
                }
            });
            assertTrue("the gift task goes on after release", panel.await(10, TimeUnit.SECONDS));
            // The anchor's pause and return still arrive after release dropped the activity.
            shadowOf(Looper.getMainLooper()).idle();
            room.onAuthorPause(ILivePlaySDK.AuthorPauseReason.LEAVE, 0);
            room.onAuthorResume();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            LiveRoomApi.getInstance().getLiveConfig().setShowGift(showGift);
        }
    }

    @Test
    public void giftListsAskedBeforeLoginAnswerAnErrorCode() {
        LoginInfo saved = LiveRoomApi.getInstance().getLoginInfo();
        LiveRoomApi.getInstance().setAccountInfo(null);
        try {
            assertEquals("-105", ServerApi.getGiftsPanel("ls-1").getCode());
            assertEquals("-105", ServerApi.getGiftsDisplay("ls-1").getCode());
        } finally {
            LiveRoomApi.getInstance().setAccountInfo(saved);
        }
    }

    /** Exposes the overlay's Surface, which release() must not free under a running draw. */
    private static final class ProbeTextureView extends LiveTextureView {
        ProbeTextureView(Context context) {
            super(context);
        }

        Surface surface() {
            return mSurface;
        }

        void use(Surface surface) {
            mSurface = surface;
        }
    }

    @Test
    public void overlayReleaseWaitsForTheRunningDraw() throws Exception {
        if (LiveRoomApi.getInstance().getContext() == null) {
            // The like drawer sizes its stars from the live-play SDK's context.
            LiveRoomApi.getInstance().init(RuntimeEnvironment.getApplication(), new Env());
        }
        final ProbeTextureView overlay = new ProbeTextureView(RuntimeEnvironment.getApplication());
        overlay.layout(0, 0, 100, 100);
        overlay.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // A drawable Surface in its place, and a drawer that holds the drawing thread mid-draw
        // while release() runs on the main thread.
        overlay.use(android.media.ImageReader.newInstance(100, 100, android.graphics.PixelFormat.RGBA_8888, 2).getSurface());
        final CountDownLatch inDraw = new CountDownLatch(1);
        final CountDownLatch released = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] valid = new boolean[1];
        Field drawers = LiveTextureView.class.getDeclaredField("handlers");
        drawers.setAccessible(true);
        ((List<LiveTextureView.ILiveTextureViewHandler>) drawers.get(overlay)).add(new LiveTextureView.ILiveTextureViewHandler() {
            public void onInit(Handler handler) { }
            public void onRelease() { }
            public boolean needDraw() { return true; }
            public void setHidden(boolean hidden) { }

            public void onDraw(Canvas canvas, Rect rect) {
                inDraw.countDown();
                try {
                    released.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                valid[0] = overlay.surface() != null && overlay.surface().isValid();
                done.countDown();
            }
        });
        overlay.onResume();
        for (int i = 0; i < 50 && inDraw.getCount() > 0; i++) {
            idle(20);
        }
        assertTrue("a frame reached the drawing thread", inDraw.await(5, TimeUnit.SECONDS));
        overlay.release();
        released.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue("the Surface stays valid until the draw on it ends", valid[0]);
    }

    /** Counts the redraws the indicator's animators ask for. */
    private static final class ProbeIndicator extends VoiceIndicatorView {
        int redraws;

        ProbeIndicator(Context context) {
            super(context);
        }

        @Override
        public void postInvalidate() {
            redraws++;
        }
    }

    @Test
    public void voiceIndicatorStoppedInItsStartDelayStaysStill() throws Exception {
        // Stopped right after its first layout, while the bars' animators wait out their delay.
        ProbeIndicator indicator = new ProbeIndicator(RuntimeEnvironment.getApplication());
        indicator.layout(0, 0, 90, 90);
        indicator.stop();
        int redraws = indicator.redraws;
        idle(1500);
        assertEquals(redraws, indicator.redraws);
    }

    @Test
    public void comboSameKeyTwiceBeforeItsIconKeepsBothSlots() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ImageLoader.BitmapCallback> loads = new ArrayList<>();
        ImageLoader loader = new ImageLoader(activity, 1 << 20) {
            @Override
            public void getBitmap(String url, boolean round, BitmapCallback callback) {
                loads.add(callback);
            }
        };
        android.widget.FrameLayout container = new android.widget.FrameLayout(activity);
        activity.setContentView(container);
        ComboHandler combos = ComboHandler.newInstance(loader, container, new ViewGroup.LayoutParams(-2, -2));
        ViewGroup rows = (ViewGroup) container.getChildAt(0);
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Two shows of one key before its icon arrives: one row, whose slot comes back when it goes.
        combos.showComboView("k", "icon", "Ann", "Rose", 1);
        combos.showComboView("k", "icon", "Ann", "Rose", 2);
        iconsArrive(loads, icon);
        assertEquals(1, rows.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, rows.getChildCount());
        loads.clear();
        combos.showComboView("a", "icon", "Ann", "Rose", 1);
        combos.showComboView("b", "icon", "Bob", "Rose", 1);
        iconsArrive(loads, icon);
        assertEquals("two rows show at once again", 2, rows.getChildCount());
        combos.onRelease();
    }

    /** The icon loads asked for so far finish, and the rows they were waiting for are shown. */
    private static void iconsArrive(List<ImageLoader.BitmapCallback> loads, Bitmap icon) throws InterruptedException {
        idle(10);
        for (ImageLoader.BitmapCallback load : new ArrayList<>(loads)) {
            load.onFinish(icon);
        }
        idle(10);
    }

    @Test
    public void dialogBackKeyDismissesOutOfTouchMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A player on a pad or keyboard: the window has left touch mode.
        activity.getWindow().getDecorView().requestFocusFromTouch();
        final List<String> dismissed = new ArrayList<>();
        new DialogView.Builder(activity).addDismiss(v -> dismissed.add("back")).show();
        shadowOf(Looper.getMainLooper()).idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("back"), dismissed);
    }
}
