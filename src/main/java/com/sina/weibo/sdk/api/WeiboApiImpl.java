/*
 * Implements the SDK entry points by verifying the Weibo client and then handing payloads to the
 * two transport helpers. registerApp, sendRequest and sendResponse first call validateSign, which
 * loads the package named by Constants.WEIBO_NAME and accepts it only if one of its certificate
 * MD5 digests equals WEIBO_SIGN. Requests are launched as an activity for result through
 * ActivityHandler, while responses and registration go out as permission-guarded broadcasts
 * through ReceiverHandler. Incoming intents are accepted by responseListener and requestListener
 * only when the claimed sender is the package recorded in WeiboInfoDB, a transaction extra is
 * present, and the handler activity's real calling package matches.
 */
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.sina.weibo.sdk.constant.Constants;
import com.sina.weibo.sdk.db.WeiboInfoDB;
import com.sina.weibo.sdk.handler.ActivityHandler;
import com.sina.weibo.sdk.handler.ReceiverHandler;
import com.sina.weibo.sdk.log.Log;
import com.sina.weibo.sdk.utils.MD5;
import com.sina.weibo.sdk.utils.Util;

public class WeiboApiImpl implements IWeiboAPI {

	// 目前微博客户端一个支登SDK接口的版本为10350
	private static final int BUILD_INT = 0x0000286e;

	// 微博客户端签名
	private static final String WEIBO_SIGN = "18da2bf10352443a00a5e046d9fca6bd";

	private Context mContext;
	private String mAppKey;

	/**
	 * Null until registerWeiboDownloadListener is called; passed to the download confirm dialog in
	 * sendRequest.
	 */
	private IWeiboDownloadListener mDownloadListener;

	public WeiboApiImpl(Context context, String appKey) {
		mContext = context;
		mAppKey = appKey;
	}

	@Override
	public boolean registerApp() {
		// The signature check runs before the key check, so a missing or unverified client fails
		// registration even when the key is valid.
		if (!validateSign(Constants.WEIBO_NAME)) {
			Log.e("WeiboApiImpl", "register app failed for weibo app signature check failed");
			return false;
		}

		// A null or empty key is rejected before any broadcast is sent.
		if (mAppKey == null || mAppKey.length() == 0) {
			Log.e("WeiboApiImpl", "registerApp failed");
			return false;
		}

		Log.d("WeiboApiImpl", "register app " + mContext.getPackageName());

		// The broadcast gives no delivery result, so true only means both checks passed and the
		// broadcast was issued.
		ReceiverHandler.register(mContext, mAppKey);
		return true;
	}

