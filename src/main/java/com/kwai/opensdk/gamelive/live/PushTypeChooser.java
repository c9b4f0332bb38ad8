/*
 * Decides whether this start can push at all: it needs a connected network, which the
 * ConnectionTester reports; the answer comes back on the caller's listener.
 */
package com.kwai.opensdk.gamelive.live;

import android.content.Context;

public class PushTypeChooser {
    public static final String ERROR_NO_NETWORK = "108";

    public interface Listener {
        void onSuccess();

        void onError(String errorCode, String errorMessage);
    }

    public static void choose(Context context, Listener listener) {
        if (ConnectionTester.getInstance().isConnected(context)) {
            listener.onSuccess();
        } else {
            listener.onError(ERROR_NO_NETWORK, "network is not connected");
        }
    }
}
