/*
 * Reads display size and network state through the application Context, which a lazily created
 * single instance holds; the static helpers take a Context on each call. getNetType and
 * getNetworkClass both start from activeNetwork. It gives null when there is no connectivity
 * service or no active network, and each caller maps that null to its own empty answer.
 */
package com.ixtanix.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Screen size, telephony and network state of the phone.
 */
public class Device {

    private static Device instance;

    private final Context context;

    private Device(Context context) {
        // Keeping the application Context means the instance does not hold on to whichever
        // Activity asked first.
        this.context = context.getApplicationContext();
    }

    public static Device getInstance(Context context) {
        if (instance == null) {
            instance = new Device(context);
        }
        return instance;
    }

    public Integer getDeviceWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getDeviceHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * "wifi" on Wi-Fi, "" when offline, otherwise the mobile access point name in lower case
     * (cmwap, uniwap, ctwap, ...) or "mobile" when it has none.
     */
    public String getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected also counts as offline.
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // On a mobile network, the extra info holds the access point name.
        String apn = info.getExtraInfo();
        return apn == null || apn.length() == 0 ? "mobile" : apn.toLowerCase();
    }

    public static int dip2px(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // and adding 0.5 gives 5.
        return (int) (dp * dm.density + 0.5f);
    }

    /** The mobile network's generation: 2, 3 or 4, and 0 when unknown or not on mobile. */
    public static int getNetworkClass(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi, other non-mobile networks and no network at all each give 0.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            // Any subtype not listed here gives 0.
            default:
                return 0;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
