/*
 * Initializes the VOD player stack. It refreshes player config, installs one native-library
 * loading policy for AwesomeCache and KsMediaPlayer, and loads both. It then applies the cache
 * limit, native log levels and debug keys, and finally starts Aegon, SmartDns and the prefetcher.
 * Work given to AsyncInitProcess runs on the executor from setExecutor, or inline when none is
 * set, so setExecutor and setSoLoader must be called before init to take effect. In main-app mode
 * a repeated init returns early once the native libraries are loaded.
 */
package com.kwai.video.ksvodplayerkit;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.kwai.video.cache.AwesomeCache;
import com.kwai.video.cache.AwesomeCacheInitConfig;
import com.kwai.video.cache.AwesomeCacheSoLoader;
import com.kwai.video.hodor.HodorConfig;
import com.kwai.video.ksvodplayerkit.Logger.KSVodLogger;
import com.kwai.video.ksvodplayerkit.prefetcher.KSPrefetcher;
import com.kwai.video.player.KsMediaPlayerInitConfig;
import com.kwai.video.player.KsSoLoader;
import com.kwai.video.player.kwai_player.KwaiMediaPlayer;
import com.kwai.video.smartdns.KSSmartDns;

import java.io.File;
import java.util.concurrent.Executor;

public class KSVodPlayerInitConfig {
  private static final String TAG = "KSVodPlayerInitConfig";

  private static Executor mExecutor;

  public static void setExecutor(Executor executor) {
    mExecutor = executor;
  }

  public interface VodSoLoader {
    void loadLibrary(String libName)
            throws UnsatisfiedLinkError, SecurityException;
  }

  /**
   * Volatile so that a loader set on one thread is seen by the loader callbacks, which read it
   * only when a library is actually loaded.
   */
  private static volatile VodSoLoader sInjectedSoLoader;

  public static void setSoLoader(VodSoLoader soLoader) {
    sInjectedSoLoader = soLoader;
  }

  private static final String AUTH_KEY = "KwaiGiveMe";

  // so 和 cache策略在int时, 在有contex的情况下,统一使用recursively的loader(再不济也是default),
  // 上层可以自定义实现来进行更换(注意,hodor和awesomeCache使用的是同一个loader, 如果需要分开,上层需要单独设置,暂时不提倡这么做)
  public static void init(Context context) {
    // getCachePath dereferences context, so this overload needs a non-null Context.
    init(context, getCachePath(context));
  }

  public static void init(Context context, boolean enableSingleAppProject) {
    KSVodPlayerConfig.getInstance().ebableMainAppMode(enableSingleAppProject);
    init(context, getCachePath(context));
  }

  public static void init(Context context, String cachePath) {
    init(context, cachePath, null);
  }

  public static void init(final Context context, String cachePath, String defaultStoreDir) {

    // Reloads config and reapplies the cache byte limit only if the libraries are already loaded.
    // On a first init this may run before loading, which is why the limit is set again after
    // KsMediaPlayerInitConfig.init.
    AsyncInitProcess(new Runnable() {
      @Override
      public void run() {
        KSVodPlayerConfig.getInstance().updateConfig();
        if (KsMediaPlayerInitConfig.isSoLibInited()) {
          HodorConfig.setMediaCacheBytesLimit(KSVodPlayerConfig.getInstance().getMaxCacheBytes());
        }
      }
    });

    // The early return skips loader setup, debug keys and the later service start; the config
    // refresh above has already been queued or run.
    if (KSVodPlayerConfig.getInstance().isMainAppMode() && KsMediaPlayerInitConfig.isSoLibInited()) {
      KSVodLogger.i(TAG,
              "KsMediaPlayer has been initialized，No need to initialize again!");
      return;
    }
    // init awesomecache sologder
    AwesomeCacheInitConfig.setSoLoader(new AwesomeCacheSoLoader() {
      @Override
      public void loadLibrary(String libName)
              throws UnsatisfiedLinkError, SecurityException {
        VodSoLoader soLoader;
        // Copying into a local keeps the null check and the call on the same loader if setSoLoader
        // runs concurrently. Fallback order: injected loader, then recursive ReLinker with the
        // context, then plain System.loadLibrary.
        if ((soLoader = sInjectedSoLoader) != null) {
          soLoader.loadLibrary(libName);
        } else if (context != null) {
          ReLinker.recursively().loadLibrary(context, libName);
        } else {
          KSVodLogger.w(TAG,
                  "WARNING! AwesomeCacheSoLoader is using System.loadLibrary");
          System.loadLibrary(libName);
        }
      }
    });
    AwesomeCacheInitConfig.init(context);
    KsMediaPlayerInitConfig.setSoLoader(new KsSoLoader() {
      @Override
      public void loadLibrary(String libName)
              throws UnsatisfiedLinkError, SecurityException {
        VodSoLoader soLoader;
        if ((soLoader = sInjectedSoLoader) != null) {
          soLoader.loadLibrary(libName);
        } else if (context != null) {
          ReLinker.recursively().loadLibrary(context, libName);
        } else {
          KSVodLogger.w(TAG,
                  "WARNING! AwesomeCacheSoLoader is using System.loadLibrary");
          System.loadLibrary(libName);
        }
      }
    });
    // The player loader follows the same three-step fallback as the cache loader above.
    KsMediaPlayerInitConfig.init(context);
    // The native calls only run once the libraries are loaded, since a native method without its
    // library throws UnsatisfiedLinkError.
    if (KsMediaPlayerInitConfig.isSoLibInited()) {
      HodorConfig.setMediaCacheBytesLimit(KSVodPlayerConfig.getInstance().getMaxCacheBytes());
      KwaiMediaPlayer.native_setLogLevel(4);
      KwaiMediaPlayer.native_setKwaiLogLevel(4);
    }

    KwaiMediaPlayer.setPlayerNativeDebugInfoAuthKey(AUTH_KEY);
    HodorConfig.setHodorNativeDebugInfoAuthKey(AUTH_KEY);
    // 所有库加载之后的初始化工作
    AsyncInitProcess(new Runnable() {
      @Override
      public void run() {
        AegonInitConfig.init(context);
        KSSmartDns.getInstance().startService(context); //初始化smartDns
        KSPrefetcher.getInstance().init(context);
      }
    });
  }

  public static boolean isSoLoadCompleted() {
    return KsMediaPlayerInitConfig.isSoLibInited();
  }

  public static void clearCache() {
    AwesomeCache.clearCacheDir();
    KSVodPlayStatManager.getInstance().clearCacheStatus();
  }

  private static String getCachePath(Context mContext) {
    // getExternalCacheDir returns null when external storage is unavailable. The fallback is the
    // app-private "vodCache" directory (mode 0), giving for example <app dir>/vodCache/ACache.
    File cacheDir = mContext.getExternalCacheDir();
    String cachePath;
    if (cacheDir != null) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(cacheDir.getAbsolutePath())
              .append(File.separator)
              .append("ACache");
      cachePath = stringBuilder.toString();
    } else {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(mContext.getDir("vodCache", 0))
              .append(File.separator)
              .append("ACache");
      cachePath = stringBuilder.toString();
    }
    return cachePath;
  }

  /**
   * With an executor, the two init tasks may overlap each other and the rest of init unless that
   * executor runs tasks serially.
   */
  private static void AsyncInitProcess(Runnable runnable) {
    if (mExecutor != null) {
      mExecutor.execute(runnable);
    } else {
      runnable.run();
    }
  }
}
