/*
 * Static helpers for the ad screens: a device identifier, a coarse network class, and checks of
 * URL schemes and of whether an activity can handle a URL. getIMEI relies on getPhoneManager,
 * which caches a TelephonyManager only once READ_PHONE_STATE is granted. The URL helpers build on
 * one another: isNonHttpUrl combines the scheme and store-host checks, and the string hasActivity
 * overloads wrap a URL in an ACTION_VIEW intent and query the package manager.
 */
package com.sina.weipan.sinaeye;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixsalix.log.Logger;

import java.util.List;
import java.util.UUID;

/**
 * 工具类
 */
public class SinaEyeUtils {

	/** 网络类型 2G */
	private final static int NETWORK_CLASS_2_G = 2;
	/** 网络类型 3G */
	private final static int NETWORK_CLASS_3_G = 3;
	/** 网络类型 4G */
	private final static int NETWORK_CLASS_4_G = 4;
	
	/**
	 * Same numbers as the TelephonyManager.NETWORK_TYPE_* constants, so NetworkInfo.getSubtype()
	 * can be compared against them directly.
	 */
	private static final int NETWORK_TYPE_1xRTT = 7;
	private static final int NETWORK_TYPE_CDMA = 4;
	private static final int NETWORK_TYPE_EDGE = 2;
	private static final int NETWORK_TYPE_EVDO_0 = 5;
	private static final int NETWORK_TYPE_EVDO_A = 6;
	private static final int NETWORK_TYPE_GPRS = 1;
	private static final int NETWORK_TYPE_HSDPA = 8;
	private static final int NETWORK_TYPE_HSPA = 10;
	private static final int NETWORK_TYPE_HSUPA = 9;
	private static final int NETWORK_TYPE_UMTS = 3;
	private static final int NETWORK_TYPE_EHRPD = 14;
	private static final int NETWORK_TYPE_EVDO_B = 12;
	private static final int NETWORK_TYPE_HSPAP = 15;
	private static final int NETWORK_TYPE_IDEN = 11;
	private static final int NETWORK_TYPE_LTE = 13;
	
	/** 电话管理 */
	private static TelephonyManager phoneManager;

