/*
 * Keeps Yoda bridge state for the whole process behind a lazily created singleton: the init
 * config, the foreground flag that Yoda's lifecycle observer sets, and a concurrent map of hybrid
 * package info keyed by string. Merging into that map also triggers ResourceCache parsing for each
 * incoming key.
 */
package com.kwai.yoda;

import android.support.annotation.IntDef;

import com.kwai.yoda.cache.ResourceCache;
import com.kwai.yoda.model.AppConfigParams;
import com.kwai.yoda.model.HybridPackageInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YodaBridge {

  public static AppConfigParams sAppConfigParams;
  public static final Object CONFIG_PARAM_LOCK = "config_param_lock";

  public static final String SDK_NAME = "yoda";

  /**
   * Debug level of Bridge part.
   */
  @IntDef(flag = true,
          value = {
                  DebugLevel.NONE,
                  DebugLevel.VERBOSE,
                  DebugLevel.DEBUG,
                  DebugLevel.INFO,
                  DebugLevel.WARN,
                  DebugLevel.ERROR,
          })
  @Retention(RetentionPolicy.SOURCE)
  public @interface DebugLevel {

    /**
     * No Print
     */
    int NONE = 0;

    int VERBOSE = 1;
    int DEBUG = 2;
    int INFO = 3;
    int WARN = 4;
    int ERROR = 5;
  }

  private boolean isForeground;

  private BridgeInitConfig mConfig;

  private final Map<String, HybridPackageInfo> mPackageConfigMap;

  /**
   * A ConcurrentHashMap lets the map returned by getHybridConfigMap be read and merged from
   * different threads.
   */
  private YodaBridge() {
    isForeground = false;
    mPackageConfigMap = new ConcurrentHashMap<>();
  }

  private static class LazyLoadHolder {
    static final YodaBridge sInstance = new YodaBridge();
  }

  public static YodaBridge get() {
    return LazyLoadHolder.sInstance;
  }

  /**
   * 获取当前的火星配置
   * @return 当前的火星配置
   */
  public Map<String, HybridPackageInfo> getHybridConfigMap() {
    // Returns the live map, not a copy, so callers see later merges.
    return mPackageConfigMap;
  }

  /**
   * 设置当前的火星配置
   * @param configMap 火星配置
   */
  public void setHybridConfigMap(Map<String, HybridPackageInfo> configMap) {
    // Merges rather than replaces: keys already present are overwritten, other keys are kept, and
    // a null argument is ignored. Each incoming key is then passed to
    // ResourceCache.parseResourceConfig.
    if (configMap != null) {
      mPackageConfigMap.putAll(configMap);
      // 强制触发热缓存
      for(String key : configMap.keySet()) {
        ResourceCache.parseResourceConfig(key);
      }
    }
  }

  public void init(BridgeInitConfig config) {
    // Rejecting null means getConfig is non-null after a successful init; a later call replaces
    // the stored config.
    if (config == null) {
      throw new IllegalStateException("Yoda process() fail");
    }
    mConfig = config;

  }

  public BridgeInitConfig getConfig() {
    return mConfig;
  }

  public boolean aboveDebugLevel() {
    // True only for INFO, WARN and ERROR (3 to 5); NONE, VERBOSE, DEBUG and a missing config all
    // give false.
    return mConfig != null && mConfig.mDebugLevel > DebugLevel.DEBUG;
  }

  public void setForeground(boolean foreground) {
    isForeground = foreground;
  }

  public boolean isForeground() {
    return isForeground;
  }

}
