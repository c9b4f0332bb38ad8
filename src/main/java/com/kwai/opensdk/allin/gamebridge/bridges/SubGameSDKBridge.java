/*
 * The handler of the "SubGame" router. It declares no request function in this app, so a request to
 * it is not dispatched and isSupportFunction answers false for it.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

public class SubGameSDKBridge {

    private static final SubGameSDKBridge INSTANCE = new SubGameSDKBridge();

    public static SubGameSDKBridge getInstance() {
        return INSTANCE;
    }

    private SubGameSDKBridge() {
    }
}
