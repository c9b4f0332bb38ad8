/*
 * The viewer's position, sent with every live-play request.
 */
package com.kwai.gzone.live.opensdk.model;

public class Location {
    public double mLatitude;
    public double mLongitude;
}
