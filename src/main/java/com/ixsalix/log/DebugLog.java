package com.ixsalix.log;

/**
 * Debug lines of the ad screens, written through Logger.
 */
public class DebugLog {

    public static void debug(String tag, String msg) {
        Logger.d(tag, msg);
    }
}
