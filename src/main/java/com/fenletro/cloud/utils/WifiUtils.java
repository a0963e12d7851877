package com.fenletro.cloud.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtils {

    /** The connected Wi-Fi's info as text, its SSID included. */
    public static String getConnectedWifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().toString();
    }
}
