/*
 * The live room's messages on the long connection as nano protobuf classes: the client's
 * enter-room request, the server's ack with reconnect and heartbeat settings, and the room pushes
 * (feeds of comments, likes and gifts with the counts, author pause and resume, the watching list,
 * assistant status) with the user and feed records they carry.
 */
package com.kuaishou.livestream.message.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Holds the nested message classes and a few static helpers. Each nested class keeps writeTo,
 * computeSerializedSize and mergeFrom in step, so a field added to one of the three must be added
 * to the other two under the same field number, with a matching tag in mergeFrom.
 */
public final class LiveStreamMessages {

    /**
     * The private constructor stops the holder from being instantiated; only its nested types and
     * static helpers are used.
     */
    private LiveStreamMessages() {
    }

    /** Reads one length-delimited message into item and returns array with item appended. */
    private static <T extends MessageNano> T[] readInto(CodedInputByteBufferNano input, T[] array, T item) throws IOException {
        // readMessage reads the length prefix and merges that many bytes into item, so each call
        // needs a fresh item; reusing one object would make every element of the array the same
        // instance.
        input.readMessage(item);
        // Each element of a repeated field arrives on the wire as its own tagged record, so the
        // array grows by one per record. From length 2, copyOf gives length 3 with the new item at
        // index 2. copyOf keeps the runtime type of array, so a CommentFeed[] stays a
        // CommentFeed[], and the passed array is never written, which leaves the shared EMPTY
        // arrays untouched.
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = item;
        return result;
    }

    /**
     * Writes one tagged, length-prefixed record per element under the same field number, which is
     * the form readInto parses one record at a time; an empty array writes nothing.
     */
    private static void writeAll(CodedOutputByteBufferNano output, int field, MessageNano[] items) throws IOException {
        for (MessageNano item : items) {
            output.writeMessage(field, item);
        }
    }

    /**
     * Must equal exactly the bytes writeAll produces for the same field and array, because the
     * enclosing computeSerializedSize adds it to the size reported for what writeTo emits; an
     * empty array contributes 0.
     */
    private static int sizeOfAll(int field, MessageNano[] items) {
        int size = 0;
        for (MessageNano item : items) {
            size += CodedOutputByteBufferNano.computeMessageSize(field, item);
        }
        return size;
    }

    /**
     * The user record embedded by the feeds, the watching list and the assistant status, with four
     * string fields numbered 1 to 4.
     */
    public static final class SimpleUserInfo extends MessageNano {
        public String userId = "";
        public String kwaiId = "";
        public String userName = "";
        public String headUrl = "";

        public SimpleUserInfo() {
            // A cachedSize of -1 marks the serialised size as not yet computed; the runtime's
            // getSerializedSize fills it in from computeSerializedSize.
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Every string is written even when empty, so an empty field still costs its tag byte
            // and a zero length byte; computeSerializedSize counts the same bytes.
            output.writeString(1, userId);
            output.writeString(2, kwaiId);
            output.writeString(3, userName);
            output.writeString(4, headUrl);
        }

        @Override
        protected int computeSerializedSize() {
            // Each computeStringSize counts the tag byte, the length prefix and the UTF-8 bytes,
            // so an empty string adds 2 bytes and a fresh SimpleUserInfo comes to 8 bytes.
            return CodedOutputByteBufferNano.computeStringSize(1, userId)
                    + CodedOutputByteBufferNano.computeStringSize(2, kwaiId)
                    + CodedOutputByteBufferNano.computeStringSize(3, userName)
                    + CodedOutputByteBufferNano.computeStringSize(4, headUrl);
        }

