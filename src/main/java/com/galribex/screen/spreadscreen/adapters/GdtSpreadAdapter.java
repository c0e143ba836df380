/*
 * Plugs the SDK's splash ad into the spread-screen adapter flow. load registers the class only
 * when SplashAD resolves, and initAdapter keeps the ration key and uses the context as the
 * activity. handle then builds a SplashAD in the manager's view groups, with this object as
 * listener. Splash callbacks map onto the base adapter's events: presentation reports both
 * received and displayed, while click, dismissal and no-ad map to click, closed and failed.
 */
package com.galribex.screen.spreadscreen.adapters;

import android.app.Activity;
import android.content.Context;

import com.galribex.AdViewAdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.manager.AdViewSpreadManager;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.Ration;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

public class GdtSpreadAdapter extends AdViewAdapter implements SplashADListener {
	private final static String SKIP_TEXT = "点击跳过 %d";
	private Activity activity;
	private String key;
	private SplashAD splashAD;

	public static void load(AdViewAdapterRegistry registry) {
		try {
			Class<?> clazz = Class.forName("com.qq.e.ads.splash.SplashAD");
			if (clazz != null) {
				// Registers under "6_spread"; a missing SDK class is swallowed without logging.
				registry.register(networkType() + "_spread", GdtSpreadAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	private static int networkType() {
		return 6;
	}

	@Override
	public void initAdapter(Context context, AdViewManager adViewManager,
			Ration ration) {
		super.initAdapter(context, adViewManager, ration);
		key = ration.suffixKey;
		activity = (Activity) context;
	}
	
	@Override
	public void handle() {
		super.handle();
		if (activity == null) {
			super.onAdFailed(activity, key, ration);
		} else {
			// Needs the manager to be an AdViewSpreadManager whose viewGroup holds at least two
			// entries; they are passed to the SplashAD constructor as index 0, then index 1.
			splashAD = new SplashAD(activity, ((AdViewSpreadManager) adViewManagerReference.get()).viewGroup[0],
					((AdViewSpreadManager) adViewManagerReference.get()).viewGroup[1], ration.key, ration.key2, this, 0);
		}
	}

	@Override
	public void onADPresent() {
		AdViewUtil.logInfo("onADPresent");
		onAdRecieved(activity, key, ration);
		onAdDisplyed(activity, key, ration);
	}

	@Override
	public void onADClicked() {
		AdViewUtil.logInfo("SplashADClicked");
		onAdClick(activity, key, ration);
	}

	@Override
	public void onADTick(long millisUntilFinished) {
		AdViewUtil.logInfo("SplashADTick " + millisUntilFinished + "ms");
	}

	@Override
	public void onADDismissed() {
		AdViewUtil.logInfo("onADDismissed");
		onAdClosed(activity, key, ration);
	}

	@Override
	public void onNoAD(final int errorCode) {
		AdViewUtil.logInfo("onNoAD, errorCode=" + errorCode);
		onAdFailed(activity, key, ration);
	}
}
