/*
 * One decoded video frame in YUV form, as KsLivePlayerAdapter hands it out through getYUVData.
 * Nothing in the SDK fills or reads its planes; the adapter only carries the reference.
 */
package com.kwai.sdk.liveroom.player;

public class YUVData {
}
