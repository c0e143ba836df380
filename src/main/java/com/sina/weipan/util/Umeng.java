/*
 * Thin static wrappers over the Umeng analytics SDK that log each call at verbose level and then
 * forward it unchanged. setConfig switches page collection to manual mode, so screens are tracked
 * only through the onPageStart and onPageEnd calls made here, which use a class's simple name as
 * the page name. The combined helpers pair the page and session calls for a context in a fixed
 * order.
 */
package com.sina.weipan.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.ixsalix.log.Logger;

import java.util.HashMap;

public class Umeng {

	private static String TAG = "MobclickAgent - " + Umeng.class.getSimpleName();

	public static void setConfig() {
		Logger.v(TAG, "MobclickAgent.setConfig");
		UMConfigure.setLogEnabled(false);
		// In manual mode the SDK records no pages by itself, so callers must pair onPageStart with
		// onPageEnd for the same class.
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
		UMConfigure.setEncryptEnabled(true); // 加密API数据
	}

	public static void onPageStart(Class<?> clazz) {
		Logger.v(clazz.getSimpleName(), "MobclickAgent.onPageStart");
		// Two classes with the same simple name in different packages report as one page.
		MobclickAgent.onPageStart(clazz.getSimpleName());
	}

	public static void onPageEnd(Class<?> clazz) {
		Logger.v(clazz.getSimpleName(), "MobclickAgent.onPageEnd");
		MobclickAgent.onPageEnd(clazz.getSimpleName());
	}

	public static void onResume(Context context) {
		Logger.v(context.getClass().getSimpleName(), "MobclickAgent.onResume");
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		Logger.v(context.getClass().getSimpleName(), "MobclickAgent.onPause");
		MobclickAgent.onPause(context);
	}

	/**
	 * 同时统计onPageStart和onResume
	 *
	 * @param context
	 */
	public static void onPageStartAndResume(Context context) {
		// The page start is recorded before the session resume, and onPageEndAndPause reverses
		// this, ending the page before pausing.
		onPageStart(context.getClass());
		onResume(context);
	}

	/**
	 * 同时统计onPageEnd和onPause
	 *
	 * @param context
	 */
	public static void onPageEndAndPause(Context context) {
		onPageEnd(context.getClass());
		onPause(context);
	}

	public static void onKillProcess(Context context) {
		Logger.v(context.getClass().getSimpleName(), "MobclickAgent.onKillProcess");
		MobclickAgent.onKillProcess(context);
	}

	public static void reportError(Context context, Throwable e) {
		Logger.v(context.getClass().getSimpleName(), "MobclickAgent.reportError");
		MobclickAgent.reportError(context, e);
	}

	/**
	 * Takes a raw page name, so it has to match the name later given to onPageEnd(String).
	 */
	@Deprecated
	public static void onPageStart(String pageName) {
		Logger.v(pageName, "MobclickAgent.onPageStart");
		MobclickAgent.onPageStart(pageName);
	}

	@Deprecated
	public static void onPageEnd(String pageName) {
		Logger.v(pageName, "MobclickAgent.onPageEnd");
		MobclickAgent.onPageEnd(pageName);
	}

	@Deprecated
	public static void onEvent(Context context, String eventId) {
		Logger.v(TAG, "MobclickAgent.onEvent - " + eventId);
		MobclickAgent.onEvent(context, eventId);
	}

	@Deprecated
	public static void onEvent(Context context, String eventId, String label) {
		Logger.v(TAG, "MobclickAgent.onEvent - " + eventId);
		MobclickAgent.onEvent(context, eventId, label);
	}

	@Deprecated
	public static void onEvent(Context context, String eventId,
							   HashMap<String, String> map) {
		Logger.v(TAG, "MobclickAgent.onEvent - " + eventId);
		MobclickAgent.onEvent(context, eventId, map);
	}
}
