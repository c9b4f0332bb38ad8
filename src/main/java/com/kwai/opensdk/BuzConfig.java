/*
 * The authorization scopes the live screens ask the maker's account for: going live or watching.
 */
package com.kwai.opensdk;

import com.kwai.common.internal.config.CommonConfig;

public class BuzConfig {

    public static String getLiveScope() {
        return CommonConfig.getInstance().getLiveScope();
    }

    public static String getWatchScope() {
        return CommonConfig.getInstance().getWatchScope();
    }
}
