/*
 * Full-screen activity that shows an ad page in a WebView with back, forward, refresh and close
 * buttons. LoadAd passes the URL as the SINAMOB_URL extra, and _onCreate reads it, configures the
 * WebView and starts loading. The chrome client drives the load progress bar, and the view client
 * hands non-HTTP or app-store links to other apps. Lifecycle methods pause and resume the WebView
 * and cookie syncing together, and take audio focus while paused.
 */
package com.sina.weipan.sinaeye;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;

import java.net.URISyntaxException;

public class SinaAdBrowser extends BaseActivity {
	private static final String TAG = SinaAdBrowser.class.getSimpleName();
	private WebView ad_webview;
	private String help_url = "";
	private TextView tv_title;
	private ProgressBar loadProgress;
	/**
	 * No-op listener; it only serves as the handle passed when requesting and abandoning audio
	 * focus.
	 */
	private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {}
	};
	private ImageView iv_back;
	private ImageView iv_forward;
	private ImageView iv_refresh;
	private ImageView iv_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		getSwipeBackLayout().setEnableGesture(false);
		setContentView(R.layout.sinaeye_ad_activity);
		VDiskApplication.getInstance().addActivity(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_forward = (ImageView) findViewById(R.id.iv_forward);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		setOnclickListener();
		tv_title = (TextView) findViewById(R.id.title);
		loadProgress = (ProgressBar) findViewById(R.id.loadProgress);
		// Null when the starting intent carries no such extra; LoadAd always sets it.
		help_url = getIntent().getStringExtra("SINAMOB_URL");
		ad_webview = (WebView) findViewById(R.id.ad_webview);
		ad_webview.getSettings().setJavaScriptEnabled(true);
		ad_webview.getSettings().setBuiltInZoomControls(true);
		ad_webview.getSettings().setSaveFormData(false);
		ad_webview.getSettings().setUseWideViewPort(true);
		ad_webview.getSettings().setLoadWithOverviewMode(true);// 设置广告支持将页面按比例缩小至适应屏幕的大小
		ad_webview.getSettings().setSupportZoom(false);// 广告是否支持缩放
		ad_webview.getSettings().setDefaultTextEncodingName("UTF-8");
		ad_webview.loadUrl(help_url);
		// clearCache(true) drops the disk cache as well as the in-memory one.
		ad_webview.clearCache(true);
		ad_webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// File downloads started by the page are not saved here; the URL goes to whatever
				// app handles ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		ad_webview.setWebViewClient(new MyWebViewClient());
		ad_webview.setWebChromeClient(new MyWebChromeClient());

		// Cookie syncing started here is stopped in onPause and restarted in onResume.
		enableCookie();

		// 黑夜模式
		int theme = Prefs.getThemeModePrefs(this);
		// Theme mode 2 shows the night_shadow overlay above the page; any other value hides it.
		if (theme == 2) {
			((FrameLayout) findViewById(R.id.night_shadow)).setVisibility(View.VISIBLE);
		} else {
			((FrameLayout) findViewById(R.id.night_shadow)).setVisibility(View.GONE);
		}
		return super._onCreate(savedInstanceState);
	}

	private void setOnclickListener() {
		iv_back.setBackgroundColor(getResources().getColor(R.color.transparent));
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ad_webview.canGoBack()) { // 返回键退回
					ad_webview.goBack();
				}
			}
		});
		iv_forward.setBackgroundColor(getResources().getColor(R.color.transparent));
		iv_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ad_webview.canGoForward()) { // 前进
					ad_webview.goForward();
				}
			}
		});
		iv_refresh.setBackgroundColor(getResources().getColor(R.color.transparent));
		iv_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad_webview.reload();
			}
		});
		iv_cancel.setBackgroundColor(getResources().getColor(R.color.transparent));
		iv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops any pending load before finishing, as onBackPressed does when no history
				// is left.
				ad_webview.stopLoading();
				finish();
			}
		});

	}

	/**
	 * start sina eye's ad
	 * 
	 * @param ctx
	 * @param adUrl
	 */
	public static void LoadAd(Context ctx, String adUrl) {
		Intent intent = new Intent(ctx, SinaAdBrowser.class);
		intent.putExtra("SINAMOB_URL", adUrl);
		// NEW_TASK lets callers pass a non-Activity context such as a service or application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * enable cookie
	 */
	private void enableCookie() {
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
	}

	/**
	 * handle back button
	 */
	@Override
	public void onBackPressed() {
		// Back walks the WebView history first and only closes the screen once there is nothing to
		// go back to.
		if (ad_webview.canGoBack()) { // 返回键退回
			ad_webview.goBack();
		} else {
			ad_webview.stopLoading();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Taking transient focus while paused asks the current focus holder to pause its playback;
		// onResume and onDestroy abandon it again.
		am.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

		ad_webview.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mFocusListener);
		ad_webview.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onDestroy() {
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mFocusListener);
		ad_webview.destroy();
		super.onDestroy();
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is hidden at 100 and made visible again on any lower value, so it reappears
			// for each new page load.
			if (newProgress == 100) {
				loadProgress.setVisibility(View.GONE);
			} else {
				if (loadProgress.getVisibility() == View.GONE) {
					loadProgress.setVisibility(View.VISIBLE);
				}
				loadProgress.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// Only a FrameLayout whose focused child is a VideoView is handled, by starting that
			// video; any other custom view is left as is.
			if (!(view instanceof FrameLayout)) {
				return;
			}
			FrameLayout frame = (FrameLayout) view;
			if (frame.getFocusedChild() instanceof VideoView) {
				VideoView video = (VideoView) frame.getFocusedChild();
				video.start();
			}
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			loadProgress.setVisibility(View.GONE);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			if (url != null) {
				try {
					// Parses the URL as an intent URI so intent: links work; adding BROWSABLE and
					// clearing the component and selector limits the launch to activities that
					// accept browsable links through their filters.
					Intent intent = Intent.parseUri(url, 0);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					Logger.d(TAG, "shouldOverrideUrlLoading:" + url);
					// Only non-HTTP or app-store links that some activity can resolve leave the
					// WebView; everything else, including URLs that fail to parse, returns false
					// and loads in place.
					if (SinaEyeUtils.isNonHttpUrl(url) && SinaEyeUtils.hasActivity(SinaAdBrowser.this, intent)) {
						SinaAdBrowser.this.startActivity(intent);
						handled = true;
					}
				} catch (URISyntaxException e) {
				}
			}
			return handled;
		}
	}
}
