package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnevio.standin.StandInServer;
import com.kwai.chat.sdk.client.SendAvailableStateChangeListener;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.voip.VoipClient;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Voice rooms as the game drives them: KuaishouVoipRoom → VoipClient → KSRtcKitManager → Arya stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KuaishouVoipRoomTest {
    // Base64 of {"im_app_id": 2301, "sid": "kuaishou.voip.game", "ssecurity": "c2VjdXJpdHk=", "service_token": "tok-user42"}
    private static final String TOKEN = "eyJpbV9hcHBfaWQiOiAyMzAxLCAic2lkIjogImt1YWlzaG91LnZvaXAuZ2FtZSIsICJzc2VjdXJpdHkiOiAiYzJWamRYSnBkSGs9IiwgInNlcnZpY2VfdG9rZW4iOiAidG9rLXVzZXI0MiJ9";
    /**
     * Collects output since the last assertMessages, while the tee below keeps writing to the real
     * console too.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void captureMessages() {
        console = System.out;
        final PrintStream tee = new PrintStream(out, true);
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Each byte goes to both streams, so the test log still shows the output while it
                // is captured.
                console.write(b);
                tee.write(b);
            }
        }, true));
    }

    @After
    public void restore() {
        System.setOut(console);
        // Clearing the source keeps the tone from carrying over into another test.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void joinAnswersTheQueriesFromTheMicrophoneAndExits() throws Exception {
        // The microphone hears a 400 Hz tone at a tenth of full scale: -23 dBFS, level 62.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // The sample rate is 16000 and the amplitude is 3276.8, which is 0.1 of 32768;
                    // because i counts from 0 on every read, each read starts the tone again at
                    // phase 0.
                    buffer[offset + i] = (short) Math.round(3276.8 * Math.sin(2 * Math.PI * 400 * i / 16000.0));
                }
                // Returning size reports a full buffer every time, so the reader never sees a
                // short read.
                return size;
            }
        });
        PermissionRemindManager.getInstance().agreePrivacy();
        CommonConfigManager.setTestEnv(true);
        AllInSDKClient.login(null);
        // Polls for up to 5 s until login yields a game id, which the reports are checked against
        // at the end.
        for (int waited = 0; waited < 5000 && AllInSDKClient.getGameId() == null; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A copy-on-write list, because the callback adds to it while the test thread may be
        // reading it.
        final List<Boolean> linkStates = new CopyOnWriteArrayList<>();
        VoipClient.getInstance().connect("user42", TOKEN, null, new SendAvailableStateChangeListener() {
            @Override
            public void onSendAvailableStateChanged(boolean isSendAvailable) {
                linkStates.add(isSendAvailable);
            }
        });
        KuaishouVoipRoom room = KuaishouVoipRoom.getInstance();

        room.joinVoipRoom("7001", true, true);
        waitFor("joinVoipRoomSucc ");
        waitFor("speakerChange true");
        // The link, set up once privacy was agreed, logged in with the token (connect may also
        // repeat the state when the login was already through).
        assertTrue(linkStates.toString(), linkStates.contains(true) && !linkStates.contains(false));
        room.getMicVolume("user42");
        room.isActiveSpeaker("user42");
        room.getActiveSpeaker();
        // The three queries answer with messages, so their replies are expected in call order
        // after the two join messages.
        assertMessages("joinVoipRoomSucc ", "speakerChange true", "mic_volume 62", "is_activespeaker true", "active_speaker [\"user42\"]");

        // A closed mic is silence to the room: nobody speaks any more.
        room.closeMic();
        // assertMessages emptied the buffer, so this waits for a new speakerChange line that
        // follows closing the mic.
        waitFor("speakerChange true");
        room.getMicVolume("user42");
        room.getActiveSpeaker();
        assertMessages("speakerChange true", "mic_volume 0", "active_speaker []");

        room.exitVoipRoom();
        room.isActiveSpeaker("user42");
        // After the exit, the user is no longer reported as an active speaker.
        assertMessages("exitRoom true", "is_activespeaker false");
        // Both reports name the signed-in game account.
        assertEquals(AllInSDKClient.getGameId(), reported("allin_sdk_voip_enter").getString("game_account_id"));
        assertEquals(AllInSDKClient.getGameId(), reported("allin_sdk_voip_exit").getString("game_account_id"));
    }

    /** The values of the last report of the event that reached the report server, within 5 s. */
    private static JSONObject reported(String event) throws Exception {
        for (int waited = 0; waited < 5000; waited += 50) {
            // Reads under the list's lock, since the server thread appends to it, and parses the
            // body of each request sent to SDKReport.PATH to compare its event field.
            synchronized (StandInServer.REQUESTS) {
                for (StandInServer.Request r : StandInServer.REQUESTS) {
                    if (r.path.equals(SDKReport.PATH) && new JSONObject(r.text()).getString("event").equals(event)) {
                        return new JSONObject(r.text()).getJSONObject("params");
                    }
                }
            }
            Thread.sleep(50);
        }
        // Reaching this point fails the test with the event's name.
        throw new AssertionError("no report " + event);
    }

    @Test
    public void joinFailsWithoutRoomIdOrImToken() throws Exception {
        // No token given yet: 8002.
        DataUtil.setIMAppId(0);
        // With the room id present, the missing IM app id is what produces the token failure.
        KuaishouVoipRoom.getInstance().joinVoipRoom("7001", true, true);
        // No room id: 8001, whatever else holds.
        KuaishouVoipRoom.getInstance().joinVoipRoom("", true, true);
        // Both replies are expected after only idling the looper, with no real-time wait; the
        // double spaces are part of the expected text.
        assertMessages("joinVoipRoomFailed  you have no set  game im token", "joinVoipRoomFailed param error");
    }

    private String messages() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Asserts the messages the game got since the last check, in order. */
    private void assertMessages(String... expected) {
        // Idles first, so that replies posted to the main looper are printed before the buffer is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder want = new StringBuilder();
        for (String e : expected) {
            want.append("UnitySendMessage GameCenter ").append(e).append('\n');
        }
        StringBuilder got = new StringBuilder();
        for (String line : messages().split("\n")) {
            // Only lines that start with UnitySendMessage count; other console output in the
            // buffer is ignored.
            if (line.startsWith("UnitySendMessage ")) {
                got.append(line).append('\n');
            }
        }
        assertEquals(want.toString(), got.toString());
        // Reset so that the next check sees only newer messages.
        out.reset();
    }

    /** Lets the engine run (real time and the looper clock) until the game got the message. */
    private void waitFor(String message) throws InterruptedException {
        // Up to 100 rounds of 50 ms; idleFor moves the looper clock forward along with real time,
        // so that delayed tasks come due.
        for (int waited = 0; waited < 5000 && !messages().contains("UnitySendMessage GameCenter " + message + "\n"); waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A timeout fails with the whole captured output in the message.
        assertTrue("no " + message + " in " + messages(), messages().contains("UnitySendMessage GameCenter " + message + "\n"));
    }
}
