/*
 * Carries the values needed to prepare a room as an immutable object built through its Builder.
 * Nothing is validated: any field not set stays null, or 0 for source.
 */
package com.kwai.gzone.live.opensdk.interfaces;

public class LivePrepareInfo {
  private final String mAuthorId;

  private final String mExpTag;

  private final String mReason;

  private final int mSource;

  private final String mLiveStreamId;

  /**
   * Copies each builder value once, so later builder changes do not affect objects already built.
   */
  private LivePrepareInfo(Builder builder) {
    this.mAuthorId = builder.mAuthorId;
    this.mExpTag = builder.mExpTag;
    this.mReason = builder.mReason;
    this.mSource = builder.mSource;
    this.mLiveStreamId = builder.mLiveStreamId;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getAuthorId() {
    return mAuthorId;
  }

  public String getExpTag() {
    return mExpTag;
  }

  public String getReason() {
    return mReason;
  }

  public int getSource() {
    return mSource;
  }

  public String getLiveStreamId() {
    return mLiveStreamId;
  }

  /**
   * Mutable and reusable; each build() captures the values held at that moment.
   */
  public static class Builder {

    private String mAuthorId;

    private String mExpTag;

    private String mReason;

    private int mSource;

    private String mLiveStreamId;

    public Builder authorId(String mAuthorId) {
      this.mAuthorId = mAuthorId;
      return this;
    }

    public Builder expTag(String mExpTag) {
      this.mExpTag = mExpTag;
      return this;
    }

    public Builder reason(String reason) {
      this.mReason = reason;
      return this;
    }

    public Builder source(int source) {
      this.mSource = source;
      return this;
    }

    public Builder liveStreamId(String mLiveStreamId) {
      this.mLiveStreamId = mLiveStreamId;
      return this;
    }

    public LivePrepareInfo build(){
      return new LivePrepareInfo(this);
    }
  }
}
