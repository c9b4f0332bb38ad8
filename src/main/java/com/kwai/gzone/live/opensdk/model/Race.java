/*
 * The server's request to race the long-connection addresses: each is tried within mTimeoutMs,
 * the fastest is used first, and the timings are reported back.
 */
package com.kwai.gzone.live.opensdk.model;

import com.google.gson.annotations.SerializedName;

public class Race {
    @SerializedName("timeout_ms")
    public int mTimeoutMs;
}
