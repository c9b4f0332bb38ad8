/*
 * The client-log messages as nano protocol buffers, written by hand: a ReportEvent carries one
 * event stamped with the client's increment id and time, and a BatchReportEvent carries the events
 * sent together.
 */
package com.kuaishou.client.log.packages.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * An interface used only as a namespace: its nested classes are implicitly public and static, so
 * callers write ClientLog.ReportEvent and ClientLog.BatchReportEvent.
 */
public interface ClientLog {

    /**
     * One event with two uint64 fields: field 1 is the client increment id and field 2 is the
     * client timestamp.
     */
    final class ReportEvent extends MessageNano {
        private static volatile ReportEvent[] _emptyArray;

        public long clientIncrementId;
        public long clientTimestamp;

        /**
         * Lazily builds one zero-length array that every caller shares. It uses double-checked
         * locking on the nano library's lock, and the volatile field makes sure other threads see
         * the array once it is published.
         */
        public static ReportEvent[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ReportEvent[0];
                    }
                }
            }
            return _emptyArray;
        }

        public ReportEvent() {
            clientIncrementId = 0L;
            clientTimestamp = 0L;
            // A cachedSize of -1 means the size is not computed yet, so the next size query calls
            // computeSerializedSize.
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Zero fields are left out of the output, and a reader that finds them absent gets 0
            // back, so a zero value and a missing one look the same on the wire.
            if (clientIncrementId != 0L) {
                output.writeUInt64(1, clientIncrementId);
            }
            if (clientTimestamp != 0L) {
                output.writeUInt64(2, clientTimestamp);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // This must add up exactly the bytes that writeTo emits, because a parent message
            // writes this size as the length prefix before the body; change the two methods
            // together.
            int size = super.computeSerializedSize();
            if (clientIncrementId != 0L) {
                size += CodedOutputByteBufferNano.computeUInt64Size(1, clientIncrementId);
            }
            if (clientTimestamp != 0L) {
                size += CodedOutputByteBufferNano.computeUInt64Size(2, clientTimestamp);
            }
            return size;
        }

        @Override
        public ReportEvent mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // A tag is (field number << 3) | wire type. For example, 8 is field 1 as a varint
                // and 16 is field 2 as a varint, while 0 means the input has ended.
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        clientIncrementId = input.readUInt64();
                        break;
                    case 16:
                        clientTimestamp = input.readUInt64();
                        break;
                    default:
                        // Skips a field it does not know; a false result (an end-group tag) ends
                        // this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    final class BatchReportEvent extends MessageNano {
        public ReportEvent[] event;

        public BatchReportEvent() {
            // Starts from the shared empty array, not null, so an empty batch needs no allocation.
            event = ReportEvent.emptyArray();
            cachedSize = -1;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Each non-null event is written as its own length-delimited field 1, and null
            // elements are skipped.
            if (event != null) {
                for (ReportEvent e : event) {
                    if (e != null) {
                        output.writeMessage(1, e);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (event != null) {
                for (ReportEvent e : event) {
                    if (e != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, e);
                    }
                }
            }
            return size;
        }

        @Override
        public BatchReportEvent mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is field 1 with wire type 2 (length-delimited). Each event grows the
                    // array by one: with 2 events held, i is 2, so a 3-slot array gets the two old
                    // entries plus a new event at index 2. That event then reads its
                    // length-prefixed bytes. Events already present before the merge are kept.
                    case 10: {
                        int i = event == null ? 0 : event.length;
                        ReportEvent[] grown = new ReportEvent[i + 1];
                        if (i != 0) {
                            System.arraycopy(event, 0, grown, 0, i);
                        }
                        grown[i] = new ReportEvent();
                        input.readMessage(grown[i]);
                        event = grown;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }
}
