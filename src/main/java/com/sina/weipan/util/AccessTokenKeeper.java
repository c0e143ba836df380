/*
 * Saves the Weibo and VDisk login tokens in the shared account preferences file and reads them
 * back. Each string value goes through a DesEncrypt2 helper built from the device id, using
 * getEncString on the way in and getDesString on the way out, so reads depend on the same device
 * id being returned. Expiry times are stored as plain longs. Both keep methods and updateVDiskUid
 * write the same Sina uid key, so getSinaUid returns whichever of them ran last. clear wipes the
 * whole account file, so both tokens go at once.
 */
package com.sina.weipan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.utils.Constants;
import com.sina.weipan.util.digest.DesEncrypt2;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.session.VDiskAccessToken;
import com.ixsalix.net.session.WeiboAccessToken;

public class AccessTokenKeeper {

	public static void keepWeiboAccessToken(Context context,WeiboAccessToken token) {
		// MODE_MULTI_PROCESS makes later getSharedPreferences calls reload the file, so other
		// processes of the app see these writes.
		SharedPreferences pref = context.getSharedPreferences(Constants.ACCOUNT_PREFS, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		String imei = Utils.getDeviceId(context);
		// The read methods build their helper the same way, from Utils.getDeviceId, so the writes
		// and reads must keep using the same key source.
		DesEncrypt2 des = new DesEncrypt2(imei);
		editor.putString(Constants.PREFS_WEIBO_TOKEN, des.getEncString(token.getAccessToken()));
		// The expiry is stored as a plain long, not passed through the helper.
		editor.putLong(Constants.PREFS_WEIBO_EXPIRES_TIME, token.getExpiresTime());

		editor.putString(Constants.PREFS_WEIBO_REFRESH_TOKEN, des.getEncString(token.getRefreshToken()));
		editor.putString(Constants.PREFS_SINA_UID,des.getEncString(token.getUid()));
		editor.putString(Constants.PREFS_IMEI, des.getEncString(imei));
		// commit writes before returning, so a read right after this call sees the new token.
		editor.commit();
	}

	public static void keepVDiskAccessToken(Context context,VDiskAccessToken token) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.ACCOUNT_PREFS, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		String imei = Utils.getDeviceId(context);
		DesEncrypt2 des = new DesEncrypt2(imei);
		editor.putString(Constants.PREFS_VDISK_TOKEN, des.getEncString(token.getAccessToken()));
		editor.putLong(Constants.PREFS_VDISK_EXPIRES_TIME, token.getExpiresTime());
		editor.putString(Constants.PREFS_VDISK_REFRESH_TOKEN, des.getEncString(token.getRefreshToken()));
		editor.putString(Constants.PREFS_SINA_UID,des.getEncString(token.getUid()));
		editor.putString(Constants.PREFS_IMEI, des.getEncString(imei));
		editor.commit();
	}

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(Constants.ACCOUNT_PREFS, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	public static WeiboAccessToken readWeiboAccessToken(Context context) {
		WeiboAccessToken token = new WeiboAccessToken();
		DesEncrypt2 des = new DesEncrypt2(Utils.getDeviceId(context));
		SharedPreferences pref = context.getSharedPreferences(Constants.ACCOUNT_PREFS, Context.MODE_MULTI_PROCESS);
		// Each key read here matches a put in keepWeiboAccessToken, so the two methods must change
		// together.
		token.setAccessToken(des.getDesString(pref.getString(Constants.PREFS_WEIBO_TOKEN, "")));
		// An unset expiry reads back as 0L.
		token.setExpiresTime(pref.getLong(Constants.PREFS_WEIBO_EXPIRES_TIME, 0L));
		token.setRefreshToken(des.getDesString(pref.getString(Constants.PREFS_WEIBO_REFRESH_TOKEN, "")));
		// This uid key is shared with the VDisk token and updateVDiskUid, so it holds whichever
		// value was written last.
		token.setUid(des.getDesString(pref.getString(Constants.PREFS_SINA_UID, "")));
		return token;
	}

	public static VDiskAccessToken readVDiskAccessToken(Context context) {
		VDiskAccessToken token = new VDiskAccessToken();
		DesEncrypt2 des = new DesEncrypt2(Utils.getDeviceId(context));
		SharedPreferences prefs = context.getSharedPreferences(Constants.ACCOUNT_PREFS, Context.MODE_MULTI_PROCESS);
		token.setAccessToken(des.getDesString(prefs.getString(Constants.PREFS_VDISK_TOKEN, "")));
		token.setExpiresTime(prefs.getLong(Constants.PREFS_VDISK_EXPIRES_TIME, 0L));
		token.setRefreshToken(des.getDesString(prefs.getString(Constants.PREFS_VDISK_REFRESH_TOKEN, "")));
		token.setUid(des.getDesString(prefs.getString(Constants.PREFS_SINA_UID, "")));
		return token;
	}

	public static void updateVDiskUid(Context context, VDiskAPI.Account account) {
		
		DesEncrypt2 des = new DesEncrypt2(Utils.getDeviceId(context));
		SharedPreferences prefs = context.getSharedPreferences(Constants.ACCOUNT_PREFS, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = prefs.edit();
		// Both uids are turned into decimal text with String.valueOf and then encoded like the
		// token strings. In this class the VDisk uid key is written only here.
		edit.putString(Constants.PREFS_VDISK_UID, des.getEncString(String.valueOf(account.uid)));
		edit.putString(Constants.PREFS_SINA_UID, des.getEncString(String.valueOf(account.sina_uid)));
		edit.commit();
		Logger.d("DEBUG", String.valueOf(account.sina_uid));
	}
	
	/**
	 * 获取新浪uid
	 * @param context
	 */
   public static String getSinaUid(Context context){
		String phone_imei = Utils.getDeviceId(context);
		DesEncrypt2 des = new DesEncrypt2(phone_imei);
		SharedPreferences prefs = context.getSharedPreferences(Constants.ACCOUNT_PREFS, Context.MODE_MULTI_PROCESS);
		// Reads the same shared uid key that the keep methods and updateVDiskUid write.
		String uid = des.getDesString(prefs.getString(Constants.PREFS_SINA_UID, ""));
		return uid;
	}

}
