/*
 * The game's own URL schemes (for example kssanguo://home), kept so that the maker's app or an H5
 * page can return to the game: an intent coming back with one of them is recognised and its URI
 * kept for the SDK module that waits for it.
 */
package com.kwai.opensdk;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AllInSchemeClient {

    private static final List<String> sSchemes = new ArrayList<>();
    private static Uri sLastReturn;

    public static synchronized void init(List<String> schemeUrls) {
        sSchemes.clear();
        if (schemeUrls != null) {
            for (String url : schemeUrls) {
                if (url != null && !url.trim().isEmpty() && !sSchemes.contains(url.trim())) {
                    sSchemes.add(url.trim());
                }
            }
        }
    }

    /** The first scheme URL, which the SDK hands out as the game's return address, or null. */
    public static synchronized String getReturnScheme() {
        return sSchemes.isEmpty() ? null : sSchemes.get(0);
    }

    /** Whether the URI starts with one of the game's scheme URLs (scheme and host compared). */
    public static synchronized boolean isGameScheme(Uri uri) {
        if (uri == null) {
            return false;
        }
        for (String s : sSchemes) {
            Uri scheme = Uri.parse(s);
            if (scheme.getScheme() != null && scheme.getScheme().equalsIgnoreCase(uri.getScheme())
                    && (scheme.getHost() == null || scheme.getHost().equalsIgnoreCase(uri.getHost()))) {
                return true;
            }
        }
        return false;
    }

    /** Keeps an intent that returns to the game through one of its schemes; returns whether it did. */
    public static synchronized boolean handleIntent(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (!isGameScheme(uri)) {
            return false;
        }
        sLastReturn = uri;
        return true;
    }

    /** The URI of the last return to the game, or null. */
    public static synchronized Uri getLastReturnUri() {
        return sLastReturn;
    }
}
