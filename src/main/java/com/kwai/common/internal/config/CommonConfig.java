/*
 * The game's own settings from the SDK config: the maker's-app authorization scopes (kwai_scope,
 * kwai_live_scope, kwai_watch_scope), whether login asks to follow the game (kwai_need_following),
 * and the live id and app name the live servers know the game by.
 */
package com.kwai.common.internal.config;

import com.kwai.common.utils.DataUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommonConfig {

    /** Response type asked of the authorization server. */
    public static final String TYPE = "code";

    private static final CommonConfig INSTANCE = new CommonConfig();

    public static CommonConfig getInstance() {
        return INSTANCE;
    }

    private CommonConfig() {
    }

    public boolean needFollowing() {
        return Boolean.valueOf(DataUtil.getSDKConfig("kwai_need_following", "false"));
    }

    public Collection<String> getScope() {
        List<String> scopes = new ArrayList<>();
        for (String s : DataUtil.getSDKConfig("kwai_scope", "user_info").split(",")) {
            if (!s.trim().isEmpty()) {
                scopes.add(s.trim());
            }
        }
        return scopes;
    }

    public String getLiveScope() {
        return DataUtil.getSDKConfig("kwai_live_scope", "user_info,game_live");
    }

    public String getWatchScope() {
        return DataUtil.getSDKConfig("kwai_watch_scope", "user_info,game_watch_live");
    }

    public int getLiveId() {
        try {
            return Integer.parseInt(DataUtil.getSDKConfig("kwai_live_id", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getLiveAppName() {
        return DataUtil.getSDKConfig("live_app_name", "");
    }
}