	/***
	 * 设置并返回TelephonyManager
	 */
	private static TelephonyManager getPhoneManager(Context ctx) {
		if (phoneManager == null) {
			// Without the permission null is returned and nothing is cached, so later calls check
			// again.
			if (ctx.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// only for need permission
				return null;
			}
			phoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return phoneManager;
	}

	/**
	 * 获取设备IMEI
	 * @param ctx
	 * @return imei device id; android id without phone permission; random uuid if no device id
	 */
	public static String getIMEI(Context ctx) {
		String str = null;
		TelephonyManager pm = getPhoneManager(ctx);
		if (pm == null) {
			str = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} else {
			str = pm.getDeviceId();
			// A missing, empty or "0" device id is replaced by a fresh random UUID, so in that
			// case each call returns a different value.
			if (str == null || str.equals("") || str.equals("0")) {
				str = UUID.randomUUID().toString();
			}
		}
		return str;
	}
	
	/**
	 * 获取当前网络类型
	 * @param ctx
	 * @return 0 无网络, 1 wifi, 2/3/4 为 2g/3g/4g
	 */
	public static int getCarrier(Context ctx) {
		if (ctx == null)
			return 0;
		ConnectivityManager connectionManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networks = connectionManager.getActiveNetworkInfo();
		// No active network, or an unavailable one, gives 0; a connection that is neither Wi-Fi
		// nor mobile also gives 0.
		if (networks == null || !networks.isAvailable())
			return 0;
		if (ConnectivityManager.TYPE_WIFI == networks.getType())
			return 1;
		else if (networks.getType() != ConnectivityManager.TYPE_MOBILE)
			return 0;

		int type = networks.getSubtype();
		// Example: subtype 13 (LTE) returns 4 and subtype 8 (HSDPA) returns 3; subtypes not listed
		// fall to the default and also count as 3.
		switch (type) {
		case NETWORK_TYPE_GPRS:
		case NETWORK_TYPE_CDMA:
		case NETWORK_TYPE_EDGE:
		case NETWORK_TYPE_IDEN:
		case NETWORK_TYPE_1xRTT:
			return NETWORK_CLASS_2_G;

		case NETWORK_TYPE_UMTS:
		case NETWORK_TYPE_EVDO_0:
		case NETWORK_TYPE_EVDO_A:
		case NETWORK_TYPE_EVDO_B:
		case NETWORK_TYPE_HSPA:
		case NETWORK_TYPE_HSDPA:
		case NETWORK_TYPE_HSUPA:
		case NETWORK_TYPE_HSPAP:
		case NETWORK_TYPE_EHRPD:
			return NETWORK_CLASS_3_G;
		case NETWORK_TYPE_LTE:
			return NETWORK_CLASS_4_G;
		default:
			return 3;
		}
	}

	/**
	 * 检测是否可在设备上打开URL
	 * @param context
	 * @param intent
	 */
	public static boolean hasActivity(Context context, Intent intent) {
		try {
			// 根据Action、Category、Data、Type等条件来匹配具体的一个或多个Component(Activity)。
			List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
			// True when at least one activity resolves the intent; a NullPointerException during
			// the query counts as none.
			return !infos.isEmpty();
		} catch (NullPointerException e) {
			// 查询失败时视为无可用Activity
			return false;
		}

	}

	/**
	 * 检测是否为HTTP地址
	 * @param url
	 */
	public static boolean isHttpUrl(String url) {
		if (url == null)
			return false;
		// 分析查询字符串
		String scheme = Uri.parse(url).getScheme();
		// The scheme is compared case-sensitively as parsed, so a URL written with an upper-case
		// scheme is not counted as HTTP.
		if ("http".equals(scheme) || "https".equals(scheme)) {
			return true;
		}
		return false;
	}
	
	
	private static boolean isMarketDownloadUrl(String url) {
		if (url == null)
			return false;

		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		// Either store host under any scheme, or the market scheme, counts as a store link.
		if ("play.google.com".equals(host) || "market.android.com".equals(host)) {
			return true;
		} else if ("market".equals(scheme))
			return true;

		return false;
	}
	
	/**
	 * 检测URL是否为非HTTP链接或应用市场链接
	 * @param url
	 */
	public static boolean isNonHttpUrl(String url) {
		// Store links count as non-HTTP even over https, and so does any URL without an http or
		// https scheme, including null.
		return isMarketDownloadUrl(url) || !isHttpUrl(url);
	}
	
	/**
	 * 检测是否可打开微博时间线
	 * @param ctx
	 */
	public static boolean hasWeiboTimelineActivity(Context ctx) {
		return hasActivity(ctx, "weibo://timeline", false);
	}
	
	/**
	 * 检测URl有效
	 * @param context
	 * @param url
	 * @see SinaEyeUtils#hasActivity(Context, String, boolean)
	 */
	public static boolean hasActivity(Context context, String url) {
		return hasActivity(context, url, true);
	}
	
	/**
	 * 检测是否有Activity可处理URL
	 * 
	 * @param context
	 * @param url
	 * @param logError
	 */
	public static boolean hasActivity(Context context, String url, boolean logError) {
		// Wraps the URL in an ACTION_VIEW intent and defers to the intent query above; logError
		// only controls the debug log on failure.
		Intent weiboIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (hasActivity(context, weiboIntent)) {
			return true;
		} else {
			if (logError) {
				Logger.d("saxmob", "Could not handle application specific action: " + url);
			}
		}
		return false;
	}
	
	/**
	 * Intent启动
	 * 
	 * @param context
	 * @param intent
	 * @param messageOnError
	 */
	public static boolean hasActivity(Context context, Intent intent, String messageOnError) {
		// Unlike the other overloads, this one launches the intent and reports whether
		// startActivity threw; a non-Activity context needs NEW_TASK to start an activity.
		try {
			// 可能在其它的任务堆栈打开
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
			// Any launch exception is logged with messageOnError, or a default text when it is
			// null, and false is returned.
			Logger.d("saxmob", (messageOnError == null ? "Unable to start intent." : messageOnError));
		}
		return false;
	}
}
