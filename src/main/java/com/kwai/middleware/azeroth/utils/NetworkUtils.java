/*
 * URL helper of the middleware SDKs.
 */
package com.kwai.middleware.azeroth.utils;

import android.net.Uri;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** Host part of url, e.g. "a.example" for "https://a.example/x?y=1"; null when it has none. */
    public static String getHost(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }
}