	@Override
	public boolean isWeiboAppInstalled() {
		boolean valid = false;
		PackageInfo packageInfo = null;
		// A package that is not installed surfaces as NameNotFoundException and yields false.
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(Constants.WEIBO_NAME,
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		// Being installed is not enough: a package with the same name but a different certificate
		// also reports false.
		if (packageInfo != null) {
			Signature[] signature = packageInfo.signatures;
			valid = compareSign(signature);
		}

		return valid;
	}

	@Override
	public boolean isWeiboAppSupportAPI() {
		// A missing or unverified client yields 0, which is below BUILD_INT, so it counts as
		// unsupported.
		return getWeiboAppSupportAPI() >= BUILD_INT;
	}

	@Override
	public int getWeiboAppSupportAPI() {
		if (!isWeiboAppInstalled()) {
			Log.e("WeiboApiImpl", "open weibo app failed, not installed or signature check failed");
			return 0;
		}
		// The level is the value WeiboInfoDB holds, which WeiboSDK.createWeiboAPI initializes.
		return WeiboInfoDB.getSupportApi();
	}

	@Override
	public boolean startWeibo() {
		// No signature check is made here; any exception thrown while building or starting the
		// launch intent is logged and turned into false.
		try {
			PackageManager pm = mContext.getPackageManager();
			Intent start = pm.getLaunchIntentForPackage(Constants.WEIBO_NAME);
			mContext.startActivity(start);

		} catch (Exception e) {
			Log.e("WeiboApiImpl", "startActivity fail, exception = " + e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public boolean sendRequest(Activity act, BaseRequest request) {
		if (act == null || request == null) {
			Log.e("WeiboApiImpl", "sendRequest failed for act or request is null");
			return false;
		}

		// On a failed check, the download dialog is shown only if createWeiboAPI was told to allow
		// it.
		if (!validateSign(Constants.WEIBO_NAME)) {
			Log.e("WeiboApiImpl", "sendRequest failed for weibo app signature check failed");
			if (WeiboInfoDB.isDownWeibo()) {
				Util.createConfirmDialog(act, mDownloadListener);
			}

			return false;
		}

		// The request validates its own arguments before anything is serialized.
		if (!request.check()) {
			Log.e("WeiboApiImpl", "sendRequest checkArgs fail");
			return false;
		}

		// ActivityHandler merges this bundle after its identity extras, so any same-named keys
		// written by the request replace those extras.
		Bundle bundleData = new Bundle();
		request.toBundle(bundleData);

		return ActivityHandler.sendToWeibo(act, mAppKey, bundleData);
	}

	@Override
	public boolean sendResponse(BaseResponse response) {
		if (!validateSign(Constants.WEIBO_NAME)) {
			Log.e("WeiboApiImpl", "sendResponse failed for weibo app signature check failed");
			return false;
		}

		if (!response.check()) {
			Log.e("WeiboApiImpl", "sendResponse checkArgs fail");
			return false;
		}

		Bundle bundleData = new Bundle();
		response.toBundle(bundleData);

		// ReceiverHandler.sendToWeibo always returns true, so false here comes only from the
		// checks above.
		return ReceiverHandler.sendToWeibo(mContext, mAppKey, bundleData);
	}

	// 根据包名进行签名校验
	private boolean validateSign(String pkgName) {
		// Takes the package as a parameter, which lets requestListener verify the sender's package
		// rather than only Constants.WEIBO_NAME.
		PackageInfo pi = null;
		try {
			pi = mContext.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		Signature[] signature = pi.signatures;
		return compareSign(signature);
	}

	/**
	 * Returns true at the first certificate whose MD5 hex digest equals WEIBO_SIGN, so a package
	 * with several certificates passes if any one matches; an empty array gives false.
	 */
	private boolean compareSign(Signature[] sign) {
		boolean valid = false;
		for (int length = sign.length, i = 0; i < length; ++i) {
			// 得到签名的MD5值
			String cert = MD5.hexdigest(sign[i].toByteArray());
			// 与签名进行比较
			if (WEIBO_SIGN.equals(cert)) {
				valid = true;
				Log.d("Weibo", "check pass");
				break;
			}
		}
		return valid;
	}

	@Override
	public boolean responseListener(Intent intent, IWeiboHandler.Response handler) {
		boolean result = false;
		// The sender names itself in this extra, and the name is trusted only after it matches
		// getCallingPackage below, which the platform fills in only for activities started for a
		// result.
		String reqPackageName = intent.getStringExtra("_weibo_appPackage");

		if (reqPackageName != null && handler instanceof Activity) {
			Activity act = (Activity) handler;
			// Call activity peek call layer
			String actPkgName = act.getCallingPackage();

			// All three must hold: the claimed package equals the one WeiboInfoDB detected, a
			// transaction extra exists, and the actual caller is that same package.
			if (reqPackageName.equals(WeiboInfoDB.getPackageName())
					&& intent.getStringExtra("_weibo_transaction") != null) {
				if (reqPackageName.equals(actPkgName)) {
					// The whole extras bundle is handed to the response object for parsing.
					SendMessageToWeiboResponse resp = new SendMessageToWeiboResponse(intent.getExtras());
					handler.onResponse(resp);
					result = true;
				}
			}
		}

		return result;
	}

	@Override
	public boolean requestListener(Intent intent, IWeiboHandler.Request handler) {
		boolean result = false;
		String reqPackageName = intent.getStringExtra("_weibo_appPackage");
		// As with responses, a request is accepted only from an Activity handler whose real caller
		// is the named Weibo package, and that package must also pass the signature check.
		if (reqPackageName != null && reqPackageName.equals(WeiboInfoDB.getPackageName())
				&& intent.getStringExtra("_weibo_transaction") != null && handler instanceof Activity
				&& reqPackageName.equals(((Activity) handler).getCallingPackage()) && validateSign(reqPackageName)) {
			// As with responses, the full extras bundle is parsed by the request object before it
			// reaches the handler.
			ProvideMessageForWeiboRequest req = new ProvideMessageForWeiboRequest(intent.getExtras());
			handler.onRequest(req);
			result = true;
		}
		return result;
	}

	@Override
	public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
		// Replaces any earlier listener; passing null clears it.
		mDownloadListener = listener;
	}
}
