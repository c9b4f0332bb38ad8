/*
 * Names shared by the bridge, its injected script (assets/yoda_bridge.js) and the page.
 */
package com.kwai.yoda.bridge;

public final class Const {

    /** Asset holding the bridge script. */
    public static final String JAVASCRIPT_FILE_NAME = "yoda_bridge.js";

    /** The name the bridge object has in the page. */
    public static final String JAVASCRIPT_INTERFACE_NAME = "__yodaBridge__";

    public static final String JAVA_SCRIPT_PROTOCOL = "javascript:%s";

    public static final String INVOKE_CALLED_STRING_FORMAT =
            "invoke: nameSpace = %s, cmd = %s, params = %s, callbackId = %s";

    /** Command the script sends once it is in the page. */
    public static final String BRIDGE_JAVA_SCRIPT_INJECTED = "setBridgeReady";

    /** tool.getApiList, answered without the security check. */
    public static final String BRIDGE_JAVA_SCRIPT_API_LIST = "getApiList";

    private Const() {
    }
}
