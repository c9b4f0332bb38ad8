/*
 * Sets Yoda up for the whole process through a lazily created singleton. initConfig stores the
 * config and Application, passes the config to YodaBridge, resets and seeds the config
 * interceptors, registers a Wi-Fi receiver, observes the process lifecycle and initializes
 * AndroidNetworking. After that, each move to the foreground updates YodaBridge's foreground flag.
 * In the main process it also calls requestConfig, which starts app and hybrid config update
 * checks at most once per configured interval.
 */
package com.kwai.yoda;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.utils.SystemUtils;
import com.kwai.middleware.azeroth.utils.Utils;
import com.kwai.yoda.hybrid.ConfigInterceptor;
import com.kwai.yoda.hybrid.HybridManager;
import com.kwai.yoda.hybrid.NetworkConnectChangedReceiver;
import com.kwai.yoda.interceptor.BizIdConfigInterceptor;
import com.kwai.yoda.interceptor.UrlParamsConfigInterceptor;

/**
 * 初始化入口设配器
 */
public class Yoda {

  private NetworkConnectChangedReceiver mNetworkConnectChangedReceiver;

  // config
  private YodaInitConfig mInitConfig;

  // application
  private Application mApplication;

  /**
   * elapsedRealtime of the last accepted requestConfig call; it stays 0 until the first one.
   */
  private long mLastRequestTimestamp;

  private LifecycleObserver mAppLifecycleObserver = new LifecycleObserver() {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForeground() {
      YodaBridge.get().setForeground(true);
      // Only the main process requests config; other processes only update the foreground flag.
      if (SystemUtils.isInMainProcess(Azeroth.get().getContext())) {
        requestConfig();
      }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackground() {
      YodaBridge.get().setForeground(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onAppDestroy() {
      // The receiver is unregistered only if there is an Application to unregister it from.
      // Clearing the observer field drops it from this singleton.
      if (mNetworkConnectChangedReceiver != null) {
        if (mApplication != null) {
          mApplication.unregisterReceiver(mNetworkConnectChangedReceiver);
        }
        mNetworkConnectChangedReceiver = null;
        mAppLifecycleObserver = null;
      }
    }
  };

  private static class LazyLoadHolder {
    static final Yoda sInstance = new Yoda();
  }

  public static Yoda get() {
    return LazyLoadHolder.sInstance;
  }

  /**
   * 获取当前初始化Config对象
   *
   * @return YodaInitConfig
   */
  public YodaInitConfig getConfig() {
    return mInitConfig;
  }

  /**
   * 初始化Yoda配置
   *
   * @param application Application
   * @param config 默认配置文件
   */
  public void initConfig(Application application, YodaInitConfig config) {
    // The fields are stored before YodaBridge.init, which throws IllegalStateException for a null
    // config, so a null config leaves them set with nothing else initialized. YodaInitConfig is
    // accepted there as a BridgeInitConfig.
    this.mInitConfig = config;
    this.mApplication = application;
    // 初始化YodaBridge配置
    YodaBridge.get().init(config);

    // 初始化 Config Interceptor
    ConfigInterceptor.init();

    // 添加默认业务Id拦截器
    ConfigInterceptor.add(new BizIdConfigInterceptor());
    // 添加默认URL参数拦截器
    ConfigInterceptor.add(new UrlParamsConfigInterceptor());

    // 注册网络变化接收器
    registerNetworkConnectChangeReceiver(application);

    // 观察App生命周期
    observeLifecycle();

    // 如果外部有设置区分Yoda一套全面网络配置策略, 则优先使用
    if (config.getDownloadHttpClient() != null) {
      // A download HTTP client supplied in the config replaces AndroidNetworking's default client.
      AndroidNetworking.initialize(application.getApplicationContext(), config.getDownloadHttpClient());
    }
    else {
      AndroidNetworking.initialize(application.getApplicationContext());
    }
    AndroidNetworking.enableLogging();
    // 不记录请求头，避免 Cookie 等凭据进入日志
    AndroidNetworking.enableLogging(HttpLoggingInterceptor.Level.BASIC);
  }

  /**
   * Lifecycle observers must be added on the main thread. A newly added observer is brought up to
   * the current state, so an app already in the foreground still gets ON_START and a config
   * request.
   */
  private void observeLifecycle() {
    Utils.runOnUiThread(
            () ->
                    ProcessLifecycleOwner.get().getLifecycle().addObserver(mAppLifecycleObserver)
    );
  }

  /**
   * 注册网络切换监听Receiver
   * @param application Application
   */
  private void registerNetworkConnectChangeReceiver(Application application) {

    // The null check keeps repeated initConfig calls from registering a second receiver. With a
    // null application the receiver is created but never registered.
    if (mNetworkConnectChangedReceiver == null) {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
      intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

      mNetworkConnectChangedReceiver = new NetworkConnectChangedReceiver();
      if (application != null) {
        application.registerReceiver(mNetworkConnectChangedReceiver, intentFilter);
      }
    }
  }

  public boolean isForeground() {
    return YodaBridge.get().isForeground();
  }

  /**
   * request hybrid config for incremental update
   */
  public void requestConfig() {
    // Example: with an interval of 60000 ms and the last request at 10000, a call at 50000 gives
    // 40000, which is not greater than 60000, so it is skipped; a call at 70001 passes. A null
    // config or disabled hybrid requests skip it entirely.
    if (get().getConfig() != null && get().getConfig().getHybridRequestEnable()
            && SystemClock.elapsedRealtime() - mLastRequestTimestamp > get().getConfig().getRequestConfigTimeInterval()) {
      // The timestamp is updated before both checks are issued with a null argument, so calls
      // within the interval are skipped from this point on.
      mLastRequestTimestamp = SystemClock.elapsedRealtime();
      HybridManager.get().checkAppConfigUpdate(null);
      HybridManager.get().checkHybridConfigUpdate(null);
    }
  }
}
