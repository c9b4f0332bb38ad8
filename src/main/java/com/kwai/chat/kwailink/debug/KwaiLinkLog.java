/*
 * Info log of the KwaiLink client, under a "KwaiLink." prefixed tag.
 */
package com.kwai.chat.kwailink.debug;

import android.util.Log;

public class KwaiLinkLog {

    public static void i(String tag, String msg) {
        Log.i("KwaiLink." + tag, msg);
    }
}
