/*
 * What a share into the game community carries.
 */
package com.kwai.allin.sdk.communitywrapper.data;

public enum CommunityShareType {
    IMAGE,
    URL
}