        @Override
        public SimpleUserInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // readTag returns 0 at the end of the input, which ends the loop. Each tag is the
            // field number shifted left by 3 plus the wire type, so 10 is field 1 as a
            // length-delimited string (1<<3|2) and 34 is field 4 (4<<3|2).
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 10) {
                    userId = input.readString();
                } else if (tag == 18) {
                    kwaiId = input.readString();
                } else if (tag == 26) {
                    userName = input.readString();
                } else if (tag == 34) {
                    headUrl = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /** One entry of the watching list. */
    public static final class WatchingListUserInfo extends MessageNano {
        /**
         * Stays null until a field-1 record is read; writeTo and computeSerializedSize then leave
         * the field out instead of writing an empty record.
         */
        public SimpleUserInfo user;

        public WatchingListUserInfo() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (user != null) {
                output.writeMessage(1, user);
            }
        }

        @Override
        protected int computeSerializedSize() {
            // Counts 0 when user is null, so an empty WatchingListUserInfo serialises to no bytes
            // at all.
            return user != null ? CodedOutputByteBufferNano.computeMessageSize(1, user) : 0;
        }

        @Override
        public WatchingListUserInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 10) {
                    // A new SimpleUserInfo is made for each field-1 record, so a repeated record
                    // replaces the earlier user instead of merging into it.
                    user = new SimpleUserInfo();
                    input.readMessage(user);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /** Sent by the client right after connecting; the server answers with SCEnterRoomAck. */
    public static final class CSEnterRoom extends MessageNano {
        public String token = "";
        public String liveStreamId = "";
        public String attach = "";
        public String locale = "";
        public String userId = "";
        public boolean isAnchor;
        public boolean isAudience;
        public boolean firstEnterRoom;
        public String extraInfo = "";

        public CSEnterRoom() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // All nine fields are written unconditionally, the booleans included, so false still
            // takes a tag byte and one value byte.
            output.writeString(1, token);
            output.writeString(2, liveStreamId);
            output.writeString(3, attach);
            output.writeString(4, locale);
            output.writeString(5, userId);
            output.writeBool(6, isAnchor);
            output.writeBool(7, isAudience);
            output.writeBool(8, firstEnterRoom);
            output.writeString(9, extraInfo);
        }

        @Override
        protected int computeSerializedSize() {
            return CodedOutputByteBufferNano.computeStringSize(1, token)
                    + CodedOutputByteBufferNano.computeStringSize(2, liveStreamId)
                    + CodedOutputByteBufferNano.computeStringSize(3, attach)
                    + CodedOutputByteBufferNano.computeStringSize(4, locale)
                    + CodedOutputByteBufferNano.computeStringSize(5, userId)
                    + CodedOutputByteBufferNano.computeBoolSize(6, isAnchor)
                    + CodedOutputByteBufferNano.computeBoolSize(7, isAudience)
                    + CodedOutputByteBufferNano.computeBoolSize(8, firstEnterRoom)
                    + CodedOutputByteBufferNano.computeStringSize(9, extraInfo);
        }

        @Override
        public CSEnterRoom mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                // Tags 48, 56 and 64 carry wire type 0 (varint) for the booleans at fields 6 to 8,
                // and 74 is field 9 as a string (9<<3|2).
                switch (tag) {
                    case 10: token = input.readString(); break;
                    case 18: liveStreamId = input.readString(); break;
                    case 26: attach = input.readString(); break;
                    case 34: locale = input.readString(); break;
                    case 42: userId = input.readString(); break;
                    case 48: isAnchor = input.readBool(); break;
                    case 56: isAudience = input.readBool(); break;
                    case 64: firstEnterRoom = input.readBool(); break;
                    case 74: extraInfo = input.readString(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            // Returning here stops parsing at the same point where the if-chain
                            // parsers break out of their loop, keeping the fields read so far.
                            return this;
                        }
                }
            }
            return this;
        }
    }

    /**
     * Three int64 values at fields 1 to 3, read from the varint tags 8, 16 and 24; a field missing
     * from the input leaves the current value, which is 0 on a fresh instance.
     */
    public static final class SCEnterRoomAck extends MessageNano {
        public long minReconnectMs;
        public long maxReconnectMs;
        public long heartbeatIntervalMs;

        public SCEnterRoomAck() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // All three values are written even when 0, and as int64 varints a negative value
            // takes ten bytes.
            output.writeInt64(1, minReconnectMs);
            output.writeInt64(2, maxReconnectMs);
            output.writeInt64(3, heartbeatIntervalMs);
        }

        @Override
        protected int computeSerializedSize() {
            return CodedOutputByteBufferNano.computeInt64Size(1, minReconnectMs)
                    + CodedOutputByteBufferNano.computeInt64Size(2, maxReconnectMs)
                    + CodedOutputByteBufferNano.computeInt64Size(3, heartbeatIntervalMs);
        }

        @Override
        public SCEnterRoomAck mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 8) {
                    minReconnectMs = input.readInt64();
                } else if (tag == 16) {
                    maxReconnectMs = input.readInt64();
                } else if (tag == 24) {
                    heartbeatIntervalMs = input.readInt64();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    public static final class CommentFeed extends MessageNano {
        /**
         * Shared zero-length array used as the default of SCFeedPush.commentFeeds; being empty it
         * holds nothing to change, and readInto copies it instead of writing into it.
         */
        public static final CommentFeed[] EMPTY = new CommentFeed[0];
        public String id = "";
        public SimpleUserInfo user;
        public String content = "";
        public long time;

        public CommentFeed() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeString(1, id);
            // A null user is left out of the output, while the other three fields are always
            // written.
            if (user != null) {
                output.writeMessage(2, user);
            }
            output.writeString(3, content);
            output.writeInt64(4, time);
        }

        @Override
        protected int computeSerializedSize() {
            return CodedOutputByteBufferNano.computeStringSize(1, id)
                    + (user != null ? CodedOutputByteBufferNano.computeMessageSize(2, user) : 0)
                    + CodedOutputByteBufferNano.computeStringSize(3, content)
                    + CodedOutputByteBufferNano.computeInt64Size(4, time);
        }

        @Override
        public CommentFeed mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 10) {
                    id = input.readString();
                } else if (tag == 18) {
                    user = new SimpleUserInfo();
                    input.readMessage(user);
                } else if (tag == 26) {
                    content = input.readString();
                } else if (tag == 32) {
                    // Tag 32 is field 4 as a varint (4<<3|0), holding the int64 time.
                    time = input.readInt64();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /** One comment repeated by many viewers, shown once with its count. */
    public static final class ComboCommentFeed extends MessageNano {
        public static final ComboCommentFeed[] EMPTY = new ComboCommentFeed[0];
        public String id = "";
        public String content = "";
        public int comboCount;

        public ComboCommentFeed() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeString(1, id);
            output.writeString(2, content);
            output.writeInt32(3, comboCount);
        }

        @Override
        protected int computeSerializedSize() {
            return CodedOutputByteBufferNano.computeStringSize(1, id)
                    + CodedOutputByteBufferNano.computeStringSize(2, content)
                    + CodedOutputByteBufferNano.computeInt32Size(3, comboCount);
        }

        @Override
        public ComboCommentFeed mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 10) {
                    id = input.readString();
                } else if (tag == 18) {
                    content = input.readString();
                } else if (tag == 24) {
                    comboCount = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /**
     * Same layout as CommentFeed without the content field, so time moves up to field 3 with tag
     * 24.
     */
    public static final class LikeFeed extends MessageNano {
        public static final LikeFeed[] EMPTY = new LikeFeed[0];
        public String id = "";
        public SimpleUserInfo user;
        public long time;

        public LikeFeed() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeString(1, id);
            if (user != null) {
                output.writeMessage(2, user);
            }
            output.writeInt64(3, time);
        }

        @Override
        protected int computeSerializedSize() {
            return CodedOutputByteBufferNano.computeStringSize(1, id)
                    + (user != null ? CodedOutputByteBufferNano.computeMessageSize(2, user) : 0)
                    + CodedOutputByteBufferNano.computeInt64Size(3, time);
        }

        @Override
        public LikeFeed mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 10) {
                    id = input.readString();
                } else if (tag == 18) {
                    user = new SimpleUserInfo();
                    input.readMessage(user);
                } else if (tag == 24) {
                    time = input.readInt64();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /** A gift: gifts sharing a mergeKey are one combo, counted up by comboCount. */
    public static final class GiftFeed extends MessageNano {
        public static final GiftFeed[] EMPTY = new GiftFeed[0];
        public String id = "";
        public SimpleUserInfo user;
        public long time;
        public int giftId;
        public String mergeKey = "";
        public int count;
        public int comboCount;

        public GiftFeed() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeString(1, id);
            if (user != null) {
                output.writeMessage(2, user);
            }
            output.writeInt64(3, time);
            output.writeInt32(4, giftId);
            output.writeString(5, mergeKey);
            output.writeInt32(6, count);
            output.writeInt32(7, comboCount);
        }

        @Override
        protected int computeSerializedSize() {
            // The user term is 0 when user is null, which matches writeTo skipping it; the six
            // other fields are always counted.
            return CodedOutputByteBufferNano.computeStringSize(1, id)
                    + (user != null ? CodedOutputByteBufferNano.computeMessageSize(2, user) : 0)
                    + CodedOutputByteBufferNano.computeInt64Size(3, time)
                    + CodedOutputByteBufferNano.computeInt32Size(4, giftId)
                    + CodedOutputByteBufferNano.computeStringSize(5, mergeKey)
                    + CodedOutputByteBufferNano.computeInt32Size(6, count)
                    + CodedOutputByteBufferNano.computeInt32Size(7, comboCount);
        }

        @Override
        public GiftFeed mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                switch (tag) {
                    case 10: id = input.readString(); break;
                    // Each field-2 record gets a fresh SimpleUserInfo, so when the input repeats
                    // the field the last one wins.
                    case 18: user = new SimpleUserInfo(); input.readMessage(user); break;
                    case 24: time = input.readInt64(); break;
                    case 32: giftId = input.readInt32(); break;
                    case 42: mergeKey = input.readString(); break;
                    case 48: count = input.readInt32(); break;
                    case 56: comboCount = input.readInt32(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }
    }

    /** The room's periodic push: the new feeds and the current counts. */
    public static final class SCFeedPush extends MessageNano {
        public long watchingCount;
        public long likeCount;
        public String displayLikeCount = "";
        /** Likes not sent one by one as feeds, only counted. */
        public long pendingLikeCount;
        /**
         * The four feed arrays start as the shared EMPTY arrays and are replaced, never written
         * into, as records arrive.
         */
        public CommentFeed[] commentFeeds = CommentFeed.EMPTY;
        public ComboCommentFeed[] comboCommentFeed = ComboCommentFeed.EMPTY;
        public LikeFeed[] likeFeeds = LikeFeed.EMPTY;
        public GiftFeed[] giftFeeds = GiftFeed.EMPTY;

        public SCFeedPush() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, watchingCount);
            output.writeInt64(2, likeCount);
            output.writeString(3, displayLikeCount);
            output.writeInt64(4, pendingLikeCount);
            // Each feed list goes out as one record per element under its own field number, after
            // the four scalar counts. Parsing dispatches by tag, so this order only shapes the
            // bytes and not the parsed result.
            writeAll(output, 5, commentFeeds);
            writeAll(output, 6, comboCommentFeed);
            writeAll(output, 7, likeFeeds);
            writeAll(output, 8, giftFeeds);
        }

        @Override
        protected int computeSerializedSize() {
            return CodedOutputByteBufferNano.computeInt64Size(1, watchingCount)
                    + CodedOutputByteBufferNano.computeInt64Size(2, likeCount)
                    + CodedOutputByteBufferNano.computeStringSize(3, displayLikeCount)
                    + CodedOutputByteBufferNano.computeInt64Size(4, pendingLikeCount)
                    + sizeOfAll(5, commentFeeds) + sizeOfAll(6, comboCommentFeed)
                    + sizeOfAll(7, likeFeeds) + sizeOfAll(8, giftFeeds);
        }

        /**
         * Merging into an instance that already holds feeds appends the new records to the
         * existing arrays and overwrites only the scalars present in the input. To get one push's
         * content alone, parse into a fresh SCFeedPush.
         */
        @Override
        public SCFeedPush mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                switch (tag) {
                    case 8: watchingCount = input.readInt64(); break;
                    case 16: likeCount = input.readInt64(); break;
                    case 26: displayLikeCount = input.readString(); break;
                    case 32: pendingLikeCount = input.readInt64(); break;
                    // Tag 42 is field 5 length-delimited (5<<3|2). A push with three comment
                    // records runs readInto three times, growing commentFeeds from 0 to 1, 2 and
                    // then 3 elements in input order.
                    case 42: commentFeeds = readInto(input, commentFeeds, new CommentFeed()); break;
                    case 50: comboCommentFeed = readInto(input, comboCommentFeed, new ComboCommentFeed()); break;
                    case 58: likeFeeds = readInto(input, likeFeeds, new LikeFeed()); break;
                    case 66: giftFeeds = readInto(input, giftFeeds, new GiftFeed()); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }
    }

    /** The author left for a while; pauseType is ILivePlaySDK's AUTHOR_PAUSE_REASON_*. */
    public static final class SCAuthorPause extends MessageNano {
        public long time;
        public int pauseType;

        public SCAuthorPause() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, time);
            // pauseType is written as an int32 even when it is 0, like time before it.
            output.writeInt32(2, pauseType);
        }

        @Override
        protected int computeSerializedSize() {
            return CodedOutputByteBufferNano.computeInt64Size(1, time)
                    + CodedOutputByteBufferNano.computeInt32Size(2, pauseType);
        }

        @Override
        public SCAuthorPause mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 8) {
                    time = input.readInt64();
                } else if (tag == 16) {
                    pauseType = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /**
     * Carries only the time of the resume, as field 1 in int64 form.
     */
    public static final class SCAuthorResume extends MessageNano {
        public long time;

        public SCAuthorResume() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, time);
        }

        @Override
        protected int computeSerializedSize() {
            return CodedOutputByteBufferNano.computeInt64Size(1, time);
        }

        @Override
        public SCAuthorResume mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 8) {
                    time = input.readInt64();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /** The top viewers and the watching count. */
    public static final class SCLiveWatchingList extends MessageNano {
        /**
         * Unlike the feed arrays, this default is a new empty array for each instance; readInto
         * replaces it and does not write into it.
         */
        public WatchingListUserInfo[] watchingUser = new WatchingListUserInfo[0];
        public long watchingCount;

        public SCLiveWatchingList() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Users go out first, one record each under field 1, and the count follows under field
            // 2.
            writeAll(output, 1, watchingUser);
            output.writeInt64(2, watchingCount);
        }

        @Override
        protected int computeSerializedSize() {
            // Sums the same two parts that writeTo emits, so an empty list with a zero count still
            // takes 2 bytes for field 2.
            return sizeOfAll(1, watchingUser) + CodedOutputByteBufferNano.computeInt64Size(2, watchingCount);
        }

        @Override
        public SCLiveWatchingList mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 10) {
                    // Each tag-10 record appends one entry, keeping the order of the input.
                    watchingUser = readInto(input, watchingUser, new WatchingListUserInfo());
                } else if (tag == 16) {
                    watchingCount = input.readInt64();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    /** A user became or stopped being the room's assistant (liveAssistantType 1: super admin). */
    public static final class SCAssistantStatus extends MessageNano {
        public SimpleUserInfo user;
        public boolean isAdmin;
        public int liveAssistantType;

        public SCAssistantStatus() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (user != null) {
                output.writeMessage(1, user);
            }
            // isAdmin and liveAssistantType are written even when they are false and 0; only a
            // null user is left out.
            output.writeBool(2, isAdmin);
            output.writeInt32(3, liveAssistantType);
        }

        @Override
        protected int computeSerializedSize() {
            return (user != null ? CodedOutputByteBufferNano.computeMessageSize(1, user) : 0)
                    + CodedOutputByteBufferNano.computeBoolSize(2, isAdmin)
                    + CodedOutputByteBufferNano.computeInt32Size(3, liveAssistantType);
        }

        @Override
        public SCAssistantStatus mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 10) {
                    user = new SimpleUserInfo();
                    input.readMessage(user);
                } else if (tag == 16) {
                    isAdmin = input.readBool();
                } else if (tag == 24) {
                    liveAssistantType = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }
}
