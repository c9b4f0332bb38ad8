/*
 * What the host app tells the live-play SDK on each request: the viewer's access token and user
 * id, an optional long-connection address ("host:port") tried before the server's, and the
 * viewer's location; each may be null.
 */
package com.kwai.gzone.live.opensdk.interfaces;

import com.kwai.gzone.live.opensdk.model.Location;

public interface LivePlaySDKAgent {
    String accessToken();

    String getKwaiUserId();

    String getSocketAddr();

    Location location();
}
