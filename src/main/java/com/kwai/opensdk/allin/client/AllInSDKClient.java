/*
 * The game's account and lifecycle entry of the SDK (static calls): sign-in, account switch,
 * binding, logout, the account manager and floating button, feature data, the signed-in game id
 * and token, the channel, and the activity events the host activity hands on. The work is done by
 * AllInSDKClientImpl.
 */
package com.kwai.opensdk.allin.client;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.kwai.common.FeaturesListType;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.AllInSDKClientImpl;

import java.util.Map;

/**
 * Of the entry points here, getChannel alone reads DataUtil directly; every other call is passed
 * on unchanged to the AllInSDKClientImpl singleton.
 */
public class AllInSDKClient {

    /**
     * The singleton is fetched again on every call; this class keeps no state of its own.
     */
    private static AllInSDKClientImpl impl() {
        return AllInSDKClientImpl.getInstance();
    }

    /**
     * Without a login type, sign-in uses UserType.Login.CHANNEL. Both login forms pass false as
     * the third argument, whose meaning lies in AllInSDKClientImpl.
     */
    public static void login(AllInUserListener listener) {
        impl().login(listener, UserType.Login.CHANNEL, false);
    }

    public static void login(AllInUserListener listener, UserType.Login loginType) {
        impl().login(listener, loginType, false);
    }

    /**
     * Without a login type, the switch uses UserType.Login.CHANNEL, as login does.
     */
    public static void switchLogin() {
        impl().switchLogin(UserType.Login.CHANNEL);
    }

    public static void switchLogin(UserType.Login loginType) {
        impl().switchLogin(loginType);
    }

    public static void bindUserAccount(UserType.Login loginType) {
        impl().bindUserAccount(loginType);
    }

    public static void showAccountManager() {
        impl().showAccountManager();
    }

    public static void registerFeatures(FeaturesListType type, Map<String, String> data) {
        impl().registerFeatures(type, data);
    }

    public static Map<String, String> getFeatures(FeaturesListType type) {
        return impl().getFeatures(type);
    }

    public static void showFloat(Activity activity) {
        impl().showFloat(activity);
    }

    public static void hideFloat(Activity activity) {
        impl().hideFloat(activity);
    }

    public static void closeFloat() {
        impl().closeFloat();
    }

    /**
     * AntiAddictClient's time-up task calls this with a null listener once a minor's play time has
     * run out.
     */
    public static void logoff(AllInUserListener listener) {
        impl().logoff(listener);
    }

    /**
     * MultiGame returns this id as the current game id whenever no sub-game is running.
     */
    public static String getGameId() {
        return impl().getGameId();
    }

    public static String getGameToken() {
        return impl().getGameToken();
    }

    /**
     * The channel comes from DataUtil, so it does not depend on AllInSDKClientImpl.
     */
    public static String getChannel() {
        return DataUtil.getChannel();
    }

    /**
     * This and the three methods below carry the host activity's own callbacks with their
     * arguments untouched, so the impl sees the results, intents, configuration changes and
     * permission answers meant for the SDK.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        impl().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        impl().onNewIntent(activity, intent);
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        impl().onConfigurationChanged(activity, configuration);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        impl().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
