/*
 * One quality of a live manifest group: its URL, display name, quality type (how a remembered
 * choice is matched) and whether it is the group's default.
 */
package com.kwai.video.ksliveplayer.model;

public class StreamVariant {
    public String url;
    public String name;
    public String qualityType;
    public boolean isDefault;
}
