/*
 * What the modules tell the SDK core when they set it up (KwaiAPIFactory.init): scopes, ids and
 * environment, where statistics go, the JS bridge and HTTP proxies of their web pages, the phone
 * operators' one-tap login params, the adult-check result and permission results.
 */
package com.kwai.common;

import com.kwai.common.internal.config.JSBridgeProxy;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.HttpProxy;
import com.kwai.common.internal.report.model.StaticsRelation;

import java.util.Collection;
import java.util.Map;

public interface GlobalConfigListener {

    boolean needFollowing();

    Collection<String> getTempScope();

    String getGlobalId();

    String getAllInSDKVersion();

    boolean isTestEnv();

    String getDeviceId();

    void onStatistics(String eventName, Map<String, String> params);

    void onStatistics(String eventName, Map<String, String> params, StaticsRelation staticsRelation);

    void onGetAdultResult(int resultCode);

    JSBridgeProxy getJsBridgeProxy();

    HttpProxy getHttpProxy();

    Collection<String> getWechatPayBugOsVersion();

    PWFreeType[] getPWFreeOperators();

    Map<PWFreeType, PWFreeParam> getPWFreeParams();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    boolean isEnableCertActivity();
}
