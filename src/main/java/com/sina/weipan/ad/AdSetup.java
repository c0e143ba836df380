package com.sina.weipan.ad;

import android.content.Context;

import com.galribex.manager.AdViewSpreadManager;

/**
 * Sets the AdView aggregator up once per process, before the first splash request.
 */
public class AdSetup {

	private static AdSetup sInstance;

	private Context mContext;

	public static synchronized AdSetup getInstance() {
		if (sInstance == null) {
			sInstance = new AdSetup();
		}
		return sInstance;
	}

	public synchronized void init(Context context) {
		if (mContext != null) {
			return;
		}
		mContext = context.getApplicationContext();
		AdViewSpreadManager.getInstance(mContext);
	}
}
