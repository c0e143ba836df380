/*
 * Shows a registration web page in a WebView, with back, previous, refresh and next buttons, and
 * keeps the user inside the page's own navigation. initViews wires the buttons, loads theBoxUrl,
 * installs MyWebViewClient and a touch listener, then applies the WebView settings.
 * MyWebViewClient reports each page start and finish to baseHandler and hands sms: links to the
 * system messaging app. The hardware back key and the previous button both step back through
 * WebView history before the screen is left.
 */
package com.sina.weipan.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    protected static final String TAG = RegisterActivity.class.getSimpleName();
    private Button btn_back, btn_prev, btn_refresh, btn_next;
    
    private WebView webview;
    /**
     * Start page for the WebView. It is loaded once in initViews, and every later page comes from
     * navigation inside the WebView.
     */
    private String theBoxUrl = "http://register.example/weibo/reg.php";
    
    @Override
    protected void afterServiceConnected() {
        
    }

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.register_title_label));
        setContentView(R.layout.register_activity);
        
        VDiskApplication.getInstance().addActivity(this);
        
        initViews();
        // The views are built before delegating to the base _onCreate, and its return value
        // becomes this method's result.
        return super._onCreate(savedInstanceState);
    }
    
    
    private void initViews() {
        
        btn_back = (Button) this.findViewById(R.id.backBtn);
        btn_back.setOnClickListener(this);
        
        btn_prev = (Button) this.findViewById(R.id.prevBtn);
        btn_prev.setOnClickListener(this);
        
        btn_refresh = (Button) this.findViewById(R.id.refreshBtn);
        btn_refresh.setOnClickListener(this);
        
        btn_next = (Button) this.findViewById(R.id.nextBtn);
        btn_next.setOnClickListener(this);
        
        webview = (WebView) findViewById(R.id.register_webview);
        
        webview.loadUrl(theBoxUrl);
        
        webview.setWebViewClient(new MyWebViewClient());
        
        webview.setWebChromeClient(new WebChromeClient(){
            
        });
        
        // On finger-up, checks what was touched. A tap on the page's javascript:gobk() back link,
        // while the registration index page is showing, closes the activity.
        webview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP) {
                    WebView webview = (WebView) v;
                    WebView.HitTestResult result = webview.getHitTestResult();
                    if (result!=null) {
                        Logger.d(TAG, "hit type: "+result.getType());
                        Logger.d(TAG, "hit extra: "+result.getExtra());
                        
                        if (result.getType()==WebView.HitTestResult.ANCHOR_TYPE|| result.getType()==WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                            //注册页上的返回链接，标签是：
                            //<a href="javascript:gobk()">
                            String hit = "javascript:gobk()";
                            // Both conditions must hold. The same link on any other page is left
                            // entirely to the WebView.
                            if (hit.equals(result.getExtra())&& webview.getUrl().equals("http://m.weibo.cn/reg/index?")) {
                                //拦截
                                Logger.d(TAG, "a clicked: "+result.getExtra().toString());
                                finish();
                            }
                            
                        }
                    }
                }
                // Returning false passes the touch on to the WebView, so taps, scrolling and link
                // clicks still behave normally.
                return false;
            }
        });
        
        // JavaScript must be on for the page's script links, such as gobk(), to run at all.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        // The cache is preferred when present, but clearCache(true) below empties it, disk files
        // included, so the first loads still go to the network.
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.clearCache(true);
        webview.setPadding(0, 0, 0, 0);
        webview.requestFocusFromTouch();
        webview.setWebChromeClient(new WebChromeClient());
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        
    }
    
    
    /**
     * Watches page loads. The start and finish of each page are posted to baseHandler as empty
     * messages 7003 and 7004, and sms: links are sent out of the WebView.
     */
    private class MyWebViewClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d(TAG, "onPageStarted url: "+url);
            baseHandler.sendEmptyMessage(7003);
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d(TAG, "onPageFinished url: "+url);
            baseHandler.sendEmptyMessage(7004);
            super.onPageFinished(view, url);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(TAG, "shouldOverrideUrlLoading url: "+url);
            // Example: the url sms:12345 gives phoneNum 12345, which is the text after the first
            // colon, and an ACTION_SENDTO intent for smsto:12345.
            if (url.startsWith("sms:")) {
                String phoneNum = url.substring(url.indexOf(":")+1,url.length());
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNum));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Utils.showToastString(RegisterActivity.this, getString(R.string.register_not_support_sms), Toast.LENGTH_SHORT);
                }
                // Returns true in both outcomes, so the WebView never tries to load the sms: URL
                // itself.
                return true;
            }
            // All other URLs keep the default behaviour and load inside the same WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first walks the WebView history. Only at the first page does the default key
        // handling run, which normally closes the activity.
        if (keyCode==KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }



    @Override
    public void onClick(View v) {
        // backBtn leaves at once, whatever the history holds. prev and next do nothing at either
        // end of the history.
        switch (v.getId()) {
        case R.id.backBtn:
            finish();
            break;
        case R.id.refreshBtn:
            webview.reload();
            break;
        case R.id.prevBtn:
            if (webview.canGoBack()) {
                webview.goBack();
            }
            break;
            
        case R.id.nextBtn:
            if (webview.canGoForward()) {
                webview.goForward();
            }
            break;
        }
        
    }

}
