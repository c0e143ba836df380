/*
 * Builds a focusable full-width, wrap-height PopupWindow that closes itself when touched outside
 * its bounds.
 */
package com.sina.weipan.reader.utils;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class Popup {

	final protected static String TAG = Popup.class.getSimpleName();

	public static PopupWindow createDefaultPopup(View contentView) {
		final PopupWindow popup = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
				true);

		popup.setOutsideTouchable(true);
		// Setting a background drawable lets the window receive outside touches.
		popup.setBackgroundDrawable(new BitmapDrawable());
		
		popup.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "action: " + event.getAction());
				// An outside touch dismisses the popup and is consumed. Other events return false,
				// so the content view still gets them.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popup.dismiss();
					return true;
				}
				return false;
			}
		});
		return popup;
	}
}
