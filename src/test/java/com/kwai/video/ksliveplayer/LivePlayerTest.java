/*
 * The live player kit over the native-player stand-in and the stand-in CDN: a CDN URL list falls
 * back past URLs that can't be opened to one that plays, and reads the stream's side-channel info;
 * when the last URL fails the app gets -500000; a player that never prepares is failed by the
 * state machine's prepare timeout; the room's player adapter releases its player for a new stream.
 */
package com.kwai.video.ksliveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnevio.standin.StandInServer;
import com.kwai.sdk.liveroom.player.IVideoProxyPlayerListener;
import com.kwai.sdk.liveroom.player.KsLivePlayerAdapter;
import com.kwai.video.ksliveplayer.impl.PlayerStateMachine;
import com.kwai.video.player.IKwaiMediaPlayer;
import com.kwai.video.player.IMediaPlayer;
import com.kwai.video.player.kwai_player.KwaiPlayerLiveBuilder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LivePlayerTest {
    /**
     * Every listener appends here as text. JUnit makes a new instance for each test, so each test
     * starts with an empty log and asserts on its exact contents and order.
     */
    private final List<String> log = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Runs once before any test, so every test in the class shares one server.
        StandInServer.start();
    }

    private KSLivePlayer build(List<String> urls) {
        // The URL list is copied, so the caller's list, possibly fixed-size from Arrays.asList, is
        // never handed to the builder itself.
        KSLivePlayer player = new KSLivePlayerBuilder(RuntimeEnvironment.getApplication())
                .setMultiPlayUrls(new ArrayList<>(urls)).build();
        player.setOnPreparedListener(() -> log.add("prepared"));
        player.setOnEventListener((what, extra) -> log.add("event " + what + " " + extra));
        player.setOnErrorListener((what, extra) -> log.add("error " + what + " " + extra));
        player.setOnVideoSizeChangedListener((w, h) -> log.add("size " + w + "x" + h));
        return player;
    }

    /**
     * Polls the condition up to 250 times with 20 ms sleeps, about five seconds, running posted
     * main-looper work between polls. On timeout it returns quietly, and the following assertion
     * then reports the log instead.
     */
    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void cdnListFallsBackToTheUrlThatPlays() throws Exception {
        KSLivePlayer player = build(Arrays.asList("rtmp://cdn-x.test/live/room7", "",
                "http://cdn-a.test/live/gone", "http://cdn-b.test/live/room7.flv?w=640&h=360"));
        player.prepareAsync();
        await(() -> log.contains("event 100 0"));

        // Two 105 events come before the size report, then prepared and the playback events. An
        // extra, missing or reordered entry fails the whole list comparison.
        assertEquals(Arrays.asList("event 105 1", "event 105 1", "size 640x360", "prepared",
                "event 106 0", "event 102 0", "event 100 0", "event 101 0", "event 103 0"), log);
        assertTrue(player.isPlaying());
        // 640 is the w parameter of the URL that plays.
        assertEquals(640, player.getVideoWidth());

        // Stream side-channel info, as the native player hands it over: the area is kept when
        // an info has none.
        Field field = player.getClass().getDeclaredField("interactiveListener");
        // The private field is read by name, so renaming interactiveListener in KSLivePlayer
        // breaks this test.
        field.setAccessible(true);
        IKwaiMediaPlayer.OnLiveInterActiveListener info = (IKwaiMediaPlayer.OnLiveInterActiveListener) field.get(player);
        info.onTsptInfo("{\"liveType\":1,\"varea\":{\"x\":0,\"y\":0,\"w\":500,\"h\":1000}}".getBytes(), 0);
        info.onTsptInfo("{\"liveType\":1}".getBytes(), 0);
        // Checked only after the second info, so the value must survive an info without varea.
        assertEquals(320, player.getEffectiveAreaWidth());
        player.release();
    }

    @Test
    public void adapterReleasesItsPlayerWhenGivenANewStream() throws Exception {
        KsLivePlayerAdapter adapter = new KsLivePlayerAdapter(RuntimeEnvironment.getApplication());
        adapter.setVideoPlayerListener((what, data) -> log.add(what + " " + data));
        adapter.setDataSource("http://cdn-b.test/live/room7.flv?w=320&h=180");
        // The second source arrives straight after the first, so only room8's 640x360 size and one
        // prepared event may reach the listener.
        adapter.setDataSource("http://cdn-b.test/live/room8.flv?w=640&h=360");
        await(() -> log.contains(IVideoProxyPlayerListener.WHAT_ON_PREPARED + " "));
        // About one more second of idling after prepared, so late callbacks from the first
        // stream's player would show up in the log.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(Arrays.asList(IVideoProxyPlayerListener.WHAT_ON_VIDEO_SIZE_CHANGE + " {\"width\":640,\"height\":360}",
                IVideoProxyPlayerListener.WHAT_ON_PREPARED + " "), log);
        adapter.release();
    }

    @Test
    public void lastUrlFailingReportsTheErrorToTheApp() throws Exception {
        // One dead URL and nothing to fall back to.
        KSLivePlayer player = build(Arrays.asList("http://cdn-a.test/live/gone"));
        player.prepareAsync();
        await(() -> !log.isEmpty());

        // The error is the only entry: no 105 event and no prepared.
        assertEquals(Arrays.asList("error -500000 1"), log);
        assertFalse(player.isPlaying());
    }

    @Test
    public void stateMachineFailsAPlayerThatNeverPrepares() {
        PlayerStateMachine machine = new PlayerStateMachine(new KwaiPlayerLiveBuilder(RuntimeEnvironment.getApplication()).build());
        machine.setAdaptiveConfig(null);
        machine.setPlayerStateListener((code, type) -> log.add("error " + code + " " + type));
        machine.start();
        // Nine seconds of looper time pass with no error, then two more bring the prepare timeout,
        // so it fires after 9 s and by 11 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(log.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("error " + IMediaPlayer.MEDIA_ERROR_UNKNOWN + " " + IMediaPlayer.MEDIA_ERROR_TIMED_OUT), log);

        // A new player marked prepared and then stopped: the critical error and 20 s of looper
        // time that follow add nothing, so the log keeps only the timeout entry.
        machine.setPlayer(new KwaiPlayerLiveBuilder(RuntimeEnvironment.getApplication()).build());
        machine.setPrepared(true);
        machine.stop();
        machine.onCriticalError(1, IMediaPlayer.MEDIA_ERROR_IO);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(1, log.size());
    }
}
