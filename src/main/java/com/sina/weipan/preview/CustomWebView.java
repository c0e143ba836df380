/*
 * A WebView subclass that hides the zoom buttons and reports horizontal scroll and zoom to its
 * host screen. Below Honeycomb it fetches the zoom buttons controller by reflection and hides it
 * on every touch. Each touch goes to a scale detector and a tap/scroll detector before WebView
 * handles it. When the host is an OnlineReaderActivity, zoom and scroll are written to it, and the
 * saved scroll is restored once, on the first picture. It also offers checks for whether scrolling
 * is possible, a scroll callback, and a cached HTML file named after the hash.
 */
package com.sina.weipan.preview;

import android.content.Context;
import android.graphics.Picture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import com.sina.weipan.activity.OnlineReaderActivity;
import com.sina.weipan.util.CacheUtils;
import com.ixsalix.log.Logger;

import java.io.File;
import java.lang.reflect.Method;

public class CustomWebView extends WebView implements ScaleGestureDetector.OnScaleGestureListener {
	
	private static final String TAG = CustomWebView.class.getSimpleName();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	
	private ZoomButtonsController mZoomButtonsController;
	public void hideZoomButtonController() {
		// Runs only below Honeycomb. Any failure is printed and swallowed, so
		// mZoomButtonsController stays null and onTouchEvent skips the hiding.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			try {
				Class<?> webview = Class.forName("android.webkit.WebView");
				Method method = webview.getMethod("getZoomButtonsController");
				mZoomButtonsController = (ZoomButtonsController) method.invoke(this); // 取得私有的zoom button controller
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	public CustomWebView(Context context) {
		super(context);
		hideZoomButtonController();
		mScaleDetector = new ScaleGestureDetector(context, this);
		mGestureDetector = new GestureDetector(context, new SingleTapGestureListener());
		
		// The listener removes itself on the first picture, so the host's saved scrollX is applied
		// once, after content first draws. A saved value of 0 (or a non-reader host) scrolls
		// nothing.
		setPictureListener(new PictureListener() {

			@Override
			public void onNewPicture(WebView view, Picture picture) {
				setPictureListener(null);
				float scrollX = 0;
				if (getContext() instanceof OnlineReaderActivity) {
					scrollX = ((OnlineReaderActivity) getContext()).getScrollX();
				}
				if (scrollX != 0) {
					scrollTo((int)scrollX, 0);
				}
			} 
		});
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hideZoomButtonController();
		mScaleDetector = new ScaleGestureDetector(context, this);
		mGestureDetector = new GestureDetector(context, new SingleTapGestureListener());
		// Same one-shot scroll restore as in the single-argument constructor.
		setPictureListener(new PictureListener() {

			@Override
			public void onNewPicture(WebView view, Picture picture) {
				setPictureListener(null);
				float scrollX = 0;
				if (getContext() instanceof OnlineReaderActivity) {
					scrollX = ((OnlineReaderActivity) getContext()).getScrollX();
				}
				if (scrollX != 0) {
					scrollTo((int)scrollX, 0);
				}
			} 
		});
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hideZoomButtonController();
		mScaleDetector = new ScaleGestureDetector(context, this);
		mGestureDetector = new GestureDetector(context, new SingleTapGestureListener());
		// Same one-shot scroll restore as in the single-argument constructor.
		setPictureListener(new PictureListener() {

			@Override
			public void onNewPicture(WebView view, Picture picture) {
				setPictureListener(null);
				float scrollX = 0;
				if (getContext() instanceof OnlineReaderActivity) {
					scrollX = ((OnlineReaderActivity) getContext()).getScrollX();
				}
				if (scrollX != 0) {
					scrollTo((int)scrollX, 0);
				}
			} 
		});
	}
	
	/**
	 * 判断WebView横向能否滚动
	 * 
	 * @param direction
	 *            负数 判断左滚 正数 判断右滚
	 */
	public boolean canScrollHor(int direction) {

		final int offset = computeHorizontalScrollOffset();
		// range is the scrollable width: total width minus visible width. Zero means the content
		// fits, so neither direction can scroll.
		final int range = computeHorizontalScrollRange()
				- computeHorizontalScrollExtent();
		if (range == 0)
			return false;
		if (direction < 0) {
			return offset > 0;
		} else {
			// With range 1000 - 400 = 600, an offset of 599 gives 599 < 599, which is false. The
			// last pixel therefore counts as the right end.
			return offset < range - 1;
		}
	}
	
	/**
	 * 判断WebView竖向能否滚动
	 * 
	 * @param direction
	 *            负数 判断上滚 正数 判断下滚
	 */
	public boolean canScrollVertical(int direction) {

		// Same rule as canScrollHor on the vertical axis. The logging below does not affect the
		// result.
		final int offset = computeVerticalScrollOffset();
		final int range = computeVerticalScrollRange()
				- computeVerticalScrollExtent();
		Logger.i("WT", "canScrollVertical direction: " + direction);
		Logger.i("WT", "canScrollVertical offset: " + offset);
		Logger.i("WT", "canScrollVertical ScrollRange: " + computeVerticalScrollRange());
		Logger.i("WT", "canScrollVertical ScrollExtent: " + computeVerticalScrollExtent());
		Logger.i("WT", "canScrollVertical range: " + range + "__________________");
		Logger.i("WT", "canScrollVertical getScrollY(): " + getScrollY());
		Logger.e("WT", getContentHeight() * getScale() - (getHeight() + getScrollY()) + "");
		Logger.i("WT", "canScrollVertical getContentHeight(): " + getContentHeight());
		Logger.i("WT", "canScrollVertical getHeight(): " + getHeight());
		Logger.i("WT", "canScrollVertical computeScale(): " + ((float)computeVerticalScrollRange() / getContentHeight()) + " " + ((float) (getHeight() + getScrollY()) / getContentHeight()));
		if (range == 0) {
			return false;
		}
		if (direction < 0) {
			return offset > 0;
		} else {
			return offset < range -1;
		}
	}
	
	/**
	 * Holds only one callback; the setter replaces it, and null turns notification off.
	 */
	private onScrollChangedCallBack mOnScrollChangedCallBack;
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The callback runs after WebView has updated its own scroll state, for every scroll
		// change, including programmatic scrollTo.
		if (mOnScrollChangedCallBack != null) {
			mOnScrollChangedCallBack.onScroll(l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangedCallBack(
			onScrollChangedCallBack onScrollChangedCallBack) {
		mOnScrollChangedCallBack = onScrollChangedCallBack;
	}

	public onScrollChangedCallBack getOnScrollChangedCallBack() {
		return mOnScrollChangedCallBack;
	}

	/**
	 * WebView滚动接口
	 */
	public interface onScrollChangedCallBack {
		public void onScroll(int l, int t, int oldl, int oldt);
	}

	private static final int MAX_CLICK_DURATION = 200;
	private long startClickTime;
	public String hash;
	
	public void setUnique(String hash) {
		this.hash = hash;
	}
	
	public String getUnique() {
		return hash;
	}
	
	/**
	 * Creates the cache directory if it is missing. The file is named after hash, so setUnique
	 * should be called first.
	 */
	public File getCacheWebFile(Context context) {
		String pathDir = CacheUtils.getOnlinePreviewCachePath(context);
		File file = new File(pathDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		return new File(file.getPath() + File.separator + hash + ".html");
	}
	
	/**
	 * 清除web缓存文件
	 */
	public void clearCacheWebFile(Context context) {
		// Failures from the path lookup or the delete are printed and ignored.
		try {
			File file = getCacheWebFile(context);
			if (file != null && file.exists()) {
				file.delete();
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/*
		 * 尝试去消除webview的控制条
		 * */
		Logger.d(TAG, "CustomWebView_onTouchEvent");
    	// The controller is non-null only below Honeycomb when reflection succeeded. It is hidden
    	// on each touch.
    	if (mZoomButtonsController != null) {
            View controller;
            controller = mZoomButtonsController.getZoomControls();
            controller.setVisibility(View.GONE);
            mZoomButtonsController.setVisible(false);
    	}
		
		// Both detectors see every event, but their results are ignored, so WebView still gets the
		// event for its own scrolling and zooming.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		Logger.d(TAG, "mScaleDetector onScale");
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		Logger.d(TAG, "mScaleDetector onScaleBegin");
		// Returning true lets the detector follow the pinch through to onScaleEnd.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// Saves the zoom as a whole percentage, so a getScale() of 1.5 is stored as 150, along
		// with the current scrollX.
		float scrollX = getScrollX();
		if (getContext() instanceof OnlineReaderActivity) {
			((OnlineReaderActivity) getContext()).setInitialScale((int) (getScale() * 100));
			((OnlineReaderActivity) getContext()).setScrollX(scrollX);
		}
		Logger.d(TAG, "mScaleDetector onScaleEnd");
	}
	
	class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Fires only after the double-tap timeout passes without a second tap, so double-tap
			// zoom does not also trigger a click.
			superClick();
			return false;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Records scrollX on each drag step, so the host keeps the latest position for the
			// next restore.
			float scrollX = getScrollX();
			if (getContext() instanceof OnlineReaderActivity) {
				((OnlineReaderActivity) getContext()).setScrollX(scrollX);
			}
			// Returning false leaves the scroll unconsumed.
			return false;
		}

	}
	
	public void superClick() {
		super.performClick();
	}

}
