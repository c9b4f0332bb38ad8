/*
 * Follows the device's network: the push path asks whether a network is connected, and each
 * connectivity change re-reads the active network type.
 */
package com.kwai.opensdk.gamelive.live;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionTester {
    private static final ConnectionTester INSTANCE = new ConnectionTester();

    private Context mContext;
    /** Type of the active network, or -1 when none is connected. */
    private int mNetworkType = -1;

    public static ConnectionTester getInstance() {
        return INSTANCE;
    }

    public void onNetworkTypeChange() {
        mNetworkType = readType(mContext);
    }

    public boolean isConnected(Context context) {
        mContext = context.getApplicationContext();
        mNetworkType = readType(mContext);
        return mNetworkType != -1;
    }

    private int readType(Context context) {
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
