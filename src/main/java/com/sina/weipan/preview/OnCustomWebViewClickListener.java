/*
 * Callback with no arguments, for a click on the custom web view.
 */
package com.sina.weipan.preview;

public interface OnCustomWebViewClickListener {

	public void onCustomWebViewClickCallBack();

}
