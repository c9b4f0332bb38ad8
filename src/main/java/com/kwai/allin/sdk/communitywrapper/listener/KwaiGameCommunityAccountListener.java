/*
 * Callback of a game community (AccountListener without members used in this app).
 */
package com.kwai.allin.sdk.communitywrapper.listener;

public interface KwaiGameCommunityAccountListener {
}
