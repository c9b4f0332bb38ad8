/*
 * Where the anchor is, as the game reports it; the default is no position (0, 0).
 */
package com.kwai.opensdk.gamelive.data;

public class Location {
    public double latitude;
    public double longitude;
}
