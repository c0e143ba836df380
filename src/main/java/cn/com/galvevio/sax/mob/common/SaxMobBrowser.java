/*
 * Shows a URL in a full-screen WebView, with a close button and a thin progress bar above it.
 * open() starts the activity with the URL as an extra. onCreate first builds the view tree in
 * code, which assigns mWebView, mCloseButton and progressbar. Only after that do the initialize
 * steps that use those fields run, ending with the URL load and cookie sync. The close button and
 * the back key both go through onClosed. If TempObjectCache holds a splash ad under JUMP, onClosed
 * starts that ad's jump intent before finishing. Pause, resume and destroy keep cookie sync and
 * audio focus in step with the activity's state.
 */
package cn.com.galvevio.sax.mob.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.com.galvevio.sax.mob.SaxMobSplashAd;
import cn.com.galvevio.sax.mob.common.util.LinkUtils;

import java.net.URISyntaxException;

public class SaxMobBrowser extends Activity {
    /**
     * Intent extra and cache keys: the destination URL, an optional drawable resource ID for the
     * close button, and the TempObjectCache key for a SaxMobSplashAd.
     */
    public static final String DESTINATION_URL_KEY = "SAXMOB_URL";
    public static final String BROWSER_CLOSE_BUTTON_RES_ID = "CLOSE_BUTTON_RES_ID";
    public static final String JUMP = "JUMP";

    /**
     * Used as the inner layout's view ID so the WebView can be placed BELOW it in the
     * RelativeLayout; the rule only works if the ID is non-zero.
     */
    private static final int INNER_LAYOUT_ID = 1;
    private WebView mWebView;
    private ImageButton mCloseButton;
	private ProgressBar progressbar;
    /**
     * Does nothing on focus changes. It exists so the same instance can be passed to
     * requestAudioFocus and abandonAudioFocus, which match requests by listener.
     */
    private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, SaxMobBrowser.class);
        intent.putExtra(DESTINATION_URL_KEY, url);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        // Window features must be requested before setContentView, or Android throws, so these
        // calls stay ahead of the content setup.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);
        getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The view must be built first, because initializeWebView, initializeButtons and onClosed
        // all use fields assigned inside getSaxMobBrowserView.
        setContentView(getSaxMobBrowserView());
        initializeWebView();
        initializeButtons();
        enableCookies();
    }

	private void initializeWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.OFF);
        settings.setAllowFileAccess(false);
        // removeJavascriptInterface exists only from API 11 (HONEYCOMB), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        mWebView.loadUrl(getIntent().getStringExtra(DESTINATION_URL_KEY));

        // Downloads are not fetched inside the WebView; the URL is handed to whatever activity
        // handles ACTION_VIEW for it.
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                Uri _uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, _uri);
                startActivity(intent);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    Intent intent = null;
                    try {
                        // parseUri also understands intent: URIs. The component and selector are
                        // cleared next, so the result resolves only by matching browsable
                        // activities, never by a component named in the URL.
                        intent = Intent.parseUri(url, 0);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setSelector(null);
						}
						// An external app is launched, and the load cancelled, only when both
						// LinkUtils checks pass. Otherwise, including after a URISyntaxException,
						// false lets the WebView load the URL itself.
						if (LinkUtils.shouldHandleUrl(url)&& LinkUtils.canHandleIntent(SaxMobBrowser.this, intent)) {
							startActivity(intent);
							return true;
						}
					} catch (URISyntaxException use) {
					}
				}
                return false;
            }
			
			@Override
			public void onPageStarted(WebView view, String url,
			        Bitmap favicon) {
			 super.onPageStarted(view, url, favicon);
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			      mWebView.removeJavascriptInterface("accessibility");
			      mWebView.removeJavascriptInterface("accessibilityTraversal");
			    }
	    	}
		});

        mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value shows it again, so a later page load
				// brings the bar back.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					if (progressbar.getVisibility() == View.GONE)
						progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
				// videoview 播放
				if (view instanceof FrameLayout) {
					FrameLayout frame = (FrameLayout) view;
					if (frame.getFocusedChild() instanceof VideoView) {
						VideoView video = (VideoView) frame.getFocusedChild();
						video.start();

					}
				}
			}

			@Override
			public void onHideCustomView() {
				super.onHideCustomView();
			}
		});
    }

    private void initializeButtons() {
        mCloseButton.setBackgroundColor(Color.TRANSPARENT);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClosed();
            }
        });
    }
    
    private void onClosed() {
    	// Both paths end in finish(). A cached object must be a SaxMobSplashAd, or the cast
    	// throws. Removing the JUMP entry stops a later close from starting the same jump intent
    	// again.
    	TempObjectCache cache = TempObjectCache.getInstance();
    	Object obj=cache.get(JUMP);
        if (obj==null) {
            finish();
        }else{
       		SaxMobSplashAd splashAd= (SaxMobSplashAd)obj;
       		Intent jumpIntent = splashAd.getJumpIntent();
       		if(jumpIntent !=null){
       			startActivity(jumpIntent);
       		}
        	cache.remove(JUMP);
            finish();
        }
	}

    private void enableCookies() {
        // createInstance must run before getInstance is used here and in onPause and onResume.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Transient focus is requested while paused and given up in onResume and onDestroy, always
        // through the same mFocusListener.
        audioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mWebView.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mFocusListener);
        CookieSyncManager.getInstance().startSync();
    }

    private View getSaxMobBrowserView() {
		// The height of 5 is in pixels, since LayoutParams sizes are raw pixels.
		progressbar = new ProgressBar(this, null,android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 5));

        LinearLayout rootView = new LinearLayout(this);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        rootView.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout relativeLayoutView = new RelativeLayout(this);
        relativeLayoutView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rootView.addView(relativeLayoutView);

        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams innerLinearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(INNER_LAYOUT_ID);
        relativeLayoutView.addView(layout, innerLinearParams);

        // A value of 0 means no resource ID was supplied, so the built-in BrowserIcon.CLOSE
        // drawable is used instead.
        int closeButtonResId = getIntent().getIntExtra(
                BROWSER_CLOSE_BUTTON_RES_ID, 0);

        if (closeButtonResId == 0) {
            mCloseButton = getButton(BrowserIcon.CLOSE.getDrawable(this));
        } else {
            mCloseButton = getButton(closeButtonResId);
        }
        // The close button goes above the progress bar, and both sit in the inner layout that the
        // WebView is placed below.
        layout.addView(mCloseButton);
        layout.addView(progressbar);
        
        mWebView = new WebView(this);
        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rll.addRule(RelativeLayout.BELOW, INNER_LAYOUT_ID);
        mWebView.setLayoutParams(rll);
        relativeLayoutView.addView(mWebView);

        return rootView;
    }

    private ImageButton getButton(Drawable drawable) {
        ImageButton imageButton = new ImageButton(this);
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        imageButton.setImageDrawable(drawable);
        return imageButton;
    }

    private ImageButton getButton(int resId) {
        ImageButton imageButton = new ImageButton(this);
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        imageButton.setImageDrawable(getResources().getDrawable(resId));
        return imageButton;
    }

    @Override
    protected void onDestroy() {
    	// The WebView is destroyed and audio focus released before super.onDestroy() tears down
    	// the activity.
    	mWebView.destroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mFocusListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed (result true) and routed to onClosed, so it never steps back
        // through WebView history; it closes just like the button. Other keys get the default
        // handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	onClosed();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
