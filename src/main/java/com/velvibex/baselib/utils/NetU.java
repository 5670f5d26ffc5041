package com.velvibex.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.UUID;

public class NetU {
    private static final String PF_NAME = "mts_device";
    private static final String PF_KEY_UUID = "uuid";

    public static boolean isNetOK(Activity activity) {
        if (activity == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device uuid: made once on first use and kept in the app's preferences, so the same
     * install always answers the same value.
     */
    public static String getAppUUID(Activity activity) {
        SharedPreferences sp = activity.getApplicationContext().getSharedPreferences(PF_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(PF_KEY_UUID, "");
        if (StringU.isNullOrEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(PF_KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * The Wi-Fi MAC address as the system reports it, "" when it can't be read.
     */
    public static String getMAC(Activity activity) {
        try {
            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            LogU.e("getMAC fail : " + e);
            return "";
        }
    }
}
