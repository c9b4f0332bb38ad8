/*
 * The SDK's environment flags. isUserTest and isLiveTest follow the test-environment switch
 * (CommonConfigManager.setTestEnv / the kwai_test_env SDK config); DEBUG follows kwai_debug.
 */
package com.kwai.common;

public class KwaiGameConstant {

    /** Account and game servers: test hosts when true. */
    public static boolean isUserTest = false;
    /** Live servers: staging when true. */
    public static boolean isLiveTest = false;
    public static boolean DEBUG = false;
}
