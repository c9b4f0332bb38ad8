/*
 * Read access to how a live room's long connection has been doing.
 */
package com.velbeno.livestream.longconnection;

public interface ConnectionStatistics {
    /** The record of the latest connect attempt, or null before the first. */
    ConnectionRecorder.Record getLatestRecord();
}
