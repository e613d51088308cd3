/*
 * Turns Android connectivity state into short text labels for RUM reporting. initialize() must run
 * first: it registers the receiver on the application context and seeds the static snapshot. Until
 * it runs, getCurrentNetworkType() returns "NONE" and getCarrierName() returns null. Both static
 * getters read the same snapshot that onReceive replaces. For mobile networks, both the label and
 * the carrier name are read from TelephonyManager at call time, not from the stored NetworkInfo.
 */
package com.obterex.sdk.rum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obterex.sdk.utils.ContextUtils;

/**
 * Holds the last active network in a static field. Each connectivity broadcast compares the
 * previous value with the new one and reports both to ObterexRum.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Null before initialize() and whenever the system reports no active network.
     */
    private static NetworkInfo currentNetworkInfo;

    /**
     * Returns a carrier name only when the snapshot is a mobile network; on Wi-Fi or with no
     * network it returns null even if a SIM is present.
     */
    public static String getCarrierName(Context context) {
        if (currentNetworkInfo != null && currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getNetworkOperatorName();
        }

        return null;
    }

    /**
     * The context is only used for the TelephonyManager lookup in the mobile case.
     */
    public static String getCurrentNetworkType() {
        return getNetworkType(ContextUtils.getCurrentActivity(), currentNetworkInfo);
    }

    /**
     * Any radio type not listed here, including newer ones, falls through to "UNKNOWN".
     */
    private static String getCurrentTelephonyNetworkType(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVD0 rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVD0 rev. A";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "eHRPD";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVD0 rev. B";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDen";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
        }

        return "UNKNOWN";
    }

    /**
     * Mobile networks get their radio label rather than a generic name: for example, TYPE_MOBILE
     * with an LTE radio yields "LTE". A null networkInfo yields "NONE", and any unlisted
     * connection type yields "UNKNOWN".
     */
    private static String getNetworkType(Context context, NetworkInfo networkInfo) {
        String networkType = "NONE";

        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    networkType = "ETHERNET";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkType = "WIFI";
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    networkType = "WIMAX";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Reads the radio type current at call time, so when onReceive labels the old
                    // snapshot, a mobile network is described by the present radio technology.
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    networkType = getCurrentTelephonyNetworkType(telephonyManager.getNetworkType());
                    break;
                case ConnectivityManager.TYPE_DUMMY:
                    networkType = "DUMMY";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    networkType = "BLUETOOTH";
                    break;
                case ConnectivityManager.TYPE_VPN:
                    networkType = "VPN";
                    break;
                default:
                    networkType = "UNKNOWN";
                    break;
            }
        }

        return networkType;
    }

    /**
     * Registering on the application context keeps the receiver alive past the current activity.
     * Each call registers one more receiver instance.
     */
    public static void initialize(Context context) {
        context.getApplicationContext().registerReceiver(new NetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Seeds the snapshot so that the first broadcast has a previous network to compare
        // against.
        currentNetworkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to the current activity so the system-service lookups below still have a
        // context.
        if (context == null) {
            context = ContextUtils.getCurrentActivity();
        }

        try {
            // The old value must be read before the next line overwrites the shared snapshot.
            NetworkInfo oldNetwork = currentNetworkInfo;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
            String oldNetworkType = getNetworkType(context, oldNetwork);
            String newNetworkType = getNetworkType(context, currentNetworkInfo);
            ObterexRum.getInstance().onNetworkChange(oldNetworkType, newNetworkType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
