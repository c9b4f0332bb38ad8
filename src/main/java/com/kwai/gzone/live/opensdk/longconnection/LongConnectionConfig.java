/*
 * What a live room's long connection needs to know about the room and the viewer, read each time
 * it connects.
 */
package com.kwai.gzone.live.opensdk.longconnection;

import com.kwai.gzone.live.opensdk.model.Race;

import java.util.List;

public interface LongConnectionConfig {
    String getLiveStreamId();

    /** "host:port" entries to try in order. */
    List<String> getSocketHostPorts();

    /** Null when the server asks for no race. */
    Race getHorseRace();

    boolean isAnchor();

    String getLocale();

    String getExtraInfo();

    /** False once the room was entered, so the server can tell a re-entry. */
    boolean isFirstEnterRoom();

    String getAttach();

    boolean isAudience();

    String getUserId();
}
