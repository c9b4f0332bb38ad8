/*
 * The SDK's router targets: each id names a screen class, an SDK frame (FrameView) or an activity,
 * found by name when the module that has it is in the app.
 */
package com.kwai.common.internal.router;

import java.util.HashMap;
import java.util.Map;

public class KwaiRouterCatalog {

    public static final String VIEW_LOGOFF_ACCOUNT = "view_logoff_account";
    public static final String ACTIVITY_WEB = "activity_web";

    static final Map<String, String> TARGETS = new HashMap<>();

    static {
        TARGETS.put(VIEW_LOGOFF_ACCOUNT, "com.kwai.opensdk.kwaigame.client.login.logoff.LogoffAccountView");
        TARGETS.put(ACTIVITY_WEB, "com.kwai.common.internal.web.KwaiWebViewActivity");
    }
}
