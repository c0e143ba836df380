/*
 * Launches the Weibo client's SDK activity for a result, stamping the intent with the caller's
 * identity. The intent is addressed by action and restricted to the package in
 * Constants.WEIBO_NAME. It then receives the SDK version, calling package, app key, a fixed flag,
 * and the MD5 of the caller's signature, followed by the request's own bundle.
 */
package com.sina.weibo.sdk.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.constant.Constants;
import com.sina.weibo.sdk.log.Log;
import com.sina.weibo.sdk.utils.MD5;
import com.sina.weibo.sdk.utils.Util;

public class ActivityHandler {

	public static boolean sendToWeibo(Activity act, String key, Bundle extras) {
		return send(act, Constants.WEIBO_NAME, "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY",
				key, extras);
	}

	private static boolean send(Activity act, String pkg, String cls,
			String key, Bundle extras) {
		// Rejects a missing activity or an empty target; cls carries the action string, not a
		// class name.
		if (act == null || pkg == null || pkg.length() == 0 || cls == null
				|| cls.length() == 0) {
			Log.e("ActivityHandler", "send fail, invalid arguments");
			return false;
		}

		Intent i = new Intent();

		// setPackage limits resolution to the Weibo package, so another app declaring the same
		// action cannot receive the request.
		i.setPackage(pkg);
		i.setAction(cls);

		String appPackage = act.getPackageName();
		i.putExtra("_weibo_sdkVersion", 21);
		i.putExtra("_weibo_appPackage", appPackage);
		i.putExtra("_weibo_appKey", key);
		i.putExtra("_weibo_flag", 538116905);
		// Sends the MD5 hex of Util.getSign for this app's own package alongside the app key.
		i.putExtra("_weibo_sign", MD5.hexdigest(Util.getSign(act, appPackage)));

		if (extras != null) {
			i.putExtras(extras);
		}

		try {
			// If no activity in the target package handles the action, the launch fails and false
			// is returned instead of throwing.
			act.startActivityForResult(i, 765);
		} catch (ActivityNotFoundException e) {
			Log.e("ActivityHandler", "send fail, target ActivityNotFound");
			return false;
		}

		Log.d("ActivityHandler", "send weibo message, intent=" + i);
		return true;
	}
}
