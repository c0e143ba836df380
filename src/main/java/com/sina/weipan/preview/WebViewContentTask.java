/*
 * Loads one page of an online reader document into a CustomWebView, serving a cached HTML file
 * when a non-empty one exists and otherwise downloading the page through VDiskAPI into that cache
 * file. The constructor wires the web view's clients, its JavaScript bridge and its scroll
 * callback. doInBackground derives the view's cache key, checks the cache and calls loadPageInfo,
 * and onPostExecute then loads the file URL or the bundled error page. Each step re-checks
 * getAttachedWebView, so a view whose tag now holds another task ignores this task's results. A
 * "reload" message from page JavaScript repeats the download on a plain thread and passes the file
 * to mHandler.
 */
package com.sina.weipan.preview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.activity.OnlineReaderActivity;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.utils.Digest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class WebViewContentTask extends
		VdiskAsyncTask<String, String, Object> {

	private final static String TAG = WebViewContentTask.class.getSimpleName();

	/**
	 * Read through getAttachedWebView; the constructor configures the view through mCustomWebView
	 * directly.
	 */
	private final SoftReference<CustomWebView> mWebViewReference;
	private Context mContext;
	private String fromCopyRef;
	private int mCurrentPageNo = 1;
	/**
	 * Set from the first execute argument; WebViewLoadTaskHelper.cancelWebViewContentTask compares
	 * it with a new request's hash to decide whether to cancel this task.
	 */
	public String hash;
	private CustomWebView mCustomWebView;
	private String baseUrl;
	/**
	 * Held in a field so cancel() can close the response stream of the running download from
	 * another thread.
	 */
	private transient InputStream inputStream = null;
	private WebViewPagerAdapter mAdapter;
	private View mLoadingStatusView;
	/**
	 * Picks the loadPageInfo flags and the cache-key suffix; 49, 50 and 51 have cases, any other
	 * value downloads with the mode 49 flags but sets no cache key.
	 */
	private int mMode = 49;
	/**
	 * Set only by the JavaScript reload path and hidden again in onPageFinished.
	 */
	private View mReloadLoadingStatusView;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the task; it receives the file produced by the reload thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			File result = (File) msg.obj;
			CustomWebView webView = getAttachedWebView();

			if (webView != null) {
				if (result != null && result.exists()) {
					// Loads the view's current cache path, which is the file the reload just
					// wrote.
					webView.loadUrl("file://"+webView.getCacheWebFile(mContext).getPath());
				} else {
					webView.loadUrl("file:///android_asset/error_page.html");
				}
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Touches views and creates mHandler, so it must run on the UI thread; the loading view is
	 * shown at once and hidden when a page finishes.
	 */
	public WebViewContentTask(Context context,
			CustomWebView currentWebView, String baseUrl, String ref,
			int pageNo, WebViewPagerAdapter adapter, View loadingStatusView, int mode) {
		this.mContext = context;
		this.mCustomWebView = currentWebView;
		this.fromCopyRef = ref;
		this.baseUrl = baseUrl;
		this.mCurrentPageNo = pageNo;
		this.mAdapter = adapter;
		this.mLoadingStatusView = loadingStatusView;
		this.mMode = mode;
		this.mWebViewReference = new SoftReference<CustomWebView>(
				mCustomWebView);
		mLoadingStatusView.setVisibility(View.VISIBLE);

		WebSettings webSettings = mCustomWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mCustomWebView.addJavascriptInterface(new VDiskJSInterface(), "callback");

		mCustomWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				mLoadingStatusView.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			};

			@Override
			public void onPageFinished(final WebView view, String url) {
				final WebView webView = view;
				mLoadingStatusView.setVisibility(View.GONE);
				if(mReloadLoadingStatusView != null){
					mReloadLoadingStatusView.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
				// wait until the page is fully loaded before restoring the horizontal scroll position
				webView.postDelayed(new Runnable() {
					public void run() {
						int progress = webView.getProgress();
						int webviewHeight = webView.getContentHeight();
						if(progress == 100 && webviewHeight >= 1600){
							webView.postDelayed(new Runnable() {
								@Override
								public void run() {
									float scrollX = 0;
									if (mContext instanceof OnlineReaderActivity) {
										scrollX = ((OnlineReaderActivity) mContext)
												.getScrollX();
									}
									Logger.d(TAG,"scrollChanged onPageFinished scrollX:" +scrollX+" page:"+mCurrentPageNo+" content Height"+webView.getContentHeight());
									// A zero scrollX, also used when the context is not
									// OnlineReaderActivity, leaves the view where it is.
									if (scrollX != 0) {
										webView.scrollTo((int) scrollX, 0);
									}
								}
							}, 10);
						} else {
							webView.post(this);
						}
					}
				}, 10);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.loadUrl("file:///android_asset/error_page.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is handed to an external ACTION_VIEW activity, and returning true
				// stops the web view from navigating itself, even for an empty URL; a missing
				// handler is only logged.
				if (!TextUtils.isEmpty(url)) {
					try {
						Intent webIntent = new Intent();
						webIntent.setAction(Intent.ACTION_VIEW);
						webIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						// Needed because mContext may not be an Activity.
						webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri contentUrl = Uri.parse(url);
						Logger.d(TAG,"contentUrl: " + contentUrl.toString());
						webIntent.setData(contentUrl);
						mContext.startActivity(webIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			};

			@Override
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				// Adapter positions are zero-based and page numbers one-based, so page 3 matches
				// position 2; only the primary page records its zoom, and newScale 1.5 is stored
				// as 150.
				if (mContext instanceof OnlineReaderActivity && mAdapter.getPrimaryPosition() == mCurrentPageNo - 1) {
					((OnlineReaderActivity)mContext).setInitialScale((int)(newScale*100));
				}
				Logger.d(TAG,
						"onScaleChanged newScale:" + newScale + " oldScale:"
								+ oldScale + " PrimaryPosition:" + mAdapter.getPrimaryPosition()+" mCurrentPageNo:"+mCurrentPageNo);
			}
		});
		
		mCustomWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				Logger.d(TAG, "当前进度：" + mCurrentPageNo+ ":"+progress);
				super.onProgressChanged(view, progress);
			}
		});
		mCustomWebView.setOnScrollChangedCallBack(new CustomWebView.onScrollChangedCallBack() {
			
			@Override
			public void onScroll(int l, int t, int oldl, int oldt) {
				// Scaled content height is compared with the viewport bottom, and only exact
				// equality counts as the end. Content height 2000 at scale 1.5 gives 3000; a view
				// 800 high scrolled to 2200 also reaches 3000 and fires onScrollEnd.
				int pageHeight = (int) (mCustomWebView.getContentHeight() * mCustomWebView.getScale());// 网页的高度
				int viewBottom = mCustomWebView.getHeight() + mCustomWebView.getScrollY();// 当前webView的高度加上Y轴滚动的距离
				Logger.v("WT", "setOnScrollChangedCallBack a: " + pageHeight);
				Logger.v("WT", "setOnScrollChangedCallBack b: " + viewBottom);
				if (pageHeight == viewBottom) {
					mAdapter.getOnScrollEndListener().onScrollEnd();
				} else if (pageHeight != viewBottom){
					mAdapter.getOnScrollEndListener().onScrollStart();
				}
			}
		});

	}

	@Override
	protected Object doInBackground(String... params) {
		// execute must pass at least one argument.
		hash = params[0];
		
		String cacheUnique;
		File cacheHtmlFile = null;
		try {
			if (!isCancelled()&&getAttachedWebView()!=null) {
				cacheUnique = getAttachedWebView().getUnique();
				// A key is set only when the view has none, so it keeps its key across tasks. The
				// key is the MD5 of ref, page number and suffix: ref "abc", page 2 in mode 50
				// hashes "abc2mode2", and a null ref becomes "null".
				if (TextUtils.isEmpty(cacheUnique)) {
					switch(mMode){
					case 49:
						getAttachedWebView().setUnique(Digest.md5String(new StringBuilder(String.valueOf(fromCopyRef)).append(mCurrentPageNo).toString()));
						break;
					case 50:
						getAttachedWebView().setUnique(Digest.md5String(new StringBuilder(String.valueOf(fromCopyRef)).append(mCurrentPageNo).append("mode2").toString()));
						break;
					case 51:
						getAttachedWebView().setUnique(Digest.md5String(new StringBuilder(String.valueOf(fromCopyRef)).append(mCurrentPageNo).append("mode3").toString()));
						break;
					}
					
				}
			}
			if (!isCancelled()&&getAttachedWebView()!=null) {
				cacheHtmlFile = getAttachedWebView().getCacheWebFile(mContext);
				if ((cacheHtmlFile != null)) {
					// A missing file, or a zero-length one left by a failed write, is treated as
					// absent, so a fresh download follows.
					if (cacheHtmlFile.exists()) {
						// delete the cache file if it length is 0.
						if (cacheHtmlFile.length() == 0) {
							cacheHtmlFile.delete();
							cacheHtmlFile = null;
						}
					} else {
						cacheHtmlFile = null;
					}
				}
			}
			if(cacheHtmlFile == null){
				if(!isCancelled()&&getAttachedWebView()!=null) {
					// Relative to mode 49, mode 50 drops withCSS, while mode 51 drops autofit and
					// sets useSina.
					switch (mMode) {
					case 49:
						cacheHtmlFile = loadPageInfo(fromCopyRef, mCurrentPageNo,
								true, true,false,false);
						break;
					case 50:
						cacheHtmlFile = loadPageInfo(fromCopyRef, mCurrentPageNo,
								false, true,false,false);
						break;
					case 51:
						cacheHtmlFile = loadPageInfo(fromCopyRef, mCurrentPageNo,
								true, false,false,true);
						break;
					default:
						cacheHtmlFile = loadPageInfo(fromCopyRef, mCurrentPageNo,
								true, true,false,false);
					}
				}
			}
		} catch (Throwable e) {
			// Any failure returns whatever cacheHtmlFile held, possibly null.
			e.printStackTrace();
		}
		return cacheHtmlFile;
	}

	/**
	 * Returns the web view only while this task is still the one bound to it.
	 */
	private CustomWebView getAttachedWebView() {
		CustomWebView webView = mWebViewReference.get();
		Logger.d(TAG,"getAttachedWebView:" + webView);
		WebViewContentTask WebViewContentTask = WebViewLoadTaskHelper
				.getWebViewContentTask(webView);

		// Identity check: the view's tag must still hold this exact task instance.
		if (this == WebViewContentTask) {
			return webView;
		}

		return null;
	}

	/**
	 * Only closes the stream; it does not cancel the AsyncTask, which is why
	 * WebViewLoadTaskHelper.cancelBackgroundTaskWork calls cancel(true) as well. The close runs on
	 * a new thread so the caller does not wait on it.
	 */
	public void cancel() {
		if (inputStream != null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						inputStream.close();
					} catch (Throwable e) {
						e.printStackTrace();
						Logger.d("DEBUG", "inputstream is closed");
					}
				}
			}).start();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		CustomWebView webView;
		try {
			// A cancelled or empty update loads the error page instead of HTML.
			if (isCancelled()) {
				values[0] = null;
			}
			webView = getAttachedWebView();
			if (webView != null) {
				if (TextUtils.isEmpty(values[0])) {
					webView.loadUrl("file:///android_asset/error_page.html");
				} else {
					webView.loadDataWithBaseURL(baseUrl, values[0],
							"text/html", "UTF-8", null);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Object result) {
		CustomWebView webView;
		try {
			// A cancelled task is treated as having no result, and a null result loads nothing
			// into the view.
			if (isCancelled()) {
				result = null;
			}
			if (result != null) {
				File res = (File) result;
				Logger.d("DEBUG", "length:" + res.length());

				webView = getAttachedWebView();

				if (webView != null) {
					if (res != null && res.exists()) {
						Logger.d("DEBUG", "cacheDir:" + webView.getCacheWebFile(mContext).getPath());
						// Loads the view's cache path, which is the file doInBackground returned.
						webView.loadUrl("file://"+webView.getCacheWebFile(mContext).getPath());
					} else {
						webView.loadUrl("file:///android_asset/error_page.html");
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}

	/*
	 * Downloads the page into the web view's cache file and returns that file, or null on failure.
	 */
	private File loadPageInfo(String ref, int pageno, boolean withCSS,
			boolean autofit,boolean plain,boolean useSina) {
		File result = null;
		VDiskAPI<VDiskAuthSession> mVDiskAPI = VDiskEngine.getInstance(mContext)
		.getApi(mContext);
		VDiskAPI.ResponseHeaderAndBody response;
		try {
			 response = mVDiskAPI.getReadPage(ref, pageno, 1000,
					withCSS, autofit,true,plain,useSina);
			// Stored in the field before any check so cancel() can reach it during the write.
			inputStream = response.parseResponse();
			File file;
			if (inputStream != null) {
				// cancel before write to cache file
				if (isCancelled()) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						if (getAttachedWebView() != null) {
						      getAttachedWebView().clearCacheWebFile(mContext);
						}
					}
				} else {
					// Returns null when the view is no longer bound to this task, which ends the
					// download without writing.
					file = writeToTempWebFile();
					if (file != null) {
						try {
							response.parseInputStream(inputStream, file);
						} catch (Exception e) {
							e.printStackTrace();
							Logger.d("DEBUG", "------------------->");
							// The partial file is deleted so the next run's length and existence
							// checks do not reuse it.
							file.delete();
							return null;
						}
					} else {
						return null;
					}
					// Returns null if the task was cancelled or the view rebound during the write,
					// even though the file was written.
					if (!isCancelled() && getAttachedWebView() != null) {
						result = getAttachedWebView().getCacheWebFile(mContext);
					}
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	private File writeToTempWebFile() {

		CustomWebView webView = getAttachedWebView();
		if (webView != null) {
			File file = webView.getCacheWebFile(mContext);
			if (file != null) {
				return file;
			}
		}
		return null;
	}
	/**
	 * The WebView calls these methods on its own background thread, not the UI thread, so view
	 * changes are posted through mHandler.
	 */
	private class VDiskJSInterface{
		@JavascriptInterface
		public void notifyPhone(String msg){
			Logger.e(TAG, TAG+":===>"+msg);
			if(msg.equals("reload")){
				LayoutInflater mLayoutInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout mView = (LinearLayout) mLayoutInflater.inflate(
						R.layout.webview_loading, null);
				// The reload reuses the main loading view as its indicator so onPageFinished hides
				// it.
				mReloadLoadingStatusView = mLoadingStatusView;
				if(NetworkUtil.isNetworkAvailable(mContext)){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mReloadLoadingStatusView.setVisibility(View.VISIBLE);
						}
					});
				// Repeats the mode-specific download off the UI thread, then sends the file, or
				// null, to mHandler, which loads it or the error page.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						File cacheHtmlFile = null;
						switch (mMode) {
						case 49:
							cacheHtmlFile = loadPageInfo(fromCopyRef, mCurrentPageNo,
									true, true,false,false);
							break;
						case 50:
							cacheHtmlFile = loadPageInfo(fromCopyRef, mCurrentPageNo,
									false, true,false,false);
							break;
						case 51:
							cacheHtmlFile = loadPageInfo(fromCopyRef, mCurrentPageNo,
									true, false,false,true);
							break;
						default:
							cacheHtmlFile = loadPageInfo(fromCopyRef, mCurrentPageNo,
									true, true,false,false);
						}
						Message msg = new Message();
						msg.obj = cacheHtmlFile;
						mHandler.sendMessage(msg);
					}
				}).start();
				}else{
					// With no network, nothing is reloaded and only a toast is shown.
					Utils.showToast(mContext, R.string.no_network_connection_toast,
							Toast.LENGTH_SHORT);
				}
			}
		}
	}
}
