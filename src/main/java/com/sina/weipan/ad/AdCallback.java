package com.sina.weipan.ad;

/**
 * Told by AdManager which splash ad slot was chosen for the screen.
 */
public interface AdCallback {

	void onAdSelected(int adId);

	void onAdFinished();
}
