package com.sina.weipan.fragment.ad;

/**
 * The host of a splash ad fragment: told whether the ad in the slot at a position arrived, and
 * when it was clicked or dismissed.
 */
public interface SplashActionListener {

	void onSplashAvailable(int position);

	void onSplashUnavailable(int position);

	void onSplashDismissed();

	void onSplashClicked();
}
