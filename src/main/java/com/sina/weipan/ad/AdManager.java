package com.sina.weipan.ad;

import android.content.Context;

import com.ixsalix.log.UserReport;
import com.sina.utils.Constants;
import com.sina.weipan.global.VDiskApplication;

/**
 * The splash ad slots of SplashAdActivity2: whether splash ads show (the server's flag that
 * SplashAdActivity stores), ids for the slots' fragments, the first slot whose ad shows is
 * selected, and shows (2) and clicks (3) are reported.
 */
public class AdManager {

	private static AdCallback sCallback;

	private static int sNextAdId;

	private static int sSelectedAdId = -1;

	public static boolean hasSplashAd() {
		return VDiskApplication.getInstance()
				.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE)
				.getBoolean("show_spalsh_ad", false);
	}

	public static void registerCallback(AdCallback callback) {
		sCallback = callback;
	}

	public static void resetAdIds() {
		sNextAdId = 0;
		sSelectedAdId = -1;
	}

	public static int nextAdId() {
		return sNextAdId++;
	}

	public static int selectedAdId() {
		return sSelectedAdId;
	}

	public static void reportAdEvent(int adId, int type) {
		UserReport.onEvent(VDiskApplication.getInstance(), "splash_ad_" + type, String.valueOf(adId));
		if (type == 2 && sSelectedAdId < 0 && sCallback != null) {
			sSelectedAdId = adId;
			sCallback.onAdSelected(adId);
		}
	}
}
