/*
 * Timings (ms) and counters of one device-id request, reported with its outcome.
 */
package com.kuaishou.dfp.util;

public class DfpStats {
    public long startTime;
    public long requestEndTime;
    public long collectCost;
    public long encryptCost;
    public long requestCost;
    public long decryptCost;
    public int retryCount;
    public int netState;
    public int responseCode;
}
