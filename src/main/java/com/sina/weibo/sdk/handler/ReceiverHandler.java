/*
 * Sends SDK messages to the Weibo client as broadcasts carrying the same identity extras as
 * ActivityHandler. register and sendToWeibo each pick a fixed action and delegate to
 * sendBroadcast. sendBroadcast builds the intent, adds the payload and identity fields, and
 * requires receivers to hold the Weibo SDK permission.
 */
package com.sina.weibo.sdk.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.constant.Constants;
import com.sina.weibo.sdk.log.Log;
import com.sina.weibo.sdk.utils.MD5;
import com.sina.weibo.sdk.utils.Util;

public class ReceiverHandler {

	/**
	 * 以传入的Action发送Broadcast。
	 * 
	 * @param context
	 *            Context
	 * @param pkg
	 *            调用到新浪微博客户端的包名
	 * @param cls
	 *            Receiver对应的Action
	 * @param key
	 *            注冊的 appkey
	 * @param data
	 *            Intent的传入参数
	 * @return void
	 * */
	public static void sendBroadcast(Context context, String pkg, String cls, String key, Bundle data) {

		// The intent is implicit, addressed only by action; delivery is limited by the receiver
		// permission below, not by package.
		Intent intent = new Intent(cls);

		// The payload goes in first, so the identity extras added next overwrite any same-named
		// keys in it; this is the reverse of ActivityHandler's order.
		if (data != null) {
			intent.putExtras(data);
		}

		String packageName = context.getPackageName();

		intent.putExtra("_weibo_sdkVersion", 21);
		intent.putExtra("_weibo_appPackage", packageName);
		intent.putExtra("_weibo_appKey", key);
		intent.putExtra("_weibo_flag", 538116905);
		intent.putExtra("_weibo_sign", MD5.hexdigest(Util.getSign(context, packageName)));

		String sendPermission = "com.sina.weibo.permission.WEIBO_SDK_PERMISSION";

		// Only receivers holding this permission get the broadcast, and the call returns without
		// knowing whether any did.
		context.sendBroadcast(intent, sendPermission);
		Log.d("ReceiverHandler", "send message, intent=" + cls + ", appPackage=" + packageName);
	}

	// 第三方注册到微博客户端
	public static void register(Context context, String appKey) {
		String pkg = Constants.WEIBO_NAME;
		String cls = "com.sina.weibo.sdk.Intent.ACTION_WEIBO_REGISTER";
		// Registration carries no payload, only the identity extras.
		sendBroadcast(context, pkg, cls, appKey, null);
	}

	// 第三方发送Response到微博客户端
	public static boolean sendToWeibo(Context context, String appKey, Bundle data) {
		String pkg = Constants.WEIBO_NAME;
		String cls = "com.sina.weibo.sdk.Intent.ACTION_WEIBO_RESPONSE";

		sendBroadcast(context, pkg, cls, appKey, data);
		// Always returns true, because the broadcast reports no delivery result.
		return true;
	}
}
