/*
 * Languages a game community can be shown in.
 */
package com.kwai.allin.sdk.communitywrapper.data;

public enum CommunityLanguage {
    ZH_CN,
    ZH_TW,
    EN
}
