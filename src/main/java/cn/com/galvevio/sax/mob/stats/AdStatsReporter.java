package cn.com.galvevio.sax.mob.stats;

import android.content.Context;

import cn.com.galvevio.sax.mob.common.util.AppLogger;

/**
 * Reports that an ad unit was requested. There is no ad statistics server (a plain stand-in for
 * the ad network), so the report is only logged.
 */
public class AdStatsReporter {
    private final String adunitId;

    public AdStatsReporter(Context context, String adunitId) {
        this.adunitId = adunitId;
    }

    public void report() {
        AppLogger.debug("request reported for " + adunitId);
    }
}
