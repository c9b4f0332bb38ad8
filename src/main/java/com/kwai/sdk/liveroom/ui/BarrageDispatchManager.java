/*
 * Routes batches of live-room messages to registered listeners, and relays pending like counts to
 * a second, separate listener set. Both sets are static and every method synchronizes on the
 * class, so registration and dispatch never interleave. A batch passes the filter in handler, then
 * processItem offers each surviving message to every listener that accepts it.
 */
package com.kwai.sdk.liveroom.ui;

import com.kwai.gzone.live.opensdk.model.message.CommentMessage;
import com.kwai.gzone.live.opensdk.model.message.LikeMessage;
import com.kwai.gzone.live.opensdk.model.message.QLiveMessage;
import com.kwai.sdk.liveroom.LiveRoomApi;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BarrageDispatchManager {
    /**
     * Being a HashSet, registering the same listener twice keeps one entry, and delivery order
     * across listeners is unspecified.
     */
    public static final Set<BarrageReceiveListener> sReceivers = new HashSet<>(2);
    public static final Set<PenddingLikeCountListener> sLikeReceivers = new HashSet<>(1);

    public static synchronized void register(BarrageReceiveListener barrageReceiveListener) {
        if (barrageReceiveListener == null) {
            return;
        }
        sReceivers.add(barrageReceiveListener);
    }

    public static synchronized void unRegister(BarrageReceiveListener barrageReceiveListener) {
        if (barrageReceiveListener == null) {
            return;
        }
        sReceivers.remove(barrageReceiveListener);
    }


    public static synchronized void register(PenddingLikeCountListener penddingLikeCountListener) {
        if (penddingLikeCountListener == null) {
            return;
        }
        sLikeReceivers.add(penddingLikeCountListener);
    }

    public static synchronized void unRegister(PenddingLikeCountListener penddingLikeCountListener) {
        if (penddingLikeCountListener == null) {
            return;
        }
        sLikeReceivers.remove(penddingLikeCountListener);
    }

    public static synchronized void handler(List<QLiveMessage> messages) {
        if (messages == null || messages.size() <= 0) {
            return;
        }

        for (QLiveMessage msg : messages) {
            // A message gets through when its sender is missing, has no id or differs from the
            // logged-in uid, or when it is neither a like nor a comment; the user's own likes and
            // comments are dropped.
            if (msg.getUser() == null || msg.getUser().mKwaiId == null || !msg.getUser().mKwaiId.equals(LiveRoomApi.getInstance().getLoginInfo().getUid())
                    || !(msg instanceof LikeMessage || msg instanceof CommentMessage)) {
                // Likes from other users are skipped too, so handler never forwards any
                // LikeMessage.
                if (msg instanceof LikeMessage) {
                    continue;
                }
                processItem(msg);
            }
        }
    }

    /**
     * Delivers a bare count to like listeners with no message object; a count of zero or less is
     * ignored.
     */
    public static synchronized void mockLikeMessage(int count) {
        if (count <= 0) {
            return;
        }
        for (PenddingLikeCountListener listener : sLikeReceivers) {
            if (listener == null) {
                continue;
            }
            listener.onPenddingLike(count);
        }
    }

    /**
     * Skips handler's filter, so the user's own comment still reaches listeners.
     */
    public static synchronized void hanlerMySelfMessage(QLiveMessage message) {
        processItem(message);
    }

    /**
     * Listeners run while the class lock is held, so a slow callback stalls every other dispatch
     * and registration.
     */
    private static synchronized void processItem(QLiveMessage item) {
        for (BarrageReceiveListener listener : sReceivers) {
            if (listener == null) {
                continue;
            }
            if (!listener.accept(item)) {
                continue;
            }
            listener.onReceivce(item);
        }
    }

    public interface BarrageReceiveListener {
        boolean accept(QLiveMessage message);

        void onReceivce(QLiveMessage message);
    }

    public interface PenddingLikeCountListener {
        void onPenddingLike(int count);
    }
}
