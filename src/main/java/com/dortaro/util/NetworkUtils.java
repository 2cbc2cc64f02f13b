package com.dortaro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    Context context;

    public NetworkUtils(Context context) {
        this.context = context;
    }

    // True when the device has a connected network (Wi-Fi or other)
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Multiple device mode is the "isOnline" flag of prefs "serverType" (false = single device, local SQLite)
    public boolean multideviceMode() {
        return context.getSharedPreferences("serverType", Context.MODE_PRIVATE).getBoolean("isOnline", false);
    }
}
