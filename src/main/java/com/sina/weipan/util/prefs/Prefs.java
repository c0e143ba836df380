/*
 * Static getters and setters for app settings, kept in two stores. The backup flags live in
 * VDiskDB settings, written as strings and parsed back with Boolean.valueOf. Everything else lives
 * in several SharedPreferences files chosen by Constants. Each SharedPreferences setter writes
 * with commit, which saves synchronously before returning. Most values have a getter and setter
 * pair sharing one key and one file, and the getter's default applies until the setter runs. The
 * clear methods wipe a whole preferences file, not just one key.
 */
package com.sina.weipan.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sina.utils.Constants;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.User;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.digest.DesEncrypt2;

/**
 * 类描述：配置文件
 */
public class Prefs {
	/**
	 * 默认皮肤
	 */
	public static int THEME_MODE_DEFAULT = 0;
	/**
	 * 绿色皮肤
	 */
	public static int THEME_MODE_GREEN = 1;
	/**
	 * 夜间模式皮肤
	 */
	public static int THEME_MODE_NIGHT = 2;
	
	
	
	
	/**
	 * 获取备份同步的缓存文件的配置
	 * @param ctx
	 * @return
	 */
	public static boolean getBackupPrefs(Context ctx) {
		VDiskDB db = VDiskDB.getInstance(ctx);
		// Reads the same isToogled key as getAutoBackupToogledPrefs and updateAutoBackupPref. Any
		// stored text other than true, ignoring case, reads as false.
		return Boolean.valueOf(db.getSettingValue("isToogled", "false"));
	}
	
	
	
	/**
	 * 当前开启增量备份状态
	 * @param ctx
	 */
	public static void setBackupAddSpaceState(Context ctx, boolean addSpaceState) {
		VDiskDB db = VDiskDB.getInstance(ctx);
		// The key spelling bakcupAddSpace must match getBackupAddSpaceState exactly, or the read
		// falls back to its default.
		db.setSettingValue("bakcupAddSpace", String.valueOf(addSpaceState));
	}
	
	
	
	/**
	 * 获取之前备份时候是否用户点击了添加同步目录中删除了空间选项
	 * @param ctx
	 * @return
	 */
	public static boolean getBackupAddSpaceState(Context ctx) {
		VDiskDB db = VDiskDB.getInstance(ctx);
		// Reads false until setBackupAddSpaceState has stored a value.
		return Boolean.valueOf(db.getSettingValue("bakcupAddSpace", "false"));
	}
	
	
	
