package com.ixnevio.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ixnevio.standin.ShareTargets;
import com.ixnevio.standin.StandInServer;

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
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The game's shares through KuaishouShare: an image URL to a channel app and a local file to the
 * maker's app, answered by the stand-in apps (ShareTargets) and heard as UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KuaishouShareTest {

    /**
     * Holds everything printed during a test; heard() searches it, and a test may reset() it so
     * that only later messages count.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream console;
    private BaseMainActivity activity;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        console = System.out;
        System.setOut(new PrintStream(printed, true));
        activity = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        // REQUESTS is static and shared by all tests, so it is emptied here; the assertions index
        // it from 0 and expect only this test's shares in it.
        ShareTargets.REQUESTS.clear();
    }

    @After
    public void tearDown() {
        System.setOut(console);
    }

    private boolean heard(String method, String message) {
        // Matches a whole line, because the message must be followed by the line separator, so a
        // longer message that merely starts with the expected one doesn't count. With an empty
        // message, the line ends right after the method name and a space.
        return printed.toString().contains("UnitySendMessage GameCenter " + method + " " + message + System.lineSeparator());
    }

    /** The share's loading dialog (activity_loading) while it shows, else null. */
    private static Dialog loadingDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Picks the dialog by the progress view from the share SDK's layout, skipping other
            // dialogs and any that have already been dismissed.
            if (d.isShowing() && d.findViewById(com.kwai.opensdk.share.R.id.progress) != null) {
                return d;
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up quietly after 10 s; callers assert the condition again afterwards, so a timeout
        // fails with the printed output as the message.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // Sleeping lets other threads work, and idling then runs whatever they posted to the
            // main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anImageUrlIsSharedToTheChannelApp() throws Exception {
        KuaishouShare.getInstance().urlShare("http://img.share.test/share/32x32.png", "WEI_XIN_SESSION");
        waitFor(() -> heard("ksShareSuccess", ""));

        assertTrue(printed.toString(), heard("ksShareSuccess", ""));
        Intent request = ShareTargets.REQUESTS.get(0);
        assertEquals("com.tencent.mm", request.getPackage());
        // The channel name passed as a string must arrive as the matching int constant in the
        // share_channel extra.
        assertEquals(KuaishouShare.WEI_XIN_SESSION, request.getIntExtra("share_channel", -1));
    }

    @Test
    public void weiBoSharesToWeiboAndAnUnknownNameFallsBackToTheMakersApp() throws Exception {
        KuaishouShare.getInstance().urlShare("http://img.share.test/share/32x32.png", "WEI_BO");
        waitFor(() -> heard("ksShareSuccess", ""));
        assertTrue(printed.toString(), heard("ksShareSuccess", ""));
        // Cleared so that the second wait can't be satisfied by the first share's success line.
        printed.reset();
        KuaishouShare.getInstance().urlShare("http://img.share.test/share/32x32.png", "WEIBO");
        waitFor(() -> heard("ksShareSuccess", ""));

        assertTrue(printed.toString(), heard("ksShareSuccess", ""));
        assertEquals("com.sina.weibo", ShareTargets.REQUESTS.get(0).getPackage());
        assertEquals(KuaishouShare.WEI_BO, ShareTargets.REQUESTS.get(0).getIntExtra("share_channel", -1));
        // The unrecognised name "WEIBO" is sent to a different package and with the DEFAULT
        // channel, and it still reports success.
        assertEquals("com.smile.gifmaker", ShareTargets.REQUESTS.get(1).getPackage());
        assertEquals(KuaishouShare.DEFAULT, ShareTargets.REQUESTS.get(1).getIntExtra("share_channel", -1));
    }

    @Test
    public void anImageUrlThatCannotBeFetchedFailsWithTheReason() throws Exception {
        KuaishouShare.getInstance().urlShare("http://img.share.test/share/none.png", "QQ");
        waitFor(() -> heard("ksShareFailed", "分享失败"));

        assertTrue(printed.toString(), heard("ksShareFailed", "分享失败"));
        // The failed fetch ends the share before any target app is asked.
        assertTrue(ShareTargets.REQUESTS.isEmpty());
    }

    @Test
    public void cancellingTheLoadingDialogCancelsTheShare() throws Exception {
        // The stand-in app is kept busy (its request list locked) while the user cancels.
        synchronized (ShareTargets.REQUESTS) {
            KuaishouShare.getInstance().urlShare("http://img.share.test/share/16x16.png", "QQ_ZONE");
            waitFor(() -> loadingDialog() != null);
            loadingDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> !ShareTargets.REQUESTS.isEmpty());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(printed.toString(), heard("ksShareFailed", "分享取消"));
        assertFalse(printed.toString(), heard("ksShareSuccess", ""));
    }

    @Test
    public void aLocalFileIsHandedToTheMakersAppWithItsLinkAndTitle() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Files.copy(new File("examples/share.png").toPath(), image.toPath());
        // A static value read by the share, which comes back as the game_user_id extra.
        Basic.mGameUserId = "game-user-1";

        KuaishouShare.getInstance().localShare(image.getPath(), "Title", "Name", "http://game.share.test/p", activity);
        waitFor(() -> !ShareTargets.REQUESTS.isEmpty());

        Intent request = ShareTargets.REQUESTS.get(0);
        assertEquals("com.smile.gifmaker", request.getPackage());
        assertEquals("game-user-1", request.getStringExtra("game_user_id"));
        assertEquals("http://game.share.test/p", request.getStringExtra("share_url"));
        assertEquals("Title", request.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Name", request.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = request.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is handed over through a content URI, and reading that URI through the
        // activity's resolver must give the same bytes as the file.
        assertEquals("content", uri.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void anUnreadableLocalFileIsNotShared() throws Exception {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");

        KuaishouShare.getInstance().localShare(missing.getPath(), "Title", "Name", "http://game.share.test/p", activity);
        // Nothing signals a share that never starts, so the test waits a fixed time and then
        // checks that neither a request nor a loading dialog appeared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShareTargets.REQUESTS.isEmpty());
        assertNull(loadingDialog());
    }
}
