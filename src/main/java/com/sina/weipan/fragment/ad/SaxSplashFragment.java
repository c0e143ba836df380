/*
 * Shows a splash ad through SaxMobSplashAd. onCreateView builds the ad, with this fragment as both
 * its material-check listener and its splash listener, and returns the still-empty layout. The
 * library then reports whether material exists. onMaterialCheck tells the host the ad is
 * unavailable. onMaterialReady tells the host it is available and then calls splash to draw into
 * the layout. Dismiss and click events go straight to the host's SplashActionListener, which is
 * held only between onAttach and onDetach.
 */
package com.sina.weipan.fragment.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.galvevio.sax.mob.SaxMobSplashAd;
import cn.com.galvevio.sax.mob.common.SaxMobBrowser;

import com.sina.VDisk.R;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.DebugLog;
import com.ixsalix.net.Version;

public class SaxSplashFragment extends Fragment implements 
SaxMobSplashAd.ICheckIsMaterialExistListener, SaxMobSplashAd.SaxMobSplashAdListener {
	/**
	 * Stays -1 when no arguments bundle was supplied.
	 */
	private int position = -1;
	/**
	 * Kept as a field so onMaterialReady can later draw the ad into the view created in
	 * onCreateView.
	 */
	private RelativeLayout layout;
	/**
	 * Assigned in onCreateView and used by onMaterialReady, so the view must exist before a
	 * material-ready callback arrives.
	 */
	private SaxMobSplashAd splashAd;
	private SplashActionListener listener;

	public static SaxSplashFragment newInstance(int position) {
		SaxSplashFragment fragment = new SaxSplashFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	public SaxSplashFragment() {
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
		layout = (RelativeLayout)inflater.inflate(R.layout.fragment_splash_ad, container, false);
        
        splashAd = new SaxMobSplashAd.Builder(getActivity())
	      .setIsRequestAd(true)
	      .setSplashModel(SaxMobSplashAd.SplashModel.EMBEDLOGO)
	      .setAdunitId("andrsplashscr")
	      .setICheckIsMaterialExistListener(this)
	      .setAppVersion(Version.getVerName(getActivity()))
	      .setDeviceId(Utils.getDeviceId(getActivity()))
	      .setDid("did")
	      .setImei("imei")
	      .setlDid("lDid")
	      .build();
	    
		splashAd.setCustomBrowserIntent(new Intent(getActivity(), SaxMobBrowser.class));
		splashAd.setSaxMobSplashAdListener(this);
		 
		return layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement SplashActionListener fails here at attach time, as a
			// RuntimeException.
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
	
	// Material check: no splash material available
	@Override
	public void onMaterialCheck() {
		DebugLog.debug("SaxSplashFragment", "onSplashAdUnavailable");
		
		if(listener != null){
			// The position lets the host tell which splash fragment reported no material.
			listener.onSplashUnavailable(position);
		}
	}

	// Material check: splash material exists, show it
	@Override
	public void onMaterialReady() {
		DebugLog.debug("SaxSplashFragment", "onSplashAdAvailable");
		
		if(listener != null){
			listener.onSplashAvailable(position);
		}
		
		// The host hears of availability before splash starts drawing, which uses the current
		// activity and the layout inflated in onCreateView.
		splashAd.splash(getActivity(), layout, 1000L);
	}

	@Override
	public void onSplashAdPresent() {}

	@Override
	public void onSplashAdDismiss() {
		DebugLog.debug("SaxSplashFragment", "onSplashAdDismiss");
		
		// Null after detach, so a dismissal that arrives late is ignored.
		if(listener != null){
			listener.onSplashDismissed();
		}
	}
	@Override
	public void onSplashAdClicked() {
		DebugLog.debug("SaxSplashFragment", "onSplashAdClicked");
		
		if(listener != null){
			listener.onSplashClicked();
		}
	}
}
