/*
 * Reports whether a mobile, Wi-Fi or Bluetooth network is in the CONNECTED state; AdManager uses
 * this to decide whether to reload an ad.
 */
package com.ralrodor.fire.photoframes.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that is only connecting counts as offline, and any one of the three types
        // being connected is enough.
        return (isStateConnected(connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE))
                || isStateConnected(connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
                || isStateConnected(connMgr.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH))
        );
    }

    // Network types the device does not have are reported as null
    private static boolean isStateConnected(NetworkInfo info) {
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }
}
