/*
 * Listener pair for when a scroll starts and when it ends.
 */
package com.sina.weipan.preview;

public interface OnScrollEndListener {

	void onScrollStart();

	void onScrollEnd();

}
