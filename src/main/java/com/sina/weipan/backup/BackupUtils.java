/*
 * Reads and writes the settings that automatic backup shares between components. The list of
 * backed-up folders comes from the VDiskDB setting "auto_backup_paths", stored as a JSON array and
 * parsed with Gson, with default camera folders when unset. The timestamps of the newest backed-up
 * image and video, the 3G allowance and the backing-up flag live in one SharedPreferences file
 * opened with MODE_MULTI_PROCESS. Each read therefore reloads values that another process wrote.
 * scanDirAsync asks older systems to rescan external storage.
 */
package com.sina.weipan.backup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sina.utils.Constants;
import com.sina.weipan.database.VDiskDB;
import com.ixsalix.log.Logger;

import java.io.File;
import java.util.List;

/**
 * 备份工具类，提供一些有用的函数，获取配置信息等.
 * 
 */
public class BackupUtils {

	private static final String TAG = "BackupUtils";

	/**
	 * 获取自动备份的文件路径.
	 * 
	 * @param ctx
	 * @return 返回自动备份的文件路径List
	 */
	public static List<String> getChosedDirPaths(Context ctx) {

		// Stays null when nothing is configured and neither default folder holds files, or when
		// reading or parsing throws.
		List<String> list = null;

		try {
			VDiskDB db = VDiskDB.getInstance(ctx);
			String paths = db.getSettingValue("auto_backup_paths", "");
			Logger.d(TAG, "BackupUtils:paths:" + paths);
			if (!TextUtils.isEmpty(paths)) {
				list = convertStringToGson(paths);
			} else {
				// Fallback order is DCIM/Camera, then DCIM/100MEDIA; a folder is used only if it
				// exists and lists at least one entry.
				String defalutPath = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/DCIM/Camera";
				File f = new File(defalutPath);
				if (f.exists() && f.listFiles().length != 0) {
					// Wrapped as a one-element JSON array such as ["/sdcard/DCIM/Camera"], so it
					// goes through the same parsing as a stored setting.
					defalutPath = "[\"" + defalutPath + "\"]";
				} else {
					defalutPath = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/DCIM/100MEDIA";
					Logger.d(TAG, "defalutPath--->" + defalutPath);
					f = new File(defalutPath);
					if (f.exists() && f.listFiles().length != 0) {
						defalutPath = "[\"" + defalutPath + "\"]";
					} else {
						return list;
					}
				}
				if (!TextUtils.isEmpty(defalutPath)) {
					list = convertStringToGson(defalutPath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static List<String> convertStringToGson(String pathJson) {
		Gson gson = new Gson();
		List<String> list = null;
		// Malformed JSON is caught and yields null instead of throwing.
		try {
			list = gson.fromJson(pathJson, new TypeToken<List<String>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		return list;
	}

	public static long getLatestBackupImageTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences(Constants.AUTO_BACKUP_PREFS,
				Context.MODE_MULTI_PROCESS);
		// Returns 0 when never set, so the first comparison with any real DATE_ADDED finds new
		// media.
		return pref.getLong("backup_latest_image_time", 0);
	}

	public static void setLatestBackupImageTime(long latestImageTime, Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(Constants.AUTO_BACKUP_PREFS,
				Context.MODE_MULTI_PROCESS);
		// commit writes synchronously, so the new value is stored before the caller returns its
		// decision.
		pref.edit().putLong("backup_latest_image_time", latestImageTime)
				.commit();
	}

	public static void setAllowBackupOn3G(Context context, boolean flag) {
		SharedPreferences pref = context.getSharedPreferences(Constants.AUTO_BACKUP_PREFS,
				Context.MODE_MULTI_PROCESS);
		pref.edit().putBoolean("backup_3g_allowed", flag).commit();
	}

	public static boolean getAllowBackupOn3G(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(Constants.AUTO_BACKUP_PREFS,
				Context.MODE_MULTI_PROCESS);
		return pref.getBoolean("backup_3g_allowed", false);
	}

	public static void setBackupState(Context context, boolean state) {
		SharedPreferences pref = context.getSharedPreferences(Constants.AUTO_BACKUP_PREFS,
				Context.MODE_MULTI_PROCESS);
		pref.edit().putBoolean("backup_state_backuping", state).commit();
	}

	public static boolean getBackupState(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(Constants.AUTO_BACKUP_PREFS,
				Context.MODE_MULTI_PROCESS);
		return pref.getBoolean("backup_state_backuping", false);
	}

	public static long getLatestBackupVideoTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences(Constants.AUTO_BACKUP_PREFS,
				Context.MODE_MULTI_PROCESS);
		return pref.getLong("backup_latest_video_time", 0);
	}

	public static void setLatestBackupVideoTime(long latestVideoTime, Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(Constants.AUTO_BACKUP_PREFS,
				Context.MODE_MULTI_PROCESS);
		pref.edit().putLong("backup_latest_video_time", latestVideoTime)
				.commit();
	}
	
	public static void scanDirAsync(Context ctx) {
		Logger.d(TAG, "scan system media....");
		// From KITKAT on, the method sends nothing and returns.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// before 4.4 a MEDIA_MOUNTED broadcast triggers the media scan
			try {
				ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
						+ Environment.getExternalStorageDirectory().getAbsolutePath())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
}
