/*
 * Copies a KTUser's profile fields onto a newly created CommunityUser, so callers deal only with
 * the wrapper type.
 */
package com.kwai.allin.sdk.communitywrapper.impl;

import com.ktplay.open.KTUser;
import com.kwai.allin.sdk.communitywrapper.data.CommunityUser;

public class WrapperUtil {
    public static CommunityUser wrapKTUser(KTUser ktUser) {
        CommunityUser communityUser = new CommunityUser();
        // A null input yields a default CommunityUser rather than null, so callers never need
        // their own null check on the result.
        if (ktUser == null) return communityUser;
        communityUser.communityUid = ktUser.userId;
        communityUser.userCity = ktUser.city;
        communityUser.gameUid = ktUser.gameUserId;
        communityUser.nickname = ktUser.nickname;
        communityUser.userGender = ktUser.gender;
        communityUser.userAvatar = ktUser.headerUrl;
        communityUser.vipLevel = ktUser.vipLevel;
        communityUser.isNicknameChanged = ktUser.isNicknameChanged();
        return communityUser;
    }
}
