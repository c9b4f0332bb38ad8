/*
 * Callback of a game community (DeepLinkListener without members used in this app).
 */
package com.kwai.allin.sdk.communitywrapper.listener;

public interface KwaiGameCommunityDeepLinkListener {
}
