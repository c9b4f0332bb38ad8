/*
 * Features a game can register with AllInSDKClient.registerFeatures.
 */
package com.kwai.common;

public enum FeaturesListType {
    FEED_BACK
}
