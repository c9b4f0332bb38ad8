/*
 * The live-play SDK against the stand-in server: entering rooms through LivePlaySDK (HTTP
 * startPlay, the long connection's enter ack, feed pushes, pause, end, kick, token and reconnect
 * codes, exitRoom's stopPlay), the room info's counts, an HTTP error freeing its connection, the
 * codec round trip and the heartbeat's give-up rule.
 */
package com.kwai.gzone.live.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.protobuf.nano.MessageNano;
import com.ixnevio.standin.LongConnectionStandIn;
import com.ixnevio.standin.StandInServer;
import com.kuaishou.common.netty.FrameHandler;
import com.kuaishou.common.netty.MessageCodec;
import com.kuaishou.common.netty.SocketMessageCodec;
import com.kuaishou.livestream.message.nano.LiveStreamMessages;
import com.kuaishou.socket.nano.SocketMessages;
import com.kwai.gzone.live.opensdk.http.GsonHolder;
import com.kwai.gzone.live.opensdk.http.LivePlayApi;
import com.kwai.gzone.live.opensdk.http.response.LivePlayInfoResponse;
import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKAgent;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKConfig;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKListener;
import com.kwai.gzone.live.opensdk.interfaces.LivePrepareInfo;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.Location;
import com.kwai.gzone.live.opensdk.model.UserInfo;
import com.kwai.gzone.live.opensdk.model.message.CommentMessage;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;
import com.kwai.gzone.live.opensdk.model.message.QLiveMessage;
import com.velbeno.livestream.longconnection.LiveMessageListener;
import com.velbeno.livestream.longconnection.LongConnectionManager;
import com.velbeno.livestream.longconnection.exception.PlainException;
import com.velbeno.livestream.longconnection.handler.HeartbeatAckHandler;
import com.velbeno.livestream.longconnection.operation.HeartbeatTask;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.CompositeByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LivePlaySDKTest {
    /**
     * Static and read by the agent on every accessToken call, so reconnectCodesReconnect can blank
     * it for one room and then restore "token-1".
     */
    private static String token = "token-1";

    @Before
    public void setUp() {
        StandInServer.start();
        // The agent returns null for the socket address and location. HTTPS is off, so requests go
        // over plain HTTP to the single listed host.
        LivePlaySDK.get().startWithConfig((Application) RuntimeEnvironment.getApplication(), LivePlaySDKConfig.builder()
                .agent(new LivePlaySDKAgent() {
                    @Override
                    public String accessToken() {
                        // Reads the field at call time, not when the config is built.
                        return token;
                    }

                    @Override
                    public String getKwaiUserId() {
                        return "viewer-1";
                    }

                    @Override
                    public String getSocketAddr() {
                        return null;
                    }

                    @Override
                    public Location location() {
                        return null;
                    }
                })
                .deviceId("device-1")
                .hosts(Collections.singletonList("stream-test.example"))
                .httpsRequest(false)
                .build());
    }

    @Test
    public void enterRoomGetsAckAndFeedsAndExitStopsPlay() {
        Recorder room = enter("anna");
        final List<LiveStreamMessages.SCEnterRoomAck> acks = new ArrayList<>();
        room.handler.getMsgDelegate().addMessageListener(new LiveMessageListener.SimpleListener() {
            @Override
            public void onEnterRoomAckReceived(LiveStreamMessages.SCEnterRoomAck message) {
                acks.add(message);
            }
        });
        // All four arrive by different paths: the room listener for the connection, the message
        // delegate for the ack, feeds for the comment and count callbacks for watching.
        await(() -> room.events.contains("established") && !acks.isEmpty() && room.comment != null && room.watching > 0);

        assertEquals("ls-anna", room.handler.getPreparedRoomInfo().getLiveStreamId());
        assertEquals("Author anna", room.handler.getPreparedRoomInfo().getAuthorInfo().mName);
        assertEquals(400, acks.get(0).heartbeatIntervalMs);
        assertEquals("Comment 1 in the room of anna", room.comment.getContent());
        assertEquals("Ann", room.comment.getUser().mName);

        room.handler.exitRoom();
        // requested matches the liveStreamId parameter, so this confirms exitRoom sent stopPlay
        // for this very stream.
        await(() -> requested("/api/partner/live/stopPlay", "ls-anna"));
        // A reply parsed as the BaseLiveResponse interface (stopPlay, race) reads its result.
        final List<Integer> results = new ArrayList<>();
        // Calls stopPlay directly through a new LivePlayApi on the SDK's config. An error is
        // stored as -1, so the await ends either way and the assertion below tells the cases
        // apart.
        new LivePlayApi(RuntimeEnvironment.getApplication(), LivePlaySDK.get().getConfig()).stopPlay("ls-anna")
                .subscribe(reply -> results.add(reply.getResultCode()), error -> results.add(-1));
        await(() -> !results.isEmpty());
        assertEquals(1, (int) results.get(0));
    }

    @Test
    public void roomInfoCountsAndHttpErrorFreesTheConnection() {
        // The counts are JSON strings, and the getters hand them back as given.
        LivePlayInfoResponse info = GsonHolder.defaultGson.fromJson(
                "{\"display_like_count\":\"5\",\"display_watching_count\":\"9\"}", LivePlayInfoResponse.class);
        assertEquals("5", info.getLikeCount());
        assertEquals("9", info.getWatchCount());

        // A host the server doesn't know answers 404 with a body; the failed call gives its
        // connection back to the pool.
        var api = new LivePlayApi(RuntimeEnvironment.getApplication(), LivePlaySDKConfig.builder()
                .agent(LivePlaySDK.get().getConfig().agent()).deviceId("device-1")
                .hosts(Collections.singletonList("nowhere.example")).build()) {
            // httpClient is a field LivePlayApi exposes to subclasses. This reads how many
            // connections its pool holds idle.
            int idle() {
                return httpClient.connectionPool().idleConnectionCount();
            }
        };
        final List<Throwable> errors = new ArrayList<>();
        api.startPlay(LivePrepareInfo.builder().authorId("anna").build()).subscribe(reply -> { }, errors::add);
        await(() -> !errors.isEmpty());
        assertTrue(errors.get(0).getMessage().contains("404"));
        // One idle connection means the failed call's response was released back to the pool. A
        // connection still held would leave the count at 0.
        assertEquals(1, api.idle());
    }

    @Test
    public void pauseResumeAndEndReachListeners() {
        Recorder room = enter("bo-pause-end");
        await(() -> room.stops.size() == 1);
        assertTrue(room.events.indexOf("pause LEAVE") < room.events.indexOf("resume"));
        assertEquals(ILivePlaySDK.StopReason.AUTHOR_STOP, room.stops.get(0).getStopReason());
        assertEquals("The live has ended", room.stops.get(0).getLiveStreamEndReason());
        assertEquals("Author bo-pause-end", room.stops.get(0).getAuthorInfo().mName);
        room.handler.exitRoom();

        // The ended live now answers startPlay with 601, which ends the room at once.
        Recorder again = enter("bo-pause-end");
        await(() -> again.stops.size() == 1);
        assertEquals(ILivePlaySDK.StopReason.AUTHOR_STOP, again.stops.get(0).getStopReason());
        // No "established" event: the room ended before any long connection was made.
        assertFalse(again.events.contains("established"));
    }

    @Test
    public void stopCodesEndTheRoomOnce() {
        Recorder kicked = enter("cai-kick");
        Recorder banned = enter("dee-banned");
        await(() -> !kicked.stops.isEmpty() && !banned.stops.isEmpty());
        // Idling 300 ms more after both stops lets any duplicate stop arrive before the counts are
        // checked.
        idleFor(300);
        assertEquals(1, kicked.stops.size());
        assertEquals(ILivePlaySDK.StopReason.KICKED_OUT, kicked.stops.get(0).getStopReason());
        assertEquals("kicked out of the room", kicked.stops.get(0).getDescription());
        // The "dee-banned" room ends as an admin stop rather than a kick.
        assertEquals(ILivePlaySDK.StopReason.ADMIN_STOP, banned.stops.get(0).getStopReason());
        kicked.handler.exitRoom();
        banned.handler.exitRoom();
    }

    @Test
    public void reconnectCodesReconnect() {
        // "eli-mute" gets no heartbeat answers and "fay-switch" is told to switch, so each should
        // reconnect.
        Recorder mute = enter("eli-mute");
        Recorder switched = enter("fay-switch");
        // Unanswered heartbeats: CSError 1052, then a new connection entering again.
        await(() -> enters("ls-eli-mute", false) >= 1 && switched.events.contains("reconnected"));
        assertTrue(sent(SocketMessages.CSError.class) >= 1);
        // A null stream id matches any getNewProviderPlayUrl request, whichever room sent it.
        assertTrue(requested("/api/partner/live/getNewProviderPlayUrl", null));
        mute.handler.exitRoom();
        switched.handler.exitRoom();

        // An empty access token makes entering "gus" raise onAccessTokenException, which the
        // Recorder logs as "token".
        token = "";
        Recorder noToken = enter("gus");
        await(() -> noToken.events.contains("token"));
        noToken.handler.exitRoom();
        // Restored so rooms entered later in the same JVM use a valid token again.
        token = "token-1";
    }

    @Test
    public void codecRoundTripsThroughFramesOnSharedCodec() {
        // One MessageCodec instance sits in both channels' pipelines, so the round trip passes
        // only if the codec can serve two channels.
        MessageCodec shared = new MessageCodec();
        // FrameHandler comes before the codec, so inbound bytes are reassembled into whole frames
        // before decoding.
        EmbeddedChannel client = new EmbeddedChannel(new FrameHandler(), shared);
        EmbeddedChannel server = new EmbeddedChannel(new FrameHandler(), shared);
        LiveStreamMessages.SCFeedPush push = new LiveStreamMessages.SCFeedPush();
        push.watchingCount = 123;
        push.displayLikeCount = "1.2w";
        LiveStreamMessages.GiftFeed gift = new LiveStreamMessages.GiftFeed();
        gift.user = new LiveStreamMessages.SimpleUserInfo();
        gift.user.userName = "Bo";
        gift.giftId = 7;
        gift.comboCount = 3;
        // The same gift appears twice, which gives the two feeds counted at the end.
        push.giftFeeds = new LiveStreamMessages.GiftFeed[]{gift, gift};

        assertTrue(server.writeOutbound(SocketMessageCodec.toSocketMessage(push)));
        CompositeByteBuf frame = Unpooled.compositeBuffer();
        // The encoder may write more than one buffer per message. Joining them all into one
        // composite gives a single frame to split by hand.
        for (ByteBuf part; (part = server.readOutbound()) != null; ) {
            frame.addComponent(true, part);
        }
        // Delivered in two pieces, as TCP may.
        client.writeInbound(frame.readRetainedSlice(5));
        client.writeInbound(frame);
        // A single read after both pieces were written returns one whole message, so the framer
        // joined the 5-byte head with the rest.
        SocketMessages.SocketMessage received = client.readInbound();
        MessageNano decoded = SocketMessageCodec.fromSocketMessage(received);

        assertEquals(SocketMessages.PayloadType.SC_FEED_PUSH, received.payloadType);
        assertTrue(MessageNano.messageNanoEquals(push, decoded));
        // Each gift feed becomes one live-stream message: 2 gifts give 2.
        QLiveDataBundle bundle = QLiveDataBundle.fromProtoMessage((LiveStreamMessages.SCFeedPush) decoded);
        assertEquals(2, bundle.getLiveStreamFeeds().size());
    }

    @Test
    public void heartbeatGivesUpAfterThreeMissesAndStopsAfterEndCodes() {
        LongConnectionManager manager = new LongConnectionManager();
        // Both heartbeat listeners below record into lists so each run's effect can be counted.
        manager.configure(0, 0, 60000);
        final List<Exception> errors = new ArrayList<>();
        final List<Long> sent = new ArrayList<>();
        manager.setErrorListener(errors::add);
        manager.setHeartbeatSendListener(sent::add);
        HeartbeatAckHandler acks = new HeartbeatAckHandler();
        // The task sends through the manager and consults the ack handler for its count of
        // unanswered heartbeats.
        HeartbeatTask task = new HeartbeatTask(manager, acks);

        // Trace: two sends, then an ack resets the count, then three more sends make 5 in total
        // with no error. The sixth run, the fourth since the ack, sends nothing and reports one
        // PlainException instead.
        task.run();
        task.run();
        acks.onMessage(null, new SocketMessages.SCHeartbeatAck());
        for (int i = 0; i < 3; i++) {
            task.run();
        }
        // Zero milliseconds still gives one idle pass, letting anything posted to the main looper
        // run before counting.
        idleFor(0);
        assertEquals(5, sent.size());
        assertTrue(errors.isEmpty());
        task.run();
        idleFor(0);
        assertEquals(5, sent.size());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof PlainException);

        // With last error code 601 and the retry count reset to 0, a run still sends nothing, so
        // that code stops heartbeats regardless of the count.
        manager.setLastErrorCode(601);
        acks.setRetryCount(0);
        task.run();
        assertEquals(5, sent.size());
        manager.shutdown();
    }

    /** A room entered through LivePlaySDK, recording what its listener hears. */
    private static final class Recorder implements LivePlaySDKListener {
        /**
         * Synchronized because callbacks may add from other threads while await reads with
         * contains.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final List<RoomHandler.LiveRoomEndInfo> stops = new ArrayList<>();
        /**
         * Set by enter and used by tests to reach room info, the message delegate and exitRoom.
         */
        RoomHandler handler;
        /**
         * Only the first comment seen is kept, which is why the test expects "Comment 1".
         */
        QLiveMessage comment;
        /**
         * Holds the latest count. The first test waits for it to turn positive.
         */
        long watching;

        @Override public void onPreConnectStart() { }
        @Override public void onPreConnectSuccess(RoomHandler.LiveRoomInfo roomInfo) { events.add("preconnected"); }
        @Override public void onPreConnectError(Throwable e) { events.add("preconnect error " + e); }
        /**
         * The reconnect test waits for this tag after blanking the token.
         */
        @Override public void onAccessTokenException() { events.add("token"); }
        @Override public void onConnectionStart() { }
        @Override public void onConnectionEstablished() { events.add("established"); }
        @Override public void onConnectionInterrupt() { events.add("interrupt"); }
        @Override public void onConnectException(Throwable e) { events.add("connect error " + e); }
        @Override public void onReconnectionRequestStart() { }
        @Override public void onReconnectRequestSuccess(RoomHandler.LiveRoomInfo roomInfo) { events.add("reconnected"); }
        @Override public void onReconnectRequestError(Throwable throwable, boolean shouldInterrupt) { events.add("reconnect error"); }
        @Override public void onLiveStop(RoomHandler.LiveRoomEndInfo roomEndInfo) { stops.add(roomEndInfo); }
        @Override public void onAuthorPause(ILivePlaySDK.AuthorPauseReason reason, long liveStopTime) { events.add("pause " + reason); }
        @Override public void onAuthorResume() { events.add("resume"); }
        @Override public void onWatchingCountChanged(long watchingCount) { watching = watchingCount; }
        @Override public void onLikeCountChanged(long onlineLikeCount, String displayLikeCount) { }
        @Override public void onTopUserChanged(List<UserInfo> topUsers) { }
        @Override public void onAssistantStatusChange(UserInfo assistant, ILivePlaySDK.AssistantType assistantType) { }

        @Override
        public void onFeedReceived(QLiveDataBundle dataBundle) {
            for (QLiveMessage message : dataBundle.getLiveStreamFeeds()) {
                // Later bundles never replace the first comment, and feeds of other kinds are
                // skipped.
                if (comment == null && message instanceof CommentMessage) {
                    comment = message;
                }
            }
        }
    }

    /**
     * The listener is added before enterRoom, so callbacks from the very start of entering are
     * recorded.
     */
    private static Recorder enter(String author) {
        Recorder recorder = new Recorder();
        recorder.handler = LivePlaySDK.get().prepareRoom(null, LivePrepareInfo.builder().authorId(author).build());
        recorder.handler.addListener("test", recorder);
        recorder.handler.enterRoom();
        return recorder;
    }

    /**
     * A null id matches any request to the path. Otherwise the request's liveStreamId parameter
     * must equal it. The scan holds the log's lock because server threads append to it.
     */
    private static boolean requested(String path, String liveStreamId) {
        synchronized (StandInServer.REQUESTS) {
            for (StandInServer.Request request : StandInServer.REQUESTS) {
                if (request.path.equals(path) && (liveStreamId == null || liveStreamId.equals(request.param("liveStreamId")))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int enters(String liveStreamId, boolean first) {
        int count = 0;
        synchronized (LongConnectionStandIn.RECEIVED) {
            for (MessageNano message : LongConnectionStandIn.RECEIVED) {
                if (message instanceof LiveStreamMessages.CSEnterRoom
                        && ((LiveStreamMessages.CSEnterRoom) message).liveStreamId.equals(liveStreamId)
                        && ((LiveStreamMessages.CSEnterRoom) message).firstEnterRoom == first) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts every received message of the given type, whatever its stream.
     */
    private static int sent(Class<?> type) {
        int count = 0;
        synchronized (LongConnectionStandIn.RECEIVED) {
            for (MessageNano message : LongConnectionStandIn.RECEIVED) {
                count += type.isInstance(message) ? 1 : 0;
            }
        }
        return count;
    }

    /** Runs the main looper while background work goes on, until condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) {
        // The condition is checked before any idling, so one already true returns at once. Past 10
        // s with it still false, the assert fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(20);
        }
    }

    /**
     * Waits in real time, not on the looper's clock. idleFor(0) makes one idle pass with a zero
     * sleep, and idleFor(300) makes about 15 passes of 20 ms.
     */
    private static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(Math.min(20, millis));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
