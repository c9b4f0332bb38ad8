/*
 * The handler of the "Launcher" router. It declares no request function in this app, so a request to
 * it is not dispatched and isSupportFunction answers false for it.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

public class LauncherBridge {

    private static final LauncherBridge INSTANCE = new LauncherBridge();

    public static LauncherBridge getInstance() {
        return INSTANCE;
    }

    private LauncherBridge() {
    }
}
