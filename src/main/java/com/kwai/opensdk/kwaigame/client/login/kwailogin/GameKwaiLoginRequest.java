/*
 * Asks the maker's app for an authorization of the game (scope, state with the game account,
 * response type, where it came from). APP opens the installed maker's app (the main app first,
 * else the lite one) at its authorization scheme; the app returns to the game through the game's
 * scheme (AllInSchemeClient) with the code, which the SDK's onNewIntent exchanges. H5 opens the
 * same authorization page of the OAuth host in the SDK's web view.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PackageUtil;
import com.kwai.opensdk.AllInSchemeClient;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.login.KwaiLoginType;

public class GameKwaiLoginRequest extends CoreRequest {

    private static final String TAG = "GameKwaiLoginRequest";
    private static final String APP_SCHEME_KWAI = "kwai://authorization";
    private static final String APP_SCHEME_NEBULA = "ksnebula://authorization";
    private static final int MIN_API_LEVEL = 2;

    private final String scope;
    private final String state;
    private final String responseType;
    private final KwaiLoginType loginType;
    private final String fromSource;

    public GameKwaiLoginRequest(String scope, String state, String responseType, KwaiLoginType loginType,
                                String fromSource) {
        this.scope = scope;
        this.state = state;
        this.responseType = responseType;
        this.loginType = loginType;
        this.fromSource = fromSource;
    }

    private Uri.Builder query(Uri.Builder builder) {
        return builder.appendQueryParameter("app_id", DataUtil.getAppId())
                .appendQueryParameter("scope", scope)
                .appendQueryParameter("state", state)
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("from_source", fromSource)
                .appendQueryParameter("redirect_uri", AllInSchemeClient.getReturnScheme());
    }

    @Override
    public boolean execute(Activity activity) {
        if (activity == null) {
            return false;
        }
        Intent intent;
        if (loginType == KwaiLoginType.APP) {
            String pkg = PackageUtil.getKwaiAppSupportAPILevel(activity, PackageUtil.KWAI_PACKAGE) >= MIN_API_LEVEL
                    ? PackageUtil.KWAI_PACKAGE : PackageUtil.NEBULA_PACKAGE;
            String scheme = PackageUtil.KWAI_PACKAGE.equals(pkg) ? APP_SCHEME_KWAI : APP_SCHEME_NEBULA;
            intent = new Intent(Intent.ACTION_VIEW, query(Uri.parse(scheme).buildUpon()).build()).setPackage(pkg);
            setPackageName(pkg);
        } else {
            Uri page = query(Uri.parse(CommonConstant.getOAuth2OnlineHost() + "/oauth2/authorize").buildUpon()).build();
            intent = new Intent(activity, KwaiWebViewActivity.class).putExtra("extra_url", page.toString());
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            Flog.e(TAG, "cannot open the authorization: " + e);
            return false;
        }
    }

    @Override
    public boolean needValidateApp() {
        return loginType == KwaiLoginType.APP;
    }

    @Override
    public void onValidateAppError() {
        Flog.e(TAG, "the maker's app is not installed");
    }

    @Override
    public String getCommand() {
        return "game.kwai.login";
    }
}
