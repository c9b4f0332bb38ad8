/*
 * Declares the SDK entry point together with the enums its callbacks and room data use.
 * AuthorPauseReason, AssistantType and ResolutionType each turn raw server values into a constant
 * and never throw on unknown input. A caller starts the SDK with a config and then prepares a room
 * to get a RoomHandler.
 */
package com.kwai.gzone.live.opensdk.interfaces;

import android.app.Application;

public interface ILivePlaySDK {

  /**
   * Numeric pause codes that AuthorPauseReason.valueOf(int) matches against.
   */
  int AUTHOR_PAUSE_REASON_LEAVE = 0;
  int AUTHOR_PAUSE_REASON_BAD_NETWORK = 1;
  int AUTHOR_PAUSE_REASON_SHARE = 2;

  enum StopReason {
    KICKED_OUT,
    AUTHOR_STOP,
    ADMIN_STOP,
    SERVER_EXCEPTION
  }

  enum AuthorPauseReason {
    LEAVE(AUTHOR_PAUSE_REASON_LEAVE),
    BAD_NETWORK(AUTHOR_PAUSE_REASON_BAD_NETWORK),
    SHARE(AUTHOR_PAUSE_REASON_SHARE);

    private int mReason;

    AuthorPauseReason(int reason) {
      this.mReason = reason;
    }

    /**
     * Overload beside the built-in valueOf(String); a code with no match, such as 7, returns
     * LEAVE.
     */
    public static AuthorPauseReason valueOf(int reason) {
      for (AuthorPauseReason pauseReason : values()) {
        if (pauseReason.mReason == reason) {
          return pauseReason;
        }
      }
      return LEAVE; // default
    }
  }

  enum AssistantType {
    AUDIENCE,
    SUPER_ADMIN,
    ADMIN,
    PUSHER;

    /**
     * Maps by declaration order, so 2 gives ADMIN while -1 or 4 give AUDIENCE; reordering the
     * constants changes that mapping.
     */
    public static AssistantType fromInt(int type) {
      if (type >= 0 && type < AssistantType.values().length) {
        return AssistantType.values()[type];
      }
      return AssistantType.AUDIENCE;
    }

    public boolean isAdmin(){
      return this == SUPER_ADMIN || this == ADMIN;
    }
  }

  enum ResolutionType {
    STANDARD("standard"), HIGH("high"), SUPER("super"), BLUERAY("blueRay");
    private final String mName;

    ResolutionType(String resolution) {
      this.mName = resolution;
    }

    /**
     * Case-sensitive exact match on the stored name, so "High" or null returns STANDARD rather
     * than HIGH.
     */
    public static ResolutionType fromName(String resolution) {
      for (ResolutionType type : values()) {
        if (type.mName.equals(resolution)) {
          return type;
        }
      }
      return STANDARD;
    }

    public String getName() {
      return mName;
    }
  }

  Application getContext();

  LivePlaySDKConfig getConfig();

  void startWithConfig(Application context, LivePlaySDKConfig config);

  RoomHandler prepareRoom(String liveStreamId, LivePrepareInfo prepareInfo);
}
