/*
 * Replaces the page url and launch options with the app config's entry for the model's business
 * id, through ConfigHelper.replaceBizConfig.
 */
package com.kwai.yoda.interceptor;

import com.kwai.yoda.helper.ConfigHelper;
import com.kwai.yoda.hybrid.ConfigInterceptor;
import com.kwai.yoda.model.LaunchModel;

public class BizIdConfigInterceptor extends ConfigInterceptor {

    @Override
    protected void intercept(LaunchModel launchModel) {
        ConfigHelper.replaceBizConfig(launchModel);
    }
}
