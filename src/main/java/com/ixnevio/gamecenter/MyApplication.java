/*
 * Sets up the application-wide SDK base class and, after its own onCreate has run, registers the
 * scheme URL list with AllInSchemeClient.
 */
package com.ixnevio.gamecenter;

import android.content.Context;
import android.content.res.Configuration;

import com.kwai.common.AllInApplication;
import com.kwai.opensdk.AllInSchemeClient;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends AllInApplication {
    @Override
    public void onCreate() {
        // super.onCreate runs first, so AllInApplication is set up before AllInSchemeClient.init.
        super.onCreate();
        System.out.println("MyApplication onCreate");
        List<String> yourSchemeUrls = new ArrayList<>();
        yourSchemeUrls.add("kssanguo://home");
        AllInSchemeClient.init(yourSchemeUrls);
    }

    /**
     * This override and the two after it only delegate to AllInApplication.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
