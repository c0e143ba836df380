/*
 * Shows a feed page in a WebView and reports, by local broadcast, when this screen appears and
 * when it is destroyed. _onCreate builds the page address with SinaFeedUrlGenerator, sets up the
 * WebView and its two clients, and sends ACTION_APPEAR. Links the page follows are handed to other
 * activities: a non-http link with a matching activity is launched directly, and any other link
 * not ending in ".apk" opens in SinaAdBrowser. onPause requests transient audio focus, and
 * onResume and onDestroy release it with the same listener object.
 */
package com.sina.weipan.sinaeye;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;

import java.net.URISyntaxException;

public class SinaFeedAdBrowser extends BaseActivity {

    private static final String TAG = SinaFeedAdBrowser.class.getSimpleName();
    private WebView ad_webview;
    private Button btn_back;
    private String help_url = "";
    private ProgressBar loadProgress;
    private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set, so this runs ahead
        // of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        // Turns off the swipe-back gesture for this screen.
        getSwipeBackLayout().setEnableGesture(false);

        setContentView(R.layout.sinaeye_activity);

        VDiskApplication.getInstance().addActivity(this);

        btn_back = (Button) findViewById(R.id.backBtn);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        loadProgress = (ProgressBar) findViewById(R.id.loadProgress);

        SinaFeedUrlGenerator urlGenerator = new SinaFeedUrlGenerator(this);
        urlGenerator.withAppkey(Constants.SINAEYE_APP_KEY).withApprid(Constants.SINAEYE_APP_RID);
        // The app key and rid must be set before this call, because getRequestUrl reads them only
        // at this point; an unset value would be appended as the text "null".
        help_url = urlGenerator.getRequestUrl();
        Logger.d(TAG, "ad url：" + help_url);
        ad_webview = (WebView) findViewById(R.id.ad_webview);
        ad_webview.getSettings().setJavaScriptEnabled(true);
        ad_webview.getSettings().setBuiltInZoomControls(true);
        ad_webview.getSettings().setSaveFormData(false);
        ad_webview.getSettings().setUseWideViewPort(true);
        ad_webview.getSettings().setLoadWithOverviewMode(true);
        ad_webview.getSettings().setSupportZoom(false);
        ad_webview.getSettings().setDefaultTextEncodingName("UTF-8");
        ad_webview.loadUrl(help_url);
        ad_webview.clearCache(true);
        // Downloads are not handled inside the WebView: the download URL is passed to an
        // ACTION_VIEW intent, so another app handles it.
        ad_webview.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        ad_webview.setWebViewClient(new MyWebViewClient());
        ad_webview.setWebChromeClient(new MyWebChromeClient());

        // if mode is night, show shadow.
        if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
            ((FrameLayout) findViewById(R.id.night_shadow)).setVisibility(View.VISIBLE);
        } else {
            ((FrameLayout) findViewById(R.id.night_shadow)).setVisibility(View.GONE);
        }

        // The receiver reacts to ACTION_APPEAR by calling disappearRedDot on its fragment, so the
        // red dot is hidden while this screen is shown.
        SinaFeedEventBroadcastReceiver.sendAdBrowseMessage(this, SinaFeedEventBroadcastReceiver
                .ACTION_APPEAR);

        return super._onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back always closes the activity; it never steps back through the WebView's page history.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio focus is requested on pause and given up in onResume and onDestroy. Passing the
        // same listener instance each time lets abandonAudioFocus release this request.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        ad_webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mFocusListener);
        ad_webview.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver handles ACTION_DISAPPEAR by calling showRedDot and then unregistering
        // itself, so only the first such broadcast after a register reaches it.
        SinaFeedEventBroadcastReceiver.sendAdBrowseMessage(this, SinaFeedEventBroadcastReceiver
                .ACTION_DISAPPEAR);
        // The WebView is destroyed last, after the broadcast has been sent.
        ad_webview.destroy();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mFocusListener);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isSuccess = false;
            if (url != null) {
                try {
                    // parseUri also reads intent: URIs. Adding CATEGORY_BROWSABLE and clearing the
                    // component and selector limits the launch to activities that accept browsable
                    // links, instead of a component named by the page.
                    Intent intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (SinaEyeUtils.isNonHttpUrl(url) && SinaEyeUtils.hasActivity
                            (SinaFeedAdBrowser.this, intent)) {
                        startActivity(intent);
                        isSuccess = true;
                    } else {
                        if (!url.endsWith(".apk")) {
                            Intent i = new Intent(SinaFeedAdBrowser.this, SinaAdBrowser.class);
                            i.putExtra("SINAMOB_URL", url);
                            // NEW_TASK starts the second browser in its own task rather than on
                            // top of this one.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            isSuccess = true;
                        }
                    }
                } catch (URISyntaxException use) {

                }
            }
            return isSuccess;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String
                failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On any load error the failed page is replaced with the error page bundled in the
            // app's assets.
            view.loadUrl("file:///android_asset/neterror.html");
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. At any other value it is shown again if hidden and then
            // updated; for example, 40 shows the bar at 40.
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
            // When the full-screen view is a FrameLayout whose focused child is a VideoView,
            // playback starts right away.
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
            // Hides the progress bar when full-screen content is closed.
            loadProgress.setVisibility(View.GONE);
        }
    }

}
