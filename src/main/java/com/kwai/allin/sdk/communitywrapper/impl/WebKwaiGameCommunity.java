/*
 * A single shared community object that only opens a web page. prepare stores a URI's string form
 * in mUrl, and show asks KwaiRouter for the web activity target with that string as the
 * "extra_url" extra. The other interface methods do nothing or return fixed answers: always
 * enabled, never logged in, and a null account. Call prepare before show; otherwise show passes
 * the field's initial value.
 */
package com.kwai.allin.sdk.communitywrapper.impl;

import android.app.Activity;
import android.net.Uri;

import com.kwai.allin.sdk.communitywrapper.IKwaiGameCommunity;
import com.kwai.allin.sdk.communitywrapper.data.CommunityLanguage;
import com.kwai.allin.sdk.communitywrapper.data.CommunityShareType;
import com.kwai.allin.sdk.communitywrapper.data.CommunityUser;
import com.kwai.allin.sdk.communitywrapper.listener.KwaiGameCommunityAccountListener;
import com.kwai.allin.sdk.communitywrapper.listener.KwaiGameCommunityDeepLinkListener;
import com.kwai.allin.sdk.communitywrapper.listener.KwaiGameCommunityInitListener;
import com.kwai.allin.sdk.communitywrapper.listener.KwaiGameCommunityStateListener;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;

import java.util.Map;

public class WebKwaiGameCommunity implements IKwaiGameCommunity {

    /**
     * Set only by prepare and read by both show methods, so it keeps the last non-null URI given,
     * across any number of show calls.
     */
    private String mUrl = "";

    /**
     * Private so that the holder's static field is the only instance.
     */
    private WebKwaiGameCommunity() {
    }

    /**
     * The nested holder class is loaded on first call, and the JVM's one-time class initialization
     * creates INSTANCE, so no explicit locking is needed.
     */
    public static WebKwaiGameCommunity getInstance() {
        return WebKwaiGameCommunityHolder.INSTANCE;
    }

    private static class WebKwaiGameCommunityHolder {
        private static WebKwaiGameCommunity INSTANCE = new WebKwaiGameCommunity();
    }

    @Override
    public void setLanguage(CommunityLanguage language, String region) {

    }

    @Override
    public void setLanguage(String language, String region, String extra1, String extra2) {

    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public void init(Activity activity, KwaiGameCommunityInitListener callback) {

    }

    @Override
    public void init(Activity activity, String communityId, KwaiGameCommunityInitListener callback) {

    }

    @Override
    public void login(KwaiGameCommunityAccountListener listener) {

    }

    @Override
    public void login(String userId, KwaiGameCommunityAccountListener listener) {

    }

    @Override
    public void logout() {

    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public CommunityUser getCurrentAccount() {
        return null;
    }

    @Override
    public void updateProfile(String userName, String userIconUrl, int gender) {

    }

    @Override
    public void setCommunityListener(KwaiGameCommunityStateListener listener) {

    }

    @Override
    public void show(Activity activity) {
        // mUrl is read when show runs, not when the object is built, so a prepare between two show
        // calls changes what the second one opens.
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with("extra_url", mUrl)
                .request();
    }

    @Override
    public void show(String deeplink) {
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with("extra_url", mUrl)
                .request();
    }

    @Override
    public void prepare(Uri parameters) {
        // A null URI leaves the previously stored URL in place rather than clearing it.
        if (parameters == null) {
            return;
        }
        // Stores the URI's full string form, scheme and query included, exactly as the web
        // activity will receive it.
        mUrl = parameters.toString();
    }

    @Override
    public void jump(String deeplink, KwaiGameCommunityDeepLinkListener listener) {

    }

    @Override
    public void jump(String deeplink, Map<String, String> params, KwaiGameCommunityDeepLinkListener listener) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void updateVipLevel(int vipLevel) {

    }

    @Override
    public void share(CommunityShareType shareType, String userName, String userIconUrl, String url) {

    }
}
