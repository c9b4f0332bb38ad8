/*
 * The feed items of one push, turned into messages and ordered by time, with the likes that came
 * only as a count.
 */
package com.kwai.gzone.live.opensdk.model.message;

import com.kuaishou.livestream.message.nano.LiveStreamMessages;
import com.kwai.gzone.live.opensdk.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Turns one feed push into a time-ordered message list. fromProtoMessage passes each comment,
 * combo comment, like and gift item through add, in that order, then sorts the whole list by mTime
 * and stores the push's pending like count. add sets the fields every message shares and appends
 * it, returning it with its own type so the loop can fill the subclass fields.
 */
public class QLiveDataBundle {
    private final List<QLiveMessage> mLiveStreamFeeds = new ArrayList<>();
    private long mPendingLikeCount;

    public static QLiveDataBundle fromProtoMessage(LiveStreamMessages.SCFeedPush push) {
        QLiveDataBundle bundle = new QLiveDataBundle();
        for (LiveStreamMessages.CommentFeed feed : push.commentFeeds) {
            bundle.add(new CommentMessage(), feed.id, feed.user, feed.time, feed.content);
        }
        for (LiveStreamMessages.ComboCommentFeed feed : push.comboCommentFeed) {
            // Combo comments carry no user or time here, so they get a null user and time 0, which
            // sorts them ahead of every item with a positive time.
            ComboCommentMessage message = bundle.add(new ComboCommentMessage(), feed.id, null, 0, feed.content);
            message.mComboCount = feed.comboCount;
        }
        for (LiveStreamMessages.LikeFeed feed : push.likeFeeds) {
            bundle.add(new LikeMessage(), feed.id, feed.user, feed.time, null);
        }
        for (LiveStreamMessages.GiftFeed feed : push.giftFeeds) {
            GiftMessage message = bundle.add(new GiftMessage(), feed.id, feed.user, feed.time, null);
            message.mGiftId = feed.giftId;
            message.mMergeKey = feed.mergeKey;
            message.mCount = feed.count;
            message.mComboCount = feed.comboCount;
        }
        // Stable sort: items of the same time keep the order above.
        Collections.sort(bundle.mLiveStreamFeeds, new Comparator<QLiveMessage>() {
            @Override
            public int compare(QLiveMessage a, QLiveMessage b) {
                // Long.compare gives -1, 0 or 1 without the overflow a subtraction cast to int
                // could cause; for example, times 1000 and 2000 give -1, so the earlier item comes
                // first.
                return Long.compare(a.mTime, b.mTime);
            }
        });
        bundle.mPendingLikeCount = push.pendingLikeCount;
        return bundle;
    }

    private <T extends QLiveMessage> T add(T message, String id, LiveStreamMessages.SimpleUserInfo user, long time, String content) {
        message.mId = id;
        // convertFromProto returns null for a null record, so a message built without a user keeps
        // a null user.
        message.setUser(UserInfo.convertFromProto(user));
        message.mTime = time;
        message.mContent = content;
        mLiveStreamFeeds.add(message);
        return message;
    }

    public List<QLiveMessage> getLiveStreamFeeds() {
        // Returns the bundle's own list, so any change a caller makes to it shows in the bundle.
        return mLiveStreamFeeds;
    }

    public long getPendingLikeCount() {
        return mPendingLikeCount;
    }
}
