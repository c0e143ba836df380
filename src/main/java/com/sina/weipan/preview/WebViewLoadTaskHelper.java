package com.sina.weipan.preview;

import com.ixsalix.log.Logger;

/**
 * A task is bound to a web view through the view's tag; getAttachedWebView accepts only the task
 * stored there.
 */
public class WebViewLoadTaskHelper {
	
	private static final String TAG = WebViewLoadTaskHelper.class.getSimpleName();
	/**
	 * Cancels the task bound to the web view unless it is already loading the same data.
	 *
	 * @return false if the same work is already in progress, true otherwise
	 */
	public static boolean cancelWebViewContentTask(Object hash,
			CustomWebView webView) {
		boolean result = true;
		WebViewContentTask workerTask = getWebViewContentTask(webView);

		Logger.d(TAG,"cancelWebViewContentTask webViewContentTask is initing");
		if (workerTask != null) {
			Logger.d(TAG,"cancelWebViewContentTask webViewContentTask is not null" );

			String workerTaskHashKey = workerTask.hash;

			Logger.d(TAG,
					"cancelWebViewContentTask init");

			// A task with no hash yet is always cancelled. A matching hash keeps the running load,
			// so the same page is not fetched twice.
			if (workerTaskHashKey == null || !workerTaskHashKey.equals(hash)) {

				workerTask.cancel(true);
			} else {
				Logger.d(TAG,"cancelWebViewContentTask -- The same work is already in progress");
				result = false;
			}
		}

		return result;
	}

	/**
	 * @param webView the web view whose tag holds the task
	 * @return the task bound to the web view, or null
	 */
	public static WebViewContentTask getWebViewContentTask(CustomWebView webView) {

		if (webView != null && webView.getTag() != null) {

			// The tag must hold a WebViewContentTask or this cast throws.
			return (WebViewContentTask) webView.getTag();
		}

		return null;
	}


	/**
	 * Closes the running download and cancels the task bound to the web view.
	 */
	public static void cancelBackgroundTaskWork(CustomWebView webView) {
		try {
			WebViewContentTask contentTask = getWebViewContentTask(webView);
			if (contentTask != null) {
				// The stream is closed first so a blocked read ends, and then the task is
				// cancelled.
				contentTask.cancel();
				contentTask.cancel(true);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
