/*
 * Collects key-value params for tracker events: fixed app and device facts, the caller's user id,
 * and the network type. getDynamicParams reads the network type on each call, and getCommonParams
 * merges it in last.
 */
package com.tds.common.tracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Common params sent with the SDK's tracker events.
 */
public class TdsTrackerHandler {

    /**
     * The app's and device's params, the dynamic ones included, in a new map.
     */
    public static Map<String, String> getCommonParams(Context context, String tdsUserId) {
        Map<String, String> params = new HashMap<>();
        params.put("package_name", context.getPackageName());
        params.put("os", "Android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels in the current orientation, for example "1080x2400"; the same screen rotated
        // gives "2400x1080".
        params.put("sr", metrics.widthPixels + "x" + metrics.heightPixels);
        params.put("tds_user_id", tdsUserId);
        // Merged last, so a dynamic key replaces any key of the same name put above.
        params.putAll(getDynamicParams(context));
        return params;
    }

    /**
     * The params that change while the app runs, read afresh at each call.
     */
    public static Map<String, String> getDynamicParams(Context context) {
        Map<String, String> params = new HashMap<>();
        String network = "none";
        // A missing service, no active network, or a network that is not connected all leave
        // "none".
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // Any connected type other than Wi-Fi, ethernet included, counts as "mobile".
            network = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        params.put("network_type", network);
        return params;
    }
}