	/**
	 * 设置为-更多中显示tip还是更多app中显示tip
	 * @param ctx
	 * @param isShow false再更多app中显示，true在设置中显示
	 */
	public static void setIsShowBackupNewTip(Context ctx, boolean isShow) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		// Until this runs, isShowBackupNewTip returns its default of true.
		editor.putBoolean("show-more-backup-new-tip", isShow).commit();
	}
	
	/**
	 * 获取是否显示微盘弹窗，默认为false
	 * @param ctx
	 * @return
	 */
	public static boolean isShowVdiskPopup(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		// Reads false until setIsShowVdiskPopup stores true.
		return prefs.getBoolean("show-vdisk-popup", false);
	}
	
	public static void setIsShowVdiskPopup(Context ctx, boolean isShow) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		// Shares its key and file with isShowVdiskPopup.
		editor.putBoolean("show-vdisk-popup", isShow).commit();
	}
	
	/**
	 * 获取是否显示备份新功能提示
	 * @param ctx
	 * @return false再更多app中显示，true在设置中显示，默认为true
	 */
	public static boolean isShowBackupNewTip(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		// The default is true, the opposite of most flags in this file.
		return prefs.getBoolean("show-more-backup-new-tip", true);
	}
	
	
	
	/**
	 * 获取备份同步缓存文件的配置
	 * @param ctx
	 * @return
	 */
	public static boolean getAutoBackupToogledPrefs(Context ctx) {
		VDiskDB db = VDiskDB.getInstance(ctx);
		boolean mToogleState = Boolean.valueOf(db.getSettingValue("isToogled", "false"));
		boolean mFirstToastState = Boolean.valueOf(db.getSettingValue("isToastFirst", "true"));
		// True only when the first-toast flag is true and backup is off. With nothing stored,
		// isToastFirst defaults to true and isToogled to false, so the result is true. After
		// updateAutoBackupPref(ctx, true) it is false.
		return (mFirstToastState && !mToogleState) ? true : false;
	}
	
	
	/**
	 * 更新备份同步配置文件
	 * @param ctx
	 */
	public static void updateAutoBackupToogledPrefs(Context ctx, boolean isToastFirst) {
		VDiskDB db = VDiskDB.getInstance(ctx);
		// Storing false here makes getAutoBackupToogledPrefs return false whatever the backup
		// switch holds.
		db.setSettingValue("isToastFirst", String.valueOf(isToastFirst));
	}
	
	
	
	/**
	 * 更新备份同步配置文件
	 * @param ctx
	 */
	public static void updateAutoBackupPref(Context ctx, boolean isToogled) {
		VDiskDB db = VDiskDB.getInstance(ctx);
		// This key is read by both getBackupPrefs and getAutoBackupToogledPrefs, so both change
		// with it.
		db.setSettingValue("isToogled", String.valueOf(isToogled));
	}
	
	
	/**
	 * 获取热文件分享到微博的开关配置
	 * @param ctx
	 * @return
	 */
	public static boolean getHotFileShareSetting(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
        
        // Reads false until setHotFileShareSetting stores true.
        return prefs.getBoolean("hotfile_send_weibo_checked", false);
    }
	
	
	/**
	 * 设置热文件分享到微博的开关配置
	 * @param ctx
	 */
    public static void setHotFileShareSetting(Context ctx, boolean shareWeibo) {
        SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putBoolean("hotfile_send_weibo_checked", shareWeibo).commit();
    }
	
	
	
	/**
	 * 获取上传是否通知配置文件
	 * @param ctx
	 * @return
	 */
	public static boolean getUploadNotifyPrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.UPLOAD_NOTIFY_PREFS, Context.MODE_PRIVATE);
		// This flag lives in its own file, apart from the main settings, and reads false until
		// updateUploadNotifyPrefs runs.
		return prefs.getBoolean("notify_flag", false);
	}
	
	
	/**
	 * 更新上传是否通知配置文件
	 * @param ctx
	 */
	public static void updateUploadNotifyPrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.UPLOAD_NOTIFY_PREFS, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		// Always stores true. In this class only clearUploadNotifyPrefs resets it, by wiping the
		// file.
		editor.putBoolean("notify_flag", true);

		editor.commit();
	}
	
	
	/**
	 * 清理上传是否通知配置文件
	 * @param ctx
	 */
	public static void clearUploadNotifyPrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.UPLOAD_NOTIFY_PREFS, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		// Removes every key in the upload-notify file; the only key this class writes there is
		// notify_flag.
		editor.clear();
		editor.commit();
	}
	
	
	/**
	 * 保存密码锁状态
	 * @param ctx
	 * @param passcode
	 */
	public static void setPasscodeLockPrefs(Context ctx, String passcode) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_PASSCODE_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		// Storing an empty string reads back the same as having no passcode, because that is the
		// getter's default.
		editor.putString("passcode", passcode).commit();
	}
	
	/**
	 * 获得是否加锁状态
	 * @param ctx
	 * @return 如果为空则表示没有设置
	 */
	public static String getPasscodeLockPrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_PASSCODE_SETTING, Context.MODE_PRIVATE);
		// An empty string means no passcode has been set.
		return prefs.getString("passcode", "");	
	}
	
	
	/**
	 * 设置进入程序的总次数，用于判断是否要显示错误密码操作
	 */
	public static void setPasscodeLockEnterTotalTimes(Context ctx, int passCodeTimes) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_PASSCODE_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		// Shares the passcode file, so clearPasscodeLockPrefs resets this count as well.
		editor.putInt("passcode-enter-times", passCodeTimes).commit();
	}
	
	
	/**
	 * 获得进入密码锁程序的总次数，用于判断是否要显示错误密码操作
	 * @param ctx
	 * @return
	 */
	public static int getPasscodeLockEnterTotalTimes(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_PASSCODE_SETTING, Context.MODE_PRIVATE);
		// Reads 0 until a count is stored or after the passcode file is cleared.
		return prefs.getInt("passcode-enter-times", 0);	
	}
	
	/**
	 * 清除密码锁状态
	 * @param ctx
	 */
	public static void clearPasscodeLockPrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_PASSCODE_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();
		// Wipes both the passcode and the entry count, since they share this file.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 设置微博账户是否可用状态
	 * @param ctx
	 * @param isWeibo
	 */
	public static void setWeiBoAccountPermissionPrefs(Context ctx, boolean isWeibo) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.WEIBO_ACCOUNT_PERMISSION_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		// Kept in its own file, so clearing other files leaves it alone.
		editor.putBoolean("isWeiBoCanUsed", isWeibo).commit();
	}

	/**
	 * 获取微博账户权限，是否可用，默认为true
	 * @param ctx
	 * @return
	 */
	public static boolean getWeiBoAccountPermissionPrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.WEIBO_ACCOUNT_PERMISSION_SETTING, Context.MODE_PRIVATE);
		// Unlike most flags here, the default is true.
		return prefs.getBoolean("isWeiBoCanUsed", true);	
	}
	

	/**
	 * 获取当前是第一次启动在线阅读器
	 * @param ctx
	 * @return
	 */
	public static boolean getFirstShowOnlineReaderPrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_ONLINE_READER_SETTING, Context.MODE_PRIVATE);
		// Reads true until setFirstShowOnlineReaderPrefs stores false.
		return prefs.getBoolean("is_first_read_overlay", true);	
	}
	
	/**
	 * 当前阅读过引导页面
	 * @param ctx
	 * @param is_first_read
	 */
	public static void setFirstShowOnlineReaderPrefs(Context ctx, boolean is_first_read) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_ONLINE_READER_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		editor.putBoolean("is_first_read_overlay", is_first_read).commit();
	}
	
	/**
	 * 获取当前是第一次启动的配置文件
	 * @param ctx
	 * @return
	 */
	public static boolean getFirstShowGesturePrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_GESTURE_SETTING, Context.MODE_PRIVATE);
		// Reads true until setFirstShowGesturePrefs stores false; its file is separate from the
		// online reader flag.
		return prefs.getBoolean("is_first_gesture", true);	
	}
	
	/**
	 * 当前阅读过引导页面
	 * @param ctx
	 * @param is_first_gesture
	 */
	public static void setFirstShowGesturePrefs(Context ctx, boolean is_first_gesture) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_GESTURE_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		editor.putBoolean("is_first_gesture", is_first_gesture).commit();
	}
	
	
	/**
	 * 获取上一次签到的日期，默认为1970-01-01
	 * @param ctx
	 * @return
	 */
	public static int getLastSignInDatePrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SIGN_IN, Context.MODE_PRIVATE);
		// The default is the eight-digit year-month-day form the doc comment names. Because the
		// year fills the leading digits, a plain integer comparison orders such values by date.
		return prefs.getInt("last_sign_in_date", 19700101);
	}
	
	/**
	 * 设置上一次签到的日期
	 * @param ctx
	 * @param last_sign_in_date
	 */
	public static void setLastSignInDatePrefs(Context ctx, int last_sign_in_date) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SIGN_IN, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		// The int is stored unchecked, so callers must pass the same eight-digit form for
		// comparisons to hold.
		editor.putInt("last_sign_in_date", last_sign_in_date).commit();
	}
	
	
	/**
	 * 清除签到信息
	 * @param ctx
	 */
	public static void clearLastSignInDatePrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SIGN_IN, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		// Clears the whole sign-in file, so can_send_weibo from setSignInWeiboPrefs is reset too.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 获取上次签到信息的日期
	 * @param ctx
	 * @return
	 */
	public static int getLastCheckSignInInfoDatePrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_CHECK_SIGN_IN, Context.MODE_PRIVATE);
		// This date is kept in a different file from last_sign_in_date, so
		// clearLastSignInDatePrefs does not touch it.
		return prefs.getInt("last_check_sign_in_info_date", 19700101);
	}
	
	
	/**
	 * 设置上次获取签到信息的日期
	 * @param ctx
	 */
	public static void setLastCheckSignInInfoDatePrefs(Context ctx, int date) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_CHECK_SIGN_IN, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		editor.putInt("last_check_sign_in_info_date", date).commit();
	}
	
	/**
	 * 清除上次获取签到信息的日期
	 * @param ctx
	 */
	public static void LastCheckSignInInfoDatePrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_CHECK_SIGN_IN, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		// Wipes the whole check-sign-in file, returning the date to its 19700101 default.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 获取是否可以发送微博的状态
	 * @param ctx
	 * @return
	 */
	public static boolean getSignInWeiboPrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SIGN_IN, Context.MODE_PRIVATE);
		// Shares the sign-in file with last_sign_in_date and reads false after
		// clearLastSignInDatePrefs.
		final boolean is_weibo = prefs.getBoolean("can_send_weibo", false);
		return is_weibo;
	}
	
	/**
	 * 设置是否可以发送微博的状态
	 * @param ctx
	 * @param is_weibo
	 */
	public static void setSignInWeiboPrefs(Context ctx, boolean is_weibo) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SIGN_IN, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		editor.putBoolean("can_send_weibo", is_weibo).commit();
	}
	
	
	/**
	 * 是否需要在网络环境下提示确定下载
	 * @param ctx
	 * @return
	 */
	public static boolean getConfirmDonwloadPrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		// Reads true until setConfirmDonwloadPrefs stores false.
		final boolean need_confirm = prefs.getBoolean("need_confirm_download", true);
		return need_confirm;
	}
	
	/**
	 * 设置是否需要在网络环境下提示确定下载
	 * @param ctx
	 * @param need_confirm
	 */
	public static void setConfirmDonwloadPrefs(Context ctx, boolean need_confirm) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		editor.putBoolean("need_confirm_download", need_confirm).commit();
	}
	
	
	/**
	 * 清除设置的状态
	 * @param ctx
	 */
	public static void clearConfirmDonwloadPrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		// Clears the entire main settings file, not just need_confirm_download. Theme mode, the
		// VIP flags, the popup and tip flags, the hot-file share switch and grid mode all return
		// to their defaults.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 获取皮肤模式，默认为默认皮肤
	 * @param ctx
	 * @return
	 */
	public static int getThemeModePrefs(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		// The default 0 equals THEME_MODE_DEFAULT. The stored int is not checked against the three
		// THEME_MODE values.
		return prefs.getInt("theme_mode", 0);
	}
	
	/**
	 * 设置皮肤模式
	 * @param ctx
	 * @param themeId
	 */
	public static void setThemeModePrefs(Context ctx, int themeId) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		// Any int is stored as given.
		editor.putInt("theme_mode", themeId).commit();
	}
	

	/**
	 * 设置VIP是否为最新的
	 * @param ctx
	 */
	public static void setVIPNewTipState(Context ctx, boolean vip_new_state) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		editor.putBoolean("VIP_Show_State", vip_new_state).commit();
	}
	
	/**
	 * 是否提示最新的VIP功能，默认为false，表示不提示
	 * @param ctx
	 * @return
	 */
	public static boolean getVIPNewTipState(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		// Reads false until setVIPNewTipState stores true, and again after
		// clearConfirmDonwloadPrefs.
		final boolean show_state = prefs.getBoolean("VIP_Show_State", false);
		return show_state;
	}
	
	/**
	 * 设置VIP状态是否不可靠
	 * @param ctx
	 */
	public static void setUnreliableVIPState(Context ctx, boolean unreliable_vip_state) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		final Editor editor = prefs.edit();

		editor.putBoolean("VIP_Unreliable_VIP_State", unreliable_vip_state).commit();
	}
	
	/**
	 * 获取VIP状态是否不可靠，默认为false
	 * @param ctx
	 * @return
	 */
	public static boolean getUnreliableVIPState(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		// Reads false until setUnreliableVIPState stores true.
		final boolean unreliable_vip_state = prefs.getBoolean("VIP_Unreliable_VIP_State", false);
		return unreliable_vip_state;
	}
	
	
	/**
	 * 按当前用户设置是否提示服务过期
	 * @param ctx
	 */
	public static void setVIPRenewToastState(Context ctx, boolean renew_toast_state) {
		final SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		final DesEncrypt2 des = new DesEncrypt2(Utils.getDeviceId(ctx));
		// The key gets a suffix derived from the user's uid through a DesEncrypt2 built from the
		// device id, so each uid has its own entry in the shared file.
		String uidPre = des.getEncString(User.getUid(ctx));
		final Editor editor = prefs.edit();

		editor.putBoolean("VIP_Renew_Toast_State" + uidPre, renew_toast_state).commit();
	}
	
	/**
	 * 是否提示服务过期，总是返回true
	 * @param ctx
	 * @return
	 */
	public static boolean getVIPRenewToastState(Context ctx) {
		return true;
	}
	
	/**
	 * 获取已登录用户外部分享界面列表状态
	 * @param ctx
	 */
	public static boolean getIsGridModeDisplay(Context ctx) {
		final SharedPreferences sp = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		// False means list mode when nothing is stored.
		return sp.getBoolean("sharefriend-grid-mode", false);
	}
	
	/**
	 * 保存已登录用户外部分享界面列表状态
	 * @param ctx
	 * @param isGridMode
	 */
	public static void setIsGridModeDisplay(Context ctx, boolean isGridMode) {
		
		final SharedPreferences sp = ctx.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		final Editor editor = sp.edit();

		// Shares its key with getIsGridModeDisplay in the main settings file.
		editor.putBoolean("sharefriend-grid-mode", isGridMode).commit();
	}
}
