/*
 * Reads the active network from ConnectivityManager and reduces it to a boolean, a three-value
 * state, or an integer type code. Every public method goes through getActiveNetworkInfo. Each one
 * treats a missing connectivity service, no active network, and a network that is not yet
 * connected as having no network. checkNetworkType also splits mobile connections by APN name
 * prefix and by whether isFastMobileNetwork counts the radio subtype as fast. Nothing is kept
 * between calls, so each call reads the current system state.
 */
package com.sina.weipan.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state: whether a network is up, Wi-Fi or mobile, and the code of the network type that
 * the screens show (0 none, 4 Wi-Fi, 5-16 the operators' APNs by 3G/2G, 17 other, 18/19 an unknown
 * APN on 3G/2G).
 */
public class NetworkUtil {

    public enum NetworkState {
        NOTHING, MOBILE, WIFI
    }

    /**
     * Returns null both when the connectivity service cannot be obtained and when no network is
     * active, so callers need only one null check.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWiFiActive(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * NOTHING also covers a network that exists but is still connecting. Any connected type other
     * than Wi-Fi, such as ethernet, is reported as MOBILE.
     */
    public static NetworkState getNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NetworkState.NOTHING;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkState.WIFI : NetworkState.MOBILE;
    }

    public static int checkNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 4;
        }
        // A connected network that is neither Wi-Fi nor mobile gives 17 before any APN lookup.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 17;
        }
        // The speed only chooses between paired codes for the first four prefixes and for an
        // unlisted APN. The 3gwap, 3gnet, uniwap and uninet prefixes ignore it.
        boolean fast = isFastMobileNetwork(info.getSubtype());
        // The name is lowered first, so matching ignores case. For example, extra info "CMNET" on
        // an EDGE subtype becomes "cmnet" with fast false, giving 12. When extra info is missing,
        // the name falls through every prefix test to 18 or 19.
        String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
        // startsWith is used, so an APN name with anything after a listed prefix still matches
        // that prefix.
        if (apn.startsWith("ctwap")) {
            return fast ? 5 : 7;
        } else if (apn.startsWith("ctnet")) {
            return fast ? 6 : 8;
        } else if (apn.startsWith("cmwap")) {
            return fast ? 9 : 11;
        } else if (apn.startsWith("cmnet")) {
            return fast ? 10 : 12;
        } else if (apn.startsWith("3gwap")) {
            return 13;
        } else if (apn.startsWith("3gnet")) {
            return 14;
        } else if (apn.startsWith("uniwap")) {
            return 15;
        } else if (apn.startsWith("uninet")) {
            return 16;
        }
        // An APN that matches no listed prefix gives 18 on a fast subtype and 19 on a slow one.
        return fast ? 18 : 19;
    }

    /**
     * Only the five listed subtypes count as slow; every other value, including unknown subtypes,
     * counts as fast. For example, EDGE gives false, so an APN of "ctwap" on EDGE gives 7.
     */
    private static boolean isFastMobileNetwork(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
