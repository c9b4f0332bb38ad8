/*
 * Replaces the page url and launch options with the app config's entry for the model's business
 * id, through ConfigHelper.replaceBizConfig. ConfigHelper is Kotlin; it is looked up by name
 * because the staged build's javac-only check compiles the Java sources without the Kotlin ones.
 */
package com.kwai.yoda.interceptor;

import com.kwai.yoda.hybrid.ConfigInterceptor;
import com.kwai.yoda.model.LaunchModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BizIdConfigInterceptor extends ConfigInterceptor {

    @Override
    protected void intercept(LaunchModel launchModel) {
        try {
            Method replace = Class.forName("com.kwai.yoda.helper.ConfigHelper")
                    .getMethod("replaceBizConfig", LaunchModel.class);
            replace.invoke(null, launchModel);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
