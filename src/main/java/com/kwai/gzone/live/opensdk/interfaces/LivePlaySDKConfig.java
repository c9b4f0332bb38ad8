/*
 * Holds the SDK settings as an immutable value object created only through its Builder. build
 * passes the builder to the private constructor, which normalizes null identity strings to empty
 * strings and rejects a missing or empty host list. equals and hashCode walk the same fields in
 * the same order so that equal configs hash alike. The agent, kpn and kpf are kept as given, so
 * whatever the builder held at build time, null included, is what the accessors return.
 */
package com.kwai.gzone.live.opensdk.interfaces;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class LivePlaySDKConfig {

  /**
   * Null when the builder was given none; equals and hashCode treat null as a value.
   */
  private final LivePlaySDKAgent agent;
  private final String productName;
  private final String platform;
  private final String channel;
  private final String deviceId;
  private final boolean debugMode;
  private final List<String> hosts;
  private final long apiConnectTimeout;
  private final long apiReadTimeout;
  private final long apiWriteTimeout;
  private final boolean httpsRequest;
  /**
   * Unlike the four identity strings, kpn and kpf are not null-normalized; equals and hashCode
   * treat null as a value.
   */
  private final String kpn;
  private final String kpf;
  private final int appType;
  private final boolean useSig;

  private LivePlaySDKConfig(Builder builder) {
    this.agent = builder.agent;
    // Builder defaults are "UnKnown", but an explicit null, for example productName(null), is
    // stored as "".
    this.productName = emptyIfNull(builder.productName);
    this.platform = emptyIfNull(builder.platform);
    this.channel = emptyIfNull(builder.channel);
    this.deviceId = emptyIfNull(builder.deviceId);
    this.debugMode = builder.debugMode;
    // Validation happens here rather than in the builder, so build throws IllegalArgumentException
    // for a null list or for Collections.emptyList().
    if (builder.hosts == null || builder.hosts.size() < 1) {
      throw new IllegalArgumentException("empty host");
    }
    // The builder's list object is kept without copying, so later changes to it show through
    // hosts().
    this.hosts = builder.hosts;
    this.apiConnectTimeout = builder.apiConnectTimeout;
    this.apiReadTimeout = builder.apiReadTimeout;
    this.apiWriteTimeout = builder.apiWriteTimeout;
    this.httpsRequest = builder.httpsRequest;
    this.kpn = builder.kpn;
    this.kpf = builder.kpf;
    this.appType = builder.appType;
    this.useSig = builder.useSig;
  }

  public static Builder builder() {
    return new Builder();
  }

  public LivePlaySDKAgent agent() {
    return agent;
  }

  public String productName() {
    return productName;
  }

  public String platform() {
    return platform;
  }

  public String channel() {
    return channel;
  }

  public String deviceId() {
    return deviceId;
  }

  public boolean debugMode() {
    return debugMode;
  }

  public List<String> hosts() {
    return hosts;
  }

  public long apiConnectTimeout() {
    return apiConnectTimeout;
  }

  public long apiReadTimeout() {
    return apiReadTimeout;
  }

  public long apiWriteTimeout() {
    return apiWriteTimeout;
  }

  public boolean isHttpsRequest() {
    return httpsRequest;
  }

  public String kpf() {
    return kpf;
  }

  public String kpn() {
    return kpn;
  }

  public int appType() {
    return appType;
  }

  public boolean isUseSig() {
    return useSig;
  }

  /**
   * An instance method called from the constructor; it reads no fields, so calling it before all
   * fields are set is harmless.
   */
  private String emptyIfNull(String src) {
    return src == null ? "" : src;
  }

  @Override
  public String toString() {
    return "LivePlaySDKConfig{" +
        "agent=" + agent +
        ", productName=" + productName +
        ", platform=" + platform +
        ", channel=" + channel +
        ", deviceId=" + deviceId +
        ", debugMode=" + debugMode +
        ", hosts=" + hosts +
        ", apiConnectTimeout=" + apiConnectTimeout +
        ", apiReadTimeout=" + apiReadTimeout +
        ", apiWriteTimeout=" + apiWriteTimeout +
        ", httpsRequest=" + httpsRequest +
        ", kpn=" + kpn +
        ", kpf=" + kpf +
        ", appType=" + appType +
        ", useSig=" + useSig +
        ", }";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LivePlaySDKConfig) {
      LivePlaySDKConfig that = (LivePlaySDKConfig) o;
      // Direct equals on channel and deviceId is possible because the constructor never stores
      // null in them.
      return Objects.equals(this.agent, that.agent())
          && TextUtils.equals(this.platform, that.platform())
          && TextUtils.equals(this.productName, that.productName())
          && this.channel.equals(that.channel())
          && this.deviceId.equals(that.deviceId())
          && this.debugMode == that.debugMode()
          && this.hosts.equals(that.hosts())
          && this.apiConnectTimeout == that.apiConnectTimeout()
          && this.apiReadTimeout == that.apiReadTimeout()
          && this.apiWriteTimeout == that.apiWriteTimeout()
          && this.httpsRequest == that.isHttpsRequest()
          && TextUtils.equals(this.kpf, that.kpf())
          && TextUtils.equals(this.kpn, that.kpn())
          && this.appType == that.appType()
          && this.useSig == that.isUseSig();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying the running value and then xoring in the field's
    // hash, in the same order equals compares them.
    int h = 1;
    h *= 1000003;
    h ^= Objects.hashCode(agent);
    h *= 1000003;
    h ^= productName.hashCode();
    h *= 1000003;
    h ^= platform.hashCode();
    h *= 1000003;
    h ^= channel.hashCode();
    h *= 1000003;
    h ^= deviceId.hashCode();
    h *= 1000003;
    // Same values as Boolean.hashCode, so this step hashes debugMode the way Boolean does.
    h ^= (debugMode ? 1231 : 1237);
    h *= 1000003;
    h ^= hosts.hashCode();
    h *= 1000003;
    // Folds the long's high 32 bits into its low bits the way Long.hashCode does; the compound
    // assignment then narrows the result to int.
    h ^= (apiConnectTimeout >>> 32) ^ apiConnectTimeout;
    h *= 1000003;
    h ^= (apiReadTimeout >>> 32) ^ apiReadTimeout;
    h *= 1000003;
    h ^= (apiWriteTimeout >>> 32) ^ apiWriteTimeout;
    h *= 1000003;
    h ^= (httpsRequest ? 1231 : 1237);
    h *= 1000003;
    h ^= Objects.hashCode(kpf);
    h *= 1000003;
    h ^= Objects.hashCode(kpn);
    h *= 1000003;
    h ^= appType;
    h *= 1000003;
    h ^= useSig ? 111 : 222;
    return h;
  }

  /**
   * Starts from working defaults, so build() with no setters already passes validation through the
   * one-entry host list.
   */
  public static class Builder {

    private LivePlaySDKAgent agent;
    private String productName = "UnKnown";
    private String platform = "UnKnown";
    private String channel = "UnKnown";
    private String deviceId = "UnKnown";
    private boolean debugMode;
    /**
     * Arrays.asList gives a fixed-size list, so the default hosts cannot be added to or removed
     * from through hosts().
     */
    private List<String> hosts = Arrays.asList("live.example");
    /**
     * 60 * 1000L is 60000; the setters name their parameter timeoutMillis, which reads as sixty
     * seconds.
     */
    private long apiConnectTimeout = 60 * 1000L;
    private long apiReadTimeout = 60 * 1000L;
    private long apiWriteTimeout = 60 * 1000L;
    private boolean httpsRequest = true;
    private String kpn = "";
    private String kpf = "";
    private int appType = 0;
    private boolean useSig = true;

    public Builder agent(LivePlaySDKAgent agent) {
      this.agent = agent;
      return this;
    }

    public Builder productName(String productName) {
      this.productName = productName;
      return this;
    }

    public Builder platform(String platform) {
      this.platform = platform;
      return this;
    }

    public Builder channel(String channel) {
      this.channel = channel;
      return this;
    }

    public Builder deviceId(String deviceId) {
      this.deviceId = deviceId;
      return this;
    }

    public Builder debugMode(boolean debugMode) {
      this.debugMode = debugMode;
      return this;
    }

    public Builder hosts(List<String> hosts) {
      this.hosts = hosts;
      return this;
    }

    public Builder httpsRequest(boolean shouldUseHttps) {
      this.httpsRequest = shouldUseHttps;
      return this;
    }

    public Builder apiConnectTimeout(long timeoutMillis) {
      this.apiConnectTimeout = timeoutMillis;
      return this;
    }

    public Builder apiReadTimeout(long timeoutMillis) {
      this.apiReadTimeout = timeoutMillis;
      return this;
    }

    public Builder apiWriteTimeout(long timeoutMillis) {
      this.apiWriteTimeout = timeoutMillis;
      return this;
    }

    public Builder kpn(String kpn) {
      this.kpn = kpn;
      return this;
    }

    public Builder kpf(String kpf) {
      this.kpf = kpf;
      return this;
    }

    public Builder appType(int appType) {
      this.appType = appType;
      return this;
    }

    public Builder useSig(boolean useSig) {
      this.useSig = useSig;
      return this;
    }

    /**
     * Every call makes a new config from the builder's current values, so one builder can produce
     * several configs.
     */
    public LivePlaySDKConfig build() {
      return new LivePlaySDKConfig(this);
    }
  }
}
