/*
 * Trace ids that tie the reports of one flow together; the account-deletion flow makes a new id
 * when it starts and its later reports read it.
 */
package com.kwai.common.pay;

import java.util.UUID;

public class TraceIdManager {

    private static final TraceIdManager INSTANCE = new TraceIdManager();
    private volatile String mLogoffAccountTraceId = "";

    public static TraceIdManager getInstance() {
        return INSTANCE;
    }

    public String generateLogoffAccountTraceId() {
        mLogoffAccountTraceId = UUID.randomUUID().toString();
        return mLogoffAccountTraceId;
    }

    public String getLogoffAccountTraceId() {
        return mLogoffAccountTraceId;
    }
}
