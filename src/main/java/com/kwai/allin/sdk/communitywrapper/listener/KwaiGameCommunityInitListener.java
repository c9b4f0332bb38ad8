/*
 * Callback of a game community (InitListener without members used in this app).
 */
package com.kwai.allin.sdk.communitywrapper.listener;

public interface KwaiGameCommunityInitListener {
}
