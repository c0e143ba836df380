/*
 * Gives static access to the signed-in account, kept in the multi-process account preferences.
 * Every value passes through a DesEncrypt2 built from the device id: reads decrypt with
 * getDesString and writes encrypt with getEncString. The VDisk and Weibo uids are cached in static
 * fields and re-read from preferences only while empty; logout resets them.
 */
package com.sina.weipan.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.utils.Constants;
import com.sina.weipan.util.AccessTokenKeeper;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.digest.DesEncrypt2;
import com.ixsalix.net.session.WeiboAccessToken;

public class User {
    
	private static String uid;
	private static String weiboUid;

	private static SharedPreferences getAccountSharedPreferences(Context context) {
		return context.getSharedPreferences(Constants.ACCOUNT_PREFS,
				Context.MODE_MULTI_PROCESS);
	}

	/**
	 * A new cipher keyed by the device id is built on each call.
	 */
	private static DesEncrypt2 getAccountDesEncrypt(Context context) {
		String phone_imei = Utils.getDeviceId(context);
		return new DesEncrypt2(phone_imei);
	}

	public static boolean isUserLogined(Context context) {

		SharedPreferences prefs = getAccountSharedPreferences(context);
		DesEncrypt2 des = getAccountDesEncrypt(context);

		String uid = des.getDesString(prefs.getString(Constants.PREFS_VDISK_UID, ""));

		String cache_imei = des.getDesString(prefs.getString(Constants.PREFS_IMEI, ""));

		// Logged in only when a uid is stored and the stored device id matches the current one, so
		// preferences copied from another device fail.
		return !TextUtils.isEmpty(uid) && cache_imei.equals(Utils.getDeviceId(context));
	}
	
	public static String getUid(Context context) {
	    
	    // Without a context, the cached value is returned as is, possibly null.
	    if (TextUtils.isEmpty(uid) && context != null) {
            SharedPreferences prefs = getAccountSharedPreferences(context);
            DesEncrypt2 des = getAccountDesEncrypt(context);
            uid = des.getDesString(prefs.getString(Constants.PREFS_VDISK_UID, ""));  
        }
	    
	    return uid;
	}
	
	public static String getSinaUid(Context context){
		if(TextUtils.isEmpty(weiboUid)){
			SharedPreferences prefs = getAccountSharedPreferences(context);
			DesEncrypt2 des = getAccountDesEncrypt(context);
			weiboUid =des.getDesString( prefs.getString(Constants.PREFS_SINA_UID, ""));
		}
		return weiboUid;
	}
	
	public static String getCacheScreenName(Context context) {
		SharedPreferences prefs = getAccountSharedPreferences(context);
		DesEncrypt2 des = getAccountDesEncrypt(context);
		return des.getDesString( prefs.getString(Constants.PREFS_SCREEN_NAME,
				""));
	}
	
	
	public static void setCacheScreenName(Context context, String screenName) {
		SharedPreferences prefs = getAccountSharedPreferences(context);
		DesEncrypt2 des = getAccountDesEncrypt(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Constants.PREFS_SCREEN_NAME, des.getEncString(screenName));
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public static boolean isWeiboAccount(Context ctx){
		WeiboAccessToken weiboAccessToken= AccessTokenKeeper.readWeiboAccessToken(ctx);
		// True when the saved Weibo access token string is non-empty.
		return  !TextUtils.isEmpty(weiboAccessToken.getAccessToken());
	}
	
	public static String getCacheAccountInfo(Context context) {
		SharedPreferences prefs = getAccountSharedPreferences(context);
		DesEncrypt2 des = getAccountDesEncrypt(context);
		return des.getDesString( prefs.getString(Constants.PREFS_ACCOUNT_STORAGE,
				""));
	}
	
	public static void SetCacheAccountInfo(Context context , String accountStorage) {
		SharedPreferences prefs = getAccountSharedPreferences(context);
		DesEncrypt2 des = getAccountDesEncrypt(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Constants.PREFS_ACCOUNT_STORAGE, des.getEncString(accountStorage));
		editor.commit();
	}
	
	/**
	 * Blanks the storage and screen-name entries with unencrypted empty strings. The uid, the
	 * device id and the static caches stay.
	 */
	public static void clearUserCache(Context context){
		SharedPreferences prefs = getAccountSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Constants.PREFS_ACCOUNT_STORAGE, "");
		editor.putString(Constants.PREFS_SCREEN_NAME,"");
		editor.commit();
	}
	
	/**
	 * Clears the saved tokens through AccessTokenKeeper and drops both cached uids, so the next
	 * getUid or getSinaUid re-reads preferences.
	 */
	public static void logout(Context ctx) {
        AccessTokenKeeper.clear(ctx);
        uid = null;
        weiboUid = null;
	}
}
