/*
 * Shows a splash ad inside this fragment. onCreateView inflates the layout, initializes AdSetup
 * with the activity, and asks AdViewSpreadManager to fill that layout, registering this fragment
 * as the callback. The manager's callbacks are then forwarded to the host activity's
 * SplashActionListener. Availability events carry the position read from the arguments. The
 * listener is held only between onAttach and onDetach, so callbacks that arrive after detach are
 * dropped.
 */
package com.sina.weipan.fragment.ad;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galribex.interfaces.AdViewSpreadListener;
import com.galribex.manager.AdViewSpreadManager;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.ad.AdSetup;
import com.ixsalix.log.DebugLog;

public class AdViewSplashFragment extends Fragment implements AdViewSpreadListener {
	
	
	private SplashActionListener listener;
	
	/**
	 * Stays -1 when the fragment has no arguments bundle, for example when it is built with the
	 * empty constructor instead of newInstance.
	 */
	private int position = -1;

	/**
	 * Position goes into the arguments bundle rather than a field, so it survives the framework
	 * recreating the fragment through the empty constructor; onCreate reads it back.
	 */
	public static AdViewSplashFragment newInstance(int position) {
		AdViewSplashFragment fragment = new AdViewSplashFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	public AdViewSplashFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			position = getArguments().getInt("position");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RelativeLayout tmpRl = (RelativeLayout)inflater.inflate(R.layout.fragment_splash_ad, container, false);
		
		// Runs on every view creation, so a recreated view sends a new ad request into the freshly
		// inflated layout.
		AdSetup.getInstance().init(getActivity());
		AdViewSpreadManager.getInstance(getActivity())
        .request(getActivity(), Constants.ADVIEW_KEY,	this, tmpRl, null);
		
		return tmpRl;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement SplashActionListener fails here at attach time, as a
			// RuntimeException, rather than later inside an ad callback.
			listener = (SplashActionListener) activity;
		} catch (ClassCastException e) {
			throw new RuntimeException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}


	@Override
	public void onAdClose(String key) {
		DebugLog.debug("AdViewSplashFragment", "onSplashAdDismiss");
		
		// Null once the fragment is detached, which silently drops a close that arrives late.
		if (listener != null) {
			listener.onSplashDismissed();
		}
	}

	@Override
	public void onAdDisplay(String key) {
		
	}

	@Override
	public void onAdFailed(String adviewinterface) {
		DebugLog.debug("AdViewSplashFragment", "onSplashAdUnavailable");
		
		if (listener != null) {
			listener.onSplashUnavailable(position);
		}
	}

	@Override
	public void onAdRecieved(String key) {
		DebugLog.debug("AdViewSplashFragment", "onSplashAdAvailable");
		
		if (listener != null) {
			listener.onSplashAvailable(position);
		}
	}

	@Override
	public void onAdClick(String key) {
		DebugLog.debug("AdViewSplashFragment", "onSplashAdClicked");
		
		if (listener != null) {
			listener.onSplashClicked();
		}
	}

	@Override
	public void onAdSpreadNotifyCallback(String key, ViewGroup viewGroup, int ruleTime,
			int delayTime) {
		
	}
	
}
