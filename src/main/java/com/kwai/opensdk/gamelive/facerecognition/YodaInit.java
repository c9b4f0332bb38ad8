/*
 * Configures the Yoda web container once per process with an OkHttp download client, hybrid
 * requests always enabled, a cookie host list and a JS bridge API map. A holder-based singleton
 * keeps hasInit so that repeated init calls do nothing.
 */
package com.kwai.opensdk.gamelive.facerecognition;

import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.internal.task.AzerothInit;
import com.kwai.yoda.Yoda;
import com.kwai.yoda.YodaInitConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class YodaInit {
    /**
     * Not volatile and not synchronised; it is set only after initConfig returns, so an early
     * return for a null application leaves it false and a later call can retry.
     */
    private boolean hasInit;

    private YodaInit() {
    }

    private static class YodaInitHolder {
        private static YodaInit INSTANCE = new YodaInit();
    }

    public static YodaInit getInstance() {
        return YodaInitHolder.INSTANCE;
    }

    public void init() {
        if (AzerothInit.getApplication() == null) {
            Flog.d("Yoda", "application is null");
            return;
        }

        if (hasInit) {
            Flog.d("Yoda", "has init");
            return;
        }

        // The host list and API map are passed as method references, and each call to them builds
        // a new collection.
        Yoda.get().initConfig(AzerothInit.getApplication(), new YodaInitConfig.Builder(AzerothInit.getApplication())
                .setDownloadHttpClient(new OkHttpClient())
                .setHybridRequestEnableSupplier(() -> true)
                .setGlobalCookieHostList(this::buildLocalCookieList)
                .setGlobalJsBridgeApiMap(this::buildLocalApiMap)
                .build());
        hasInit = true;
    }

    private List<String> buildLocalCookieList() {
        return Arrays.asList("video-one.example", "media-two.example", "promo-three.example",
                "account-a.test.media-two.example", "account-b.test.media-two.example");
    }

    /**
     * Each of the three hosts maps to the single pattern ".*", a regex that matches any name; the
     * two account subdomains in the cookie list have no entry here.
     */
    private Map<String, List<String>> buildLocalApiMap() {
        Map<String, List<String>> apiMap = new HashMap<>();
        apiMap.put("promo-three.example", Collections.singletonList(".*"));
        apiMap.put("media-two.example", Collections.singletonList(".*"));
        apiMap.put("video-one.example", Collections.singletonList(".*"));
        return apiMap;
    }
}
