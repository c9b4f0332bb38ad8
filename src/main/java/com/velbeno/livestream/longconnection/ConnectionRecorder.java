/*
 * Keeps one Record per connect attempt of a long connection: where it went, how long connecting
 * and entering the room took, how many heartbeats were sent and acked, and the last round trip. Times are
 * SystemClock.elapsedRealtime() values; 0 means the step has not happened.
 */
package com.velbeno.livestream.longconnection;

import android.os.SystemClock;

public class ConnectionRecorder implements ConnectionStatistics {
    private volatile Record latest;
    private int attempts;

    /** Starts the record of a new attempt to host:port. */
    public synchronized Record start(String host, int port) {
        latest = new Record(host, port, ++attempts);
        return latest;
    }

    @Override
    public Record getLatestRecord() {
        return latest;
    }

    public static class Record {
        public final String host;
        public final int port;
        /** 1 for the first attempt of this connection, counting up with each reconnect. */
        public final int attempt;
        public final long startTime = SystemClock.elapsedRealtime();
        public volatile long connectedTime;
        public volatile long enterRoomTime;
        public volatile int heartbeatsSent;
        public volatile int heartbeatAcks;
        public volatile long lastHeartbeatRttMs;

        Record(String host, int port, int attempt) {
            this.host = host;
            this.port = port;
            this.attempt = attempt;
        }
    }
}
