/*
 * Stand-in for the live servers' long connection: a TCP server on 127.0.0.1 speaking the
 * project's own protocol (FrameHandler, MessageCodec, SocketMessageCodec). A client's
 * CSEnterRoom is checked (token, stream id, attach) and acked; each CSHeartbeat is acked and moves
 * the room one step on, so the room runs at the heartbeat pace the ack sets. The room is scripted
 * from its stream id ("ls-" + author id): every step pushes feeds and counts computed from the
 * author and the step (a gift feed sends one of the first three gifts that WatchRoutes' panel
 * offers for the live), and the author id picks the events. An all-digit id n: n % 4 == 1 or 2,
 * the author pauses at step 2 and resumes at step 4; n % 4 == 2 or 3, the live ends at step 8
 * (SCError 601); n % 4 == 3, a viewer (Ann) becomes super admin at step 1. Words in any other id:
 * "pause", "end" and "admin" as above (with "net", the pause is for bad network), "kick"
 * (SCError 607 at step 2), "switch" (SCInfo 6111 at step 2), "mute" (heartbeats are never acked).
 */
package com.ixnevio.standin;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.common.netty.FrameHandler;
import com.kuaishou.common.netty.MessageCodec;
import com.kuaishou.common.netty.SocketMessageCodec;
import com.kuaishou.livestream.message.nano.LiveStreamMessages;
import com.kuaishou.socket.nano.SocketMessages;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LongConnectionStandIn {
    static final long HEARTBEAT_INTERVAL_MS = 400;
    private static final String[] VIEWERS = {"Ann", "Bo", "Chen", "Dita"};

    /** What each room has pushed so far, by stream id, for the end summary. */
    static final Map<String, RoomStats> ROOMS = new ConcurrentHashMap<>();
    /** Every message clients sent, oldest first, for the tests to look at. */
    public static final List<MessageNano> RECEIVED = java.util.Collections.synchronizedList(new ArrayList<>());

    private static int port;

    private LongConnectionStandIn() {
    }

    /** Starts the server once; returns its port. */
    public static synchronized int start() {
        if (port == 0) {
            NioEventLoopGroup group = new NioEventLoopGroup(1, new DefaultThreadFactory("standin-long-connection", true));
            final MessageCodec codec = new MessageCodec();
            ServerBootstrap bootstrap = new ServerBootstrap()
                    .group(group)
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(new FrameHandler(), codec, new Session());
                        }
                    });
            port = ((InetSocketAddress) bootstrap.bind("127.0.0.1", 0).syncUninterruptibly().channel().localAddress()).getPort();
        }
        return port;
    }

    /** The stream id of an author's live. */
    static String streamIdOf(String authorId) {
        return "ls-" + authorId;
    }

    static RoomStats stats(String liveStreamId) {
        return ROOMS.computeIfAbsent(liveStreamId, id -> new RoomStats());
    }

    static final class RoomStats {
        final long startedAt = System.currentTimeMillis();
        volatile long maxWatching;
        volatile long likes;
        volatile boolean ended;
    }

    /** One client connection: its room and how far the room has run. */
    private static final class Session extends SimpleChannelInboundHandler<SocketMessages.SocketMessage> {
        private String liveStreamId;
        private String author;
        private boolean pauses;
        private boolean ends;
        private boolean admin;
        private int step;
        private boolean over;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, SocketMessages.SocketMessage frame) {
            MessageNano message = SocketMessageCodec.fromSocketMessage(frame);
            RECEIVED.add(message);
            if (message instanceof LiveStreamMessages.CSEnterRoom) {
                enter(ctx, (LiveStreamMessages.CSEnterRoom) message);
            } else if (message instanceof SocketMessages.CSHeartbeat && liveStreamId != null) {
                if (author.contains("mute")) {
                    return;
                }
                SocketMessages.SCHeartbeatAck ack = new SocketMessages.SCHeartbeatAck();
                ack.timestamp = System.currentTimeMillis();
                ack.clientTimestamp = ((SocketMessages.CSHeartbeat) message).timestamp;
                send(ctx, ack);
                step(ctx, ++step);
            }
        }

        private void enter(ChannelHandlerContext ctx, LiveStreamMessages.CSEnterRoom enter) {
            if (enter.token.isEmpty()) {
                send(ctx, error(60, 0, "invalid token"));
                return;
            }
            if (!enter.liveStreamId.startsWith("ls-") || !enter.attach.equals(LivePlayRoutes.attachOf(enter.liveStreamId))) {
                send(ctx, error(602, 0, "no such live: " + enter.liveStreamId));
                return;
            }
            liveStreamId = enter.liveStreamId;
            author = liveStreamId.substring(3);
            int plan = author.matches("\\d{1,9}") ? Integer.parseInt(author) % 4 : -1;
            pauses = plan == 1 || plan == 2 || author.contains("pause");
            ends = plan == 2 || plan == 3 || author.contains("end");
            admin = plan == 3 || author.contains("admin");
            RoomStats stats = stats(liveStreamId);
            if (stats.ended) {
                send(ctx, error(601, 0, "live ended"));
                return;
            }
            LiveStreamMessages.SCEnterRoomAck ack = new LiveStreamMessages.SCEnterRoomAck();
            ack.minReconnectMs = 300;
            ack.maxReconnectMs = 900;
            ack.heartbeatIntervalMs = HEARTBEAT_INTERVAL_MS;
            send(ctx, ack);
            // A re-entry carries on where the room is, a first entry starts it.
            step = enter.firstEnterRoom ? 0 : Math.max(step, 1);
            step(ctx, step);
        }

        private void step(ChannelHandlerContext ctx, int k) {
            if (over) {
                return;
            }
            RoomStats stats = stats(liveStreamId);
            int seed = Math.abs(author.hashCode() % 50);
            long watching = 100 + seed + 7L * k;
            stats.maxWatching = Math.max(stats.maxWatching, watching);
            stats.likes += 5;
            long now = System.currentTimeMillis();

            LiveStreamMessages.SCFeedPush push = new LiveStreamMessages.SCFeedPush();
            push.watchingCount = watching;
            push.likeCount = stats.likes;
            push.displayLikeCount = stats.likes >= 10000 ? (stats.likes / 1000) / 10.0 + "w" : String.valueOf(stats.likes);
            push.pendingLikeCount = 4;
            LiveStreamMessages.CommentFeed comment = new LiveStreamMessages.CommentFeed();
            comment.id = liveStreamId + "-c" + k;
            comment.user = viewer(k);
            comment.content = "Comment " + (k + 1) + " in the room of " + author;
            comment.time = now;
            push.commentFeeds = new LiveStreamMessages.CommentFeed[]{comment};
            LiveStreamMessages.LikeFeed like = new LiveStreamMessages.LikeFeed();
            like.id = liveStreamId + "-l" + k;
            like.user = viewer(k + 1);
            like.time = now;
            push.likeFeeds = new LiveStreamMessages.LikeFeed[]{like};
            if (k % 3 == 2) {
                LiveStreamMessages.GiftFeed gift = new LiveStreamMessages.GiftFeed();
                gift.id = liveStreamId + "-g" + k;
                gift.user = viewer(k + 2);
                gift.time = now;
                gift.giftId = WatchRoutes.giftId(liveStreamId, (k / 3) % 3);
                gift.mergeKey = gift.user.userId + "-" + gift.giftId;
                gift.count = 1;
                gift.comboCount = k / 3 + 1;
                push.giftFeeds = new LiveStreamMessages.GiftFeed[]{gift};
            }
            if (k % 4 == 3) {
                LiveStreamMessages.ComboCommentFeed combo = new LiveStreamMessages.ComboCommentFeed();
                combo.id = liveStreamId + "-cc" + k;
                combo.content = "666";
                combo.comboCount = k;
                push.comboCommentFeed = new LiveStreamMessages.ComboCommentFeed[]{combo};
            }
            send(ctx, push);

            if (k == 1) {
                LiveStreamMessages.SCLiveWatchingList list = new LiveStreamMessages.SCLiveWatchingList();
                list.watchingCount = watching;
                list.watchingUser = new LiveStreamMessages.WatchingListUserInfo[VIEWERS.length];
                for (int i = 0; i < VIEWERS.length; i++) {
                    list.watchingUser[i] = new LiveStreamMessages.WatchingListUserInfo();
                    list.watchingUser[i].user = viewer(i);
                }
                send(ctx, list);
                if (admin) {
                    LiveStreamMessages.SCAssistantStatus status = new LiveStreamMessages.SCAssistantStatus();
                    status.user = viewer(0);
                    status.isAdmin = true;
                    status.liveAssistantType = 1;
                    send(ctx, status);
                }
            }
            if (pauses && k == 2) {
                LiveStreamMessages.SCAuthorPause pause = new LiveStreamMessages.SCAuthorPause();
                pause.time = now;
                pause.pauseType = author.contains("net") ? 1 : 0;
                send(ctx, pause);
            } else if (pauses && k == 4) {
                LiveStreamMessages.SCAuthorResume resume = new LiveStreamMessages.SCAuthorResume();
                resume.time = now;
                send(ctx, resume);
            }
            if (author.contains("switch") && k == 2) {
                SocketMessages.SCInfo info = new SocketMessages.SCInfo();
                info.code = 6111;
                info.msg = "provider switched";
                send(ctx, info);
            }
            if (author.contains("kick") && k == 2) {
                over = true;
                send(ctx, error(607, 0, "kicked out of the room"));
            } else if (ends && k == 8) {
                over = true;
                stats.ended = true;
                send(ctx, error(601, 0, "live ended"));
            }
        }

        private static LiveStreamMessages.SimpleUserInfo viewer(int k) {
            String name = VIEWERS[k % VIEWERS.length];
            LiveStreamMessages.SimpleUserInfo user = new LiveStreamMessages.SimpleUserInfo();
            user.userId = "u-" + name.toLowerCase();
            user.kwaiId = "k-" + name.toLowerCase();
            user.userName = name;
            user.headUrl = "http://stream-test.example/avatar/" + user.userId + ".png";
            return user;
        }

        private static SocketMessages.SCError error(int code, int subCode, String msg) {
            SocketMessages.SCError error = new SocketMessages.SCError();
            error.code = code;
            error.subCode = subCode;
            error.msg = msg;
            return error;
        }

        private static void send(ChannelHandlerContext ctx, MessageNano message) {
            ctx.writeAndFlush(SocketMessageCodec.toSocketMessage(message));
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
