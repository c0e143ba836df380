/*
 * Bridges the SDK's native ad loader into the adapter registry. load registers the class under a
 * type-suffixed key only when the SDK class resolves. initAdapter keeps the ration key and the
 * activity looked up for it, and handle starts a NativeAD request with this object as listener.
 * Loaded ads are wrapped as NativeAdInfo items for onAdReturned, a no-ad result goes to
 * onAdFailed, and selected status changes go to onAdStatusChange. initAdapter must run before
 * handle, because handle reads the activity and key it stores.
 */
package com.galribex.natives.adapters;

import android.app.Activity;
import android.content.Context;

import com.galribex.AdViewAdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.Ration;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

public class GDTAdapter extends AdViewAdapter implements NativeAD.NativeAdListener { 

	private Activity activity;
	private String key;

	/**
	 * Registers under "24_native"; when the SDK is absent, Class.forName throws and nothing is
	 * registered.
	 */
	public static void load(AdViewAdapterRegistry registry) {
		try {
			Class<?> clazz = Class.forName("com.qq.e.ads.nativ.NativeAD");
			if (clazz != null) {
				registry.register(networkType() + "_native", GDTAdapter.class);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static int networkType() {
		return 24;
	}

	@Override
	public void handle() {
		super.handle();
		NativeAD nad = new NativeAD(activity, ration.key, ration.key2, this);
		// The number of ads requested is the manager's ad count for this ration key.
		nad.loadAD(adViewManagerReference.get().getAdCount(key));
	}

	@Override
	public void initAdapter(Context context, AdViewManager adViewManager, Ration ration) {
		super.initAdapter(context, adViewManager, ration);
		key = ration.suffixKey;
		activity = (Activity) AdViewManager.getAdRationContext(key);
	}

	@Override
	public void onADError(NativeADDataRef ref, int errorCode) {
   	
	}

	@Override
	public void onADLoaded(List list) {
		try {
			super.onAdReturned(activity, key, ration, toNativeInfoList(list));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onADStatusChanged(NativeADDataRef ref) {
		int status = castNativeStatus(ref.getAPPStatus());
		if(-1 != status) {
			super.onAdStatusChange(activity, key, ration, status);
		}
	}

	@Override
	public void onNoAD(int errorCode) {
		try {
			AdViewUtil.logInfo("gdt failure, ErrorCode=" + errorCode);
			super.onAdFailed(activity, key, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each SDK item is kept as the origin so later code can reach it. Any exception, such as a
	 * ClassCastException on an element that is not a NativeADDataRef, makes the whole result null
	 * rather than a partial list.
	 */
	private List toNativeInfoList(List list) {
		List nInfoList = new ArrayList();
		try {
			for (int i = 0; i < list.size(); i++) {
				NativeADDataRef ref = (NativeADDataRef) list.get(i);
				NativeAdInfo nInfo = new NativeAdInfo();
				nInfo.setRation(ration);
				nInfo.setOrigin(ref);
				nInfo.setTitle(ref.getTitle());
				nInfo.setIconUrl(ref.getIconUrl());	
				nInfo.setDescription(ref.getDesc());
				nInfo.setImageUrl(ref.getImgUrl());
				nInfoList.add(nInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			nInfoList = null;
		}
		return nInfoList;
	}
	
	// Only app statuses 4, 8 and 16 are passed on; anything else maps to -1
	private int castNativeStatus(int status) {
		return 4 == status ||
				8 == status ||
				16 == status ? status : -1;
	}
	
}
