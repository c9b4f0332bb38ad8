/*
 * The long connection's envelope and its link-level messages as nano protobuf classes: every frame
 * carries one SocketMessage whose payloadType names the message serialised in payload
 * (SocketMessageCodec maps the types); heartbeats, their acks, errors and server info travel here.
 */
package com.kuaishou.socket.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Used only as a namespace: types nested in an interface are implicitly public and static, so
 * callers write SocketMessages.SocketMessage and the like without any instance.
 */
public interface SocketMessages {

    /**
     * Payload types of the long connection. A client's state is the type it last sent or got, so
     * CS_HEARTBEAT and SC_ENTER_ROOM_ACK double as the states HeartbeatTask and EnterRoomHandler
     * record.
     */
    interface PayloadType {
        /**
         * UNKNOWN is 0, the proto default, so an envelope with this type writes no field 1 at all.
         */
        int UNKNOWN = 0;
        /**
         * Client-sent types here are 1, 2 and 200, and server-sent ones are 101 to 103 and 300 to
         * 305, as the CS and SC prefixes mark.
         */
        int CS_HEARTBEAT = 1;
        int CS_ERROR = 2;
        int SC_HEARTBEAT_ACK = 101;
        int SC_ERROR = 102;
        int SC_INFO = 103;
        int CS_ENTER_ROOM = 200;
        int SC_ENTER_ROOM_ACK = 300;
        int SC_FEED_PUSH = 301;
        int SC_AUTHOR_PAUSE = 302;
        int SC_AUTHOR_RESUME = 303;
        int SC_LIVE_WATCHING_LIST = 304;
        int SC_ASSISTANT_STATUS = 305;
    }

    final class SocketMessage extends MessageNano {
        public int payloadType;
        /**
         * Holds the inner message already serialised; the receiver parses it with the class that
         * payloadType names.
         */
        public byte[] payload;

        public SocketMessage() {
            payloadType = PayloadType.UNKNOWN;
            // Starting from EMPTY_BYTES instead of null lets writeTo and computeSerializedSize
            // read payload.length without a null check; setting payload to null would make both
            // throw NullPointerException.
            payload = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Unlike the room messages, fields equal to their default are omitted, so an envelope
            // with type 0 and an empty payload serialises to zero bytes.
            if (payloadType != 0) {
                output.writeInt32(1, payloadType);
            }
            if (payload.length != 0) {
                output.writeBytes(2, payload);
            }
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            // Each condition mirrors writeTo exactly, so the reported size matches the bytes
            // actually written.
            if (payloadType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, payloadType);
            }
            if (payload.length != 0) {
                size += CodedOutputByteBufferNano.computeBytesSize(2, payload);
            }
            return size;
        }

        @Override
        public SocketMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 8) {
                    payloadType = input.readInt32();
                } else if (tag == 18) {
                    // Tag 18 is field 2 length-delimited (2<<3|2); the payload is stored as read
                    // and stays undecoded here.
                    payload = input.readBytes();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        public static SocketMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // MessageNano.mergeFrom parses the whole array into the new instance and throws
            // InvalidProtocolBufferNanoException when the bytes are not a valid message, so a
            // malformed frame surfaces as this checked exception.
            return MessageNano.mergeFrom(new SocketMessage(), data);
        }
    }

    final class CSHeartbeat extends MessageNano {
        public long timestamp;

        public CSHeartbeat() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A zero timestamp is left out and a parser then reads it back as the default 0, so
            // every value survives the round trip.
            if (timestamp != 0) {
                output.writeInt64(1, timestamp);
            }
        }

        @Override
        protected int computeSerializedSize() {
            return timestamp != 0 ? CodedOutputByteBufferNano.computeInt64Size(1, timestamp) : 0;
        }

        @Override
        public CSHeartbeat mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 8) {
                    timestamp = input.readInt64();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    final class SCHeartbeatAck extends MessageNano {
        /** Server time of the ack. */
        public long timestamp;
        /** The timestamp of the CSHeartbeat being answered. */
        public long clientTimestamp;

        public SCHeartbeatAck() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (timestamp != 0) {
                output.writeInt64(1, timestamp);
            }
            if (clientTimestamp != 0) {
                output.writeInt64(2, clientTimestamp);
            }
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (timestamp != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, timestamp);
            }
            if (clientTimestamp != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, clientTimestamp);
            }
            return size;
        }

        @Override
        public SCHeartbeatAck mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 8) {
                    timestamp = input.readInt64();
                } else if (tag == 16) {
                    clientTimestamp = input.readInt64();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    final class CSError extends MessageNano {
        public int code;

        public CSError() {
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A code of 0 is omitted, so a fresh CSError serialises to zero bytes.
            if (code != 0) {
                output.writeInt32(1, code);
            }
        }

        @Override
        protected int computeSerializedSize() {
            return code != 0 ? CodedOutputByteBufferNano.computeInt32Size(1, code) : 0;
        }

        @Override
        public CSError mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 8) {
                    code = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    final class SCError extends MessageNano {
        public int code;
        public int subCode;
        public String msg;

        public SCError() {
            // msg starts empty because writeTo and computeSerializedSize call msg.isEmpty();
            // assigning null would make both throw NullPointerException.
            msg = "";
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (code != 0) {
                output.writeInt32(1, code);
            }
            if (subCode != 0) {
                output.writeInt32(2, subCode);
            }
            // Empty text is omitted, and when parsing, an absent field 3 leaves msg as it was,
            // which is empty on a fresh instance.
            if (!msg.isEmpty()) {
                output.writeString(3, msg);
            }
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, code);
            }
            if (subCode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, subCode);
            }
            if (!msg.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(3, msg);
            }
            return size;
        }

        @Override
        public SCError mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 8) {
                    code = input.readInt32();
                } else if (tag == 16) {
                    subCode = input.readInt32();
                } else if (tag == 26) {
                    msg = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }

    final class SCInfo extends MessageNano {
        public int code;
        public String msg;

        public SCInfo() {
            // msg follows the same non-null rule as SCError.msg, since writeTo and
            // computeSerializedSize call isEmpty on it.
            msg = "";
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (code != 0) {
                output.writeInt32(1, code);
            }
            if (!msg.isEmpty()) {
                output.writeString(2, msg);
            }
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            if (code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, code);
            }
            if (!msg.isEmpty()) {
                size += CodedOutputByteBufferNano.computeStringSize(2, msg);
            }
            return size;
        }

        @Override
        public SCInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            for (int tag; (tag = input.readTag()) != 0; ) {
                if (tag == 8) {
                    code = input.readInt32();
                } else if (tag == 18) {
                    msg = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }
    }
}
