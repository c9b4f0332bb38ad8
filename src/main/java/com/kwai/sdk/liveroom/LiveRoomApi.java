/*
 * Provides one shared live-room entry point for the app. init stores the application context and
 * environment listener, starts the player and open-live adapters, and registers a connectivity
 * receiver. Login info and listeners set beforehand are then used by enter, which checks
 * parameters, SDK state, account and activity in that order before starting the room through
 * OpenLiveSdkAdapter. When entry goes through the simple-listener overload, the wrapping
 * SdkDefaultLiveRoomListener is kept in mDefaultLiveRoomListener and acts as the handle for later
 * user-info updates, gifts, mode switches and stop. Config and room info are single long-lived
 * objects handed out by reference.
 */
package com.kwai.sdk.liveroom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.kuaishou.aegon.Aegon;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.livecommon.Logger;
import com.kwai.sdk.liveroom.common.Constants;
import com.kwai.sdk.liveroom.common.Log;
import com.kwai.sdk.liveroom.model.Gift;
import com.kwai.sdk.liveroom.model.LiveConfig;
import com.kwai.sdk.liveroom.model.LiveRoomInfo;
import com.kwai.sdk.liveroom.model.LoginInfo;
import com.kwai.sdk.liveroom.network.NetworkReceiver;
import com.kwai.sdk.liveroom.openlivesdk.OpenLiveSdkAdapter;
import com.kwai.sdk.liveroom.player.KsLivePlayerAdapter;
import com.kwai.sdk.liveroom.ui.ILiveView;
import com.kwai.sdk.liveroom.ui.LiveListView;
import com.kwai.sdk.liveroom.ui.SdkDefaultLiveRoomListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveRoomApi {
    private static final String TAG = "LiveRoomApi";
    /**
     * getInstance always returns this eagerly created object; the constructor sets nothing, so all
     * fields keep their defaults until init.
     */
    protected static LiveRoomApi sInstance = new LiveRoomApi();
    /**
     * Null until init; while it is null, enter reports ERROR_CODE_NOT_INIT_SDK.
     */
    private Context mContext;
    private String mCurrencyName = "";
    // 内部的LiveRoomListener
    private SdkDefaultLiveRoomListener mDefaultLiveRoomListener;
    /**
     * Set by setupWatchLiveListener; together with mTempLiveStartListener, this class only ever
     * passes it on, in showAggregationList.
     */
    private LiveRoomListener mTempLiveRoomListener;
    private LiveRoomStartLiveListener mTempLiveStartListener;
    private SDKEnvListener mSDKEnvListener;
    /**
     * Set by setAccountInfo; enter refuses to proceed while it is null.
     */
    private LoginInfo mLoginInfo;

    /**
     * setLiveConfig merges into this instance instead of replacing it, so a reference obtained
     * from getLiveConfig stays current.
     */
    private LiveConfig mLiveConfig = new LiveConfig();
    private LiveRoomInfo mRoomInfo = new LiveRoomInfo();
    // 是否为debug模式
    private boolean mDebug = false;

    // 单例
    protected LiveRoomApi() {
    }

    public static LiveRoomApi getInstance() {
        return sInstance;
    }

    /**
     * 初始化
     *
     * @param mSDKEnvListener
     * @param context
     */
    public void init(Application context, SDKEnvListener mSDKEnvListener) {
        // The context is stored first, which is what makes enter treat the SDK as initialised.
        this.mContext = context;
        this.mSDKEnvListener = mSDKEnvListener;
        KsLivePlayerAdapter.init(context);
        OpenLiveSdkAdapter.startWithConfig(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        final NetworkReceiver networkReceiver = new NetworkReceiver();
        // Each call to init registers another NetworkReceiver on the context; nothing in this
        // class unregisters it.
        mContext.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * 设置用户信息
     *
     * @param account
     */
    public void setAccountInfo(LoginInfo account) {
        mLoginInfo = account;
    }

    public Context getContext() {
        return mContext;
    }

    // ************************* watch live main function ***********************


    /**
     * 方便app调试观看直播是否正常。
     *
     * @param playUrl
     * @return
     */
    public KsLivePlayerAdapter createIJKPlayer(String playUrl) {
        //init ijkplayer
        try {
            // Any failure from Aegon.getCronetEngine is printed and ignored, and the player is
            // created and given the URL either way.
            Aegon.getCronetEngine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        KsLivePlayerAdapter player = new KsLivePlayerAdapter(mContext);
        player.setDataSource(playUrl);
        return player;
    }

    /**
     * 配置liveRoomListener
     *
     * @param liveRoomListener
     */
    public void setupWatchLiveListener(LiveRoomListener liveRoomListener) {
        mTempLiveRoomListener = liveRoomListener;
    }

    /**
     * 配置liveRoomSimpleListener
     *
     * @param liveRoomListener
     */
    public void setupWatchLiveListener(LiveRoomSimpleListener liveRoomListener) {
        // Both overloads write the same field, so the last call wins whatever its listener type.
        mTempLiveRoomListener = liveRoomListener;
    }

    /**
     * 开播监听器
     *
     * @param liveRoomStartLiveListener
     */
    public void setupStartLiveListener(
            LiveRoomStartLiveListener liveRoomStartLiveListener) {
        mTempLiveStartListener = liveRoomStartLiveListener;
    }

    /**
     * 显示直播列表
     */
    public void showAggregationList(final Activity mContext, LiveRoomType[] types) {

        // Builds the list URL by appending the current parasitic app id as the app_id query value;
        // the Activity parameter shadows the field mContext, so the list opens on the caller's
        // Activity.
        String url = Constants.getLiveList() + "?app_id=" + MultiGame.getInstance()
                .getCurrentParasiticAppId();
        LiveListView.show(mContext, url, types, mTempLiveRoomListener,
                mTempLiveStartListener);
    }

    /**
     * 进入直播间
     *
     * @param liveStreamId
     * @param liveRoomListener
     */
    public void enter(final Activity activity, String anchorId,
            String liveStreamId, LiveRoomSimpleListener liveRoomListener) {
        // The previous wrapper is released before a new one is created, so only one default
        // listener is live at a time.
        if (mDefaultLiveRoomListener != null) {
            //将之前的直播间 注销
            mDefaultLiveRoomListener.release();
        }
        mDefaultLiveRoomListener = new SdkDefaultLiveRoomListener(activity,
                liveRoomListener);
        // The wrapper, not the caller's listener, is what receives the room events, and it goes
        // through the same checks in the other overload.
        enter(activity, anchorId, liveStreamId, mDefaultLiveRoomListener);
    }

    /**
     * @param activity         当前Activity
     * @param liveStreamId     进入的直播间id
     * @param liveRoomListener 直播间回调
     */
    public void enter(Activity activity, String anchorId, String liveStreamId,
            final LiveRoomListener liveRoomListener) {
        // Checks run in a fixed order: parameters, then init, then account, then the activity;
        // each failure goes to onEnterRoomError with its code and message, and the method returns.
        // A null listener cannot be notified, so that case is only logged.
        if (TextUtils.isEmpty(anchorId) || (liveRoomListener == null)) {
            //回调方法传参数一定不能为空。避免因回调导致空指针
            if (liveRoomListener != null) {
                liveRoomListener.onEnterRoomError(anchorId,
                        LiveRoomErrorCode.ERROR_CODE_ENTER_ROOM_CANCEL_PARAM_INVALID,
                        LiveRoomErrorCode.ERROR_MSG_ENTER_ROOM_CANCEL_PARAM_INVALID);
            } else {
                Log.e("liveroom", "liveRoomListener is null");
            }
            return;
        }
        if (mContext == null) {
            liveRoomListener.onEnterRoomError(anchorId,
                    LiveRoomErrorCode.ERROR_CODE_NOT_INIT_SDK,
                    LiveRoomErrorCode.ERROR_MSG_NOT_INIT_SDK);
            return;
        }

        if (mLoginInfo == null) {
            liveRoomListener.onEnterRoomError(anchorId,
                    LiveRoomErrorCode.ERROR_CODE_NO_ACCOUNT_INFO,
                    LiveRoomErrorCode.ERROR_MSG_NO_ACCOUNT_INFO);
            return;
        }

        if ((activity == null) || activity.isFinishing()) {
            liveRoomListener.onEnterRoomError(anchorId,
                    LiveRoomErrorCode.ERROR_CODE_ACTIVITY_IS_FINISHING,
                    LiveRoomErrorCode.ERROR_MSG_ACTIVITY_IS_FINISHING);
            return;
        }
        // send requesting event
        liveRoomListener.onEnterRoomStart(anchorId);
        // This overload never touches mDefaultLiveRoomListener, so when called directly it leaves
        // updateUserInfo, showGift, switchModel and stop acting on any wrapper set earlier, or
        // doing nothing.
        OpenLiveSdkAdapter.enterRoom(anchorId, liveStreamId, liveRoomListener);
    }

    /**
     * 更新用户数据
     */
    public void updateUserInfo(String userInfo) {
        // The whole update is skipped when no wrapped room listener exists.
        if (mDefaultLiveRoomListener != null) {
            // 首先更新右上角虚拟币情况。
            Matcher matcher = Pattern.compile("\\d+").matcher(userInfo);
            if (matcher.find()) {
                String currencyValue = matcher.group();
                mDefaultLiveRoomListener.setCountInfo(currencyValue);
                // 更新虚拟币名称
                String currencyName = userInfo.substring(matcher.end());
                if (!TextUtils.isEmpty(currencyName)) {
                    setCurrencyName(currencyName);
                }
            }
            ILiveView roomView = mDefaultLiveRoomListener.getLiveRoomView();
            if (roomView != null) {
                // The view receives the full, unparsed string whether or not a number was found.
                roomView.onUserInfoChange(userInfo);
            }
        }
    }

    public void showGift(Gift gift, int giftCount) {
        if (mDefaultLiveRoomListener != null
                && mDefaultLiveRoomListener.getLiveRoomView() != null) {
            mDefaultLiveRoomListener.getLiveRoomView()
                    .onShowGift(gift, giftCount);
        }
    }

    public ILiveView getLiveRoomView() {
        if (mDefaultLiveRoomListener != null
                && mDefaultLiveRoomListener.getLiveRoomView() != null) {
            return mDefaultLiveRoomListener.getLiveRoomView();
        }
        return null;
    }

    public boolean isTestDev() {
        // True only when init was given an environment listener and that listener reports a test
        // environment.
        return (mSDKEnvListener != null && mSDKEnvListener.isTestEnv());
    }

    public LoginInfo getLoginInfo() {
        return this.mLoginInfo;
    }

    public SDKEnvListener getSDKEnvListener() {
        return this.mSDKEnvListener;
    }

    /**
     * update LiveConfig
     *
     * @param liveConfig
     */
    public void setLiveConfig(LiveConfig liveConfig) {
        mLiveConfig.update(liveConfig);
    }

    public LiveConfig getLiveConfig() {
        return mLiveConfig;
    }

    public LiveRoomInfo getCurrentRoomInfo() {
        return mRoomInfo;
    }

    public void switchModel(int roomMode) {
        if (mDefaultLiveRoomListener != null) {
            mDefaultLiveRoomListener.switchMode(roomMode);
        }
    }

    public void setLogger(Logger log) {
        if (log != null) {
            // A null logger is ignored and the current one kept.
            Log.log = log;
        }
    }

    public boolean stop() {
        // Returns false when there is no wrapped room listener, meaning nothing was closed; the
        // field keeps its value after close.
        if (mDefaultLiveRoomListener != null) {
            mDefaultLiveRoomListener.close();
            return true;
        }
        return false;
    }

    public void setCurrencyName(String currencyName) {
        this.mCurrencyName = currencyName;

    }

    public String getCurrencyName() {
        return this.mCurrencyName;
    }

    /**
     * @return 是否为debug平台。 isTestDev() || isDebug
     */
    public boolean isDebug() {
        // Debug holds when it was set explicitly or when the environment listener reports a test
        // environment.
        return mDebug || isTestDev();
    }

    public void setDebug(boolean debug) {
        this.mDebug = debug;
    }
}
