/*
 * Both checks read the active network from ConnectivityManager; a missing service or no active
 * network makes them return false.
 */
package com.dalnefen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /* 是否有可用网络 */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /* 当前网络是否为WiFi */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Checks only the network type, not whether it is connected, so a WiFi network that is
        // still connecting counts as WiFi.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
