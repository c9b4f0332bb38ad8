/*
 * Decides whether a page URL may use the JS bridge, whether a given bridge call is allowed, and
 * whether cookies may be injected for a URL. It does this with host lists and API rule maps that
 * it merges lazily from app config parameters and the init config. checkUrl goes through
 * isBridgeHost, which records either the matched whitelist key in mLegalDomainUrl or the fallback
 * host in mDegradeUrlHost. checkFunction then reads those fields, so its answer reflects the URL
 * most recently passed to checkUrl. Both merged collections are built once and kept for the life
 * of the instance.
 */
package com.kwai.yoda.hybrid;

import com.kwai.middleware.azeroth.utils.NetworkUtils;
import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.yoda.Yoda;
import com.kwai.yoda.YodaBridge;
import com.kwai.yoda.YodaInitConfig;
import com.kwai.yoda.model.AppConfigParams;
import com.kwai.yoda.util.CheckUtil;
import com.kwai.yoda.util.NetUtil;
import com.kwai.yoda.util.YodaLogUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class HybridSecurityPolicyChecker implements SecurityPolicyChecker {

  private static final String TAG = "HybridSecurityPolicyChecker";
  /**
   * Built once under COOKIE_LOCK by getCookieHostList; volatile so that the null check outside the
   * lock sees the assignment.
   */
  private volatile Set<String> mCookieHosts;
  /**
   * Maps each whitelist host key to its API regex rules; built once under BRIDGE_LOCK by
   * getJsBridgeApiMap.
   */
  private volatile Map<String, List<String>> mBridgeApiMap;
  private final Object COOKIE_LOCK = new Object();
  private final Object BRIDGE_LOCK = new Object();
  /**
   * Set only by isBridgeHost when no whitelist map is available and the host hits the built-in
   * pattern; while it is non-empty, checkFunction allows every call.
   */
  private String mDegradeUrlHost;
  /**
   * The whitelist key that matched in the latest isBridgeHost call; checkFunction looks up its
   * rule list.
   */
  private String mLegalDomainUrl;

  @Override
  public boolean checkCookie(String url) {
    String host = NetworkUtils.getHost(url);
    return NetUtil.checkInjectHost(getCookieHostList(), host);
  }

  @Override
  public boolean checkUrl(String url) {
    return isBridgeHost(url);
  }

  @Override
  public boolean checkFunction(String funcName, String apiName) {
    Map<String, List<String>> jsBridgeApiMap = getJsBridgeApiMap();
    if (!TextUtils.isEmpty(mDegradeUrlHost)) {
      // 如果UrlHost为降级域名，则无需检测方法名
      return true;
    }
    // Without a prior successful checkUrl, mLegalDomainUrl is null and every call is refused.
    if (TextUtils.isEmpty(mLegalDomainUrl)
        || jsBridgeApiMap == null
        || !jsBridgeApiMap.containsKey(mLegalDomainUrl)) {
      return false;
    }
    List<String> stringList = jsBridgeApiMap.get(mLegalDomainUrl);
    if (stringList == null || stringList.size() == 0) {
      return false;
    }
    // Each rule is a full-string regex matched against "funcName.apiName". For example, rule
    // "ui\\..*" admits funcName "ui" with apiName "setTitle", but not "tool.ui". A null rule
    // becomes an empty pattern, which never matches because the target always holds a dot.
    String target = funcName + "." + apiName;
    // 遍历命中列表，满足其中一个则返回true
    for (String item : stringList) {
      // 命中yodaJsBridge白名单的Api规则
      if (Pattern.compile(TextUtils.emptyIfNull(item)).matcher(target).matches()) {
        return true;
      }
    }
    return false;
  }

  protected Collection<String> getCookieHostList() {
    YodaInitConfig config = Yoda.get().getConfig();
    if (mCookieHosts == null) {
      synchronized (COOKIE_LOCK) {
        // Hosts from app config and from the global config are merged, and duplicates collapse in
        // the set.
        if (mCookieHosts == null) {
          mCookieHosts = new HashSet<>();
          AppConfigParams appConfigParams = YodaBridge.sAppConfigParams;
          // 合并Cookie下发配置Domain参数
          if (appConfigParams != null
              && appConfigParams.mDomainInfo != null
              && appConfigParams.mDomainInfo.mInjectCookies != null) {
            mCookieHosts.addAll(appConfigParams.mDomainInfo.mInjectCookies);
          }
          // 合并全局Cookie下发配置
          Collection<String> initCookieHostList = null;
          if (config != null) {
            initCookieHostList = config.getGlobalCookieHosts().get();
          }
          if (initCookieHostList != null) {
            mCookieHosts.addAll(initCookieHostList);
          }
        }
      }
    }
    // When the merged set is empty, the config's degrade hosts are returned on every call without
    // being cached; with no config, the empty set is returned.
    if (mCookieHosts.isEmpty()) {
      if (config != null) {
        return config.getDegradeCookieHosts();
      }
    }
    return mCookieHosts;
  }

  public synchronized boolean isBridgeHost(String url) {
    // 需要重置降级域名和合法域名
    mDegradeUrlHost = null;
    mLegalDomainUrl = null;
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    String host = null;
    try {
      // 获取目标URL的主机名
      host = NetworkUtils.getHost(url);
    } catch (Exception e) {
      YodaLogUtil.e(TAG, e.getMessage());
    }
    if (TextUtils.isEmpty(host)) {
      return false;
    }
    // 获取yodaJsBridge白名单
    Map<String, List<String>> jsBridgeApiMap = getJsBridgeApiMap();
    if (jsBridgeApiMap != null) {
      // The first matching key in HashMap iteration order wins, so when keys overlap, which rule
      // list is chosen is unspecified.
      for (String destHost : jsBridgeApiMap.keySet()) {
        // 主机名与授权域名相同，或以其带前缀形式结尾
        if (!TextUtils.isEmpty(destHost)
            && (host.endsWith(CheckUtil.getHostWithPrefix(destHost)) || host.equals(destHost))) {
          mLegalDomainUrl = destHost;
          return true;
        }
      }
    } else { // 降级，命中Yoda SDK内预存的域名规则
      if (CheckUtil.KWAI_HOSTS_PATTERN.matcher(host).find()) {
        mDegradeUrlHost = host;
        return true;
      }
    }
    return false;
  }

  protected Map<String, List<String>> getJsBridgeApiMap() {
    YodaInitConfig config = Yoda.get().getConfig();
    if (mBridgeApiMap == null) {
      synchronized (BRIDGE_LOCK) {
        if (mBridgeApiMap == null) {
          mBridgeApiMap = new HashMap<>();
          AppConfigParams appConfigParam = HybridManager.get().getAppConfigParams();
          if (appConfigParam != null
              && appConfigParam.mDomainInfo != null
              && appConfigParam.mDomainInfo.mJsBridgeApiMap != null) {
            mBridgeApiMap.putAll(appConfigParam.mDomainInfo.mJsBridgeApiMap);
          }
          // 合并全局Api配置map
          Map<String, List<String>> globalJsBridgeApiMap = null;
          if (config != null) {
            globalJsBridgeApiMap = config.getGlobalJsBridgeApiMap().get();
          }
          if (globalJsBridgeApiMap != null) {
            // Global entries are put last, so for a key present in both sources, the global rule
            // list replaces the app one.
            mBridgeApiMap.putAll(globalJsBridgeApiMap);
          }
        }
      }
    }
    if (mBridgeApiMap.isEmpty()) {
      if (config != null) {
        return config.getDegradeJsBridgeApiMap();
      }
    }
    return mBridgeApiMap;
  }
}
