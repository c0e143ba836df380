/*
 * Builds a focusable popup around a given view, full width and wrap-content height, that closes
 * when the user touches outside it.
 */
package com.sina.vdisk2.reader;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupUtil {
	protected static final String TAG = "PopupUtil";

	public static PopupWindow createPopupWindow(View view) {
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background is set alongside setOutsideTouchable; older Android versions do
		// not deliver outside touches to a popup without one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "action: " + event.getAction());
				// An outside touch dismisses the popup and is consumed. Every other event returns
				// false, so the popup handles it as usual.
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		return popupWindow;
	}
}
