/*
 * The handler of the "Downloader" router. It declares no request function in this app, so a request to
 * it is not dispatched and isSupportFunction answers false for it.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

public class DownloaderBridge {

    private static final DownloaderBridge INSTANCE = new DownloaderBridge();

    public static DownloaderBridge getInstance() {
        return INSTANCE;
    }

    private DownloaderBridge() {
    }
}
