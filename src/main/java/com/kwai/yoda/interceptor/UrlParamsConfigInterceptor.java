/*
 * Launch options carried in the page url's query (e.g. "?title=Hi&topBarPosition=fixed&hyId=a,b")
 * overwrite the model's fields of the same JSON names; the url itself stays.
 */
package com.kwai.yoda.interceptor;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.yoda.hybrid.ConfigInterceptor;
import com.kwai.yoda.model.LaunchModel;

public class UrlParamsConfigInterceptor extends ConfigInterceptor {

    @Override
    protected void intercept(LaunchModel launchModel) {
        if (launchModel == null || TextUtils.isEmpty(launchModel.getUrl())) {
            return;
        }
        Uri uri = Uri.parse(launchModel.getUrl());
        if (uri.isOpaque()) {
            return;
        }
        JsonObject options = new JsonObject();
        for (String name : uri.getQueryParameterNames()) {
            if (!"url".equals(name)) {
                options.addProperty(name, uri.getQueryParameter(name));
            }
        }
        launchModel.applyOptions(options);
    }
}
