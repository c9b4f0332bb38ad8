/*
 * A request of the live SDK that runs over an activity (live, watch live, login, logoff). The
 * sender checks needValidateApp (and calls onValidateAppError when the maker's app is missing),
 * sets the calling package, then calls execute; getCommand names the request.
 */
package com.kwai.opensdk.allin.internal;

import android.app.Activity;

public abstract class CoreRequest {

    private String mPackageName;

    public abstract boolean execute(Activity activity);

    public abstract boolean needValidateApp();

    public abstract void onValidateAppError();

    public abstract String getCommand();

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
