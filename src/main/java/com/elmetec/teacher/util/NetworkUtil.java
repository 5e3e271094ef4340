/*
 * Reports the kind of active network through ConnectivityManager, using the context given at
 * construction.
 */
package com.elmetec.teacher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private Context context;

    public NetworkUtil(Context context) {
        this.context = context;
    }

    /**
     * 当前网络：0 无网络，1 WiFi，-1 移动网络
     */
    public int getType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that exists but is not yet connected, both give 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every connected type other than WiFi, such as ethernet or VPN, gives -1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : -1;
    }
}
