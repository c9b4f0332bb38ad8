/*
 * A game community (forum / player community) the SDK can show over the game: language, init,
 * its own login, the signed-in community user, showing and deep links, lifecycle, VIP level and
 * sharing.
 */
package com.kwai.allin.sdk.communitywrapper;

import android.app.Activity;
import android.net.Uri;

import com.kwai.allin.sdk.communitywrapper.data.CommunityLanguage;
import com.kwai.allin.sdk.communitywrapper.data.CommunityShareType;
import com.kwai.allin.sdk.communitywrapper.data.CommunityUser;
import com.kwai.allin.sdk.communitywrapper.listener.KwaiGameCommunityAccountListener;
import com.kwai.allin.sdk.communitywrapper.listener.KwaiGameCommunityDeepLinkListener;
import com.kwai.allin.sdk.communitywrapper.listener.KwaiGameCommunityInitListener;
import com.kwai.allin.sdk.communitywrapper.listener.KwaiGameCommunityStateListener;

import java.util.Map;

/**
 * Only the contract is declared here: what each call does is up to the implementing class, so
 * these comments describe what the signatures carry.
 */
public interface IKwaiGameCommunity {

    /**
     * Takes one of the three CommunityLanguage values (ZH_CN, ZH_TW, EN) plus a region string; the
     * overload below takes the language as a free string with two extra strings instead.
     */
    void setLanguage(CommunityLanguage language, String region);

    void setLanguage(String language, String region, String extra1, String extra2);

    boolean isEnable();

    void init(Activity activity, KwaiGameCommunityInitListener callback);

    /**
     * Same as the two-argument init, but with an explicit community id.
     */
    void init(Activity activity, String communityId, KwaiGameCommunityInitListener callback);

    void login(KwaiGameCommunityAccountListener listener);

    void login(String userId, KwaiGameCommunityAccountListener listener);

    void logout();

    boolean isLoggedIn();

    /**
     * Returns a CommunityUser, whose public non-final fields carry the community uid, game uid,
     * nickname, gender, avatar and VIP level.
     */
    CommunityUser getCurrentAccount();

    /**
     * gender is an int, the same type as CommunityUser.userGender.
     */
    void updateProfile(String userName, String userIconUrl, int gender);

    void setCommunityListener(KwaiGameCommunityStateListener listener);

    void show(Activity activity);

    /**
     * Shows by deep link string, where the other overload takes the activity to show over.
     */
    void show(String deeplink);

    void prepare(Uri parameters);

    void jump(String deeplink, KwaiGameCommunityDeepLinkListener listener);

    /**
     * Adds a String-to-String parameter map to the jump above.
     */
    void jump(String deeplink, Map<String, String> params, KwaiGameCommunityDeepLinkListener listener);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void updateVipLevel(int vipLevel);

    /**
     * shareType is IMAGE or URL, the two CommunityShareType values.
     */
    void share(CommunityShareType shareType, String userName, String userIconUrl, String url);
}
