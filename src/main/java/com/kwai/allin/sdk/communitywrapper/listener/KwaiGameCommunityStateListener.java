/*
 * Callback of a game community (StateListener without members used in this app).
 */
package com.kwai.allin.sdk.communitywrapper.listener;

public interface KwaiGameCommunityStateListener {
}
