/*
 * Shows the VIP membership page in a WebView and lets the page start a payment. The page is not
 * loaded by URL. Instead, loadURLWithHeader fetches it on a worker thread with an Authorization
 * header built from the stored token, then posts the body to mHandler, which loads it into the
 * WebView on the main thread. A rejected token leads to one session refresh and one refetch. The
 * page calls the "callback" bridge to open SelectPayPopupWindow, and the chosen item runs Wepay or
 * Alipay with the page's subType. onResult, a resume flag and a back press each refetch the page.
 */
package com.sina.weipan.pay;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.sina.VDisk.R;
import com.sina.VDisk.wxapi.Wepay;
import com.sina.utils.Constants;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.VDiskTaskActivity;
import com.sina.weipan.domain.User;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.pay.alipay.Alipay;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.AccessTokenKeeper;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.Version;
import com.ixsalix.utils.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class VIPPayActivity extends BaseActivity implements VDFetchDataEventHandler, PayBase.PayResultEventHandler {
    private static final String TAG = VDiskTaskActivity.class.getSimpleName();
    private ImageView mTaskRefresh;
    private TextView mTaskTextView;
    private WebView mTaskWebView;
    private ProgressBar mProgressBar;
    private static final int MSG_INVALID_TOKEN = 0;
    private static final int MSG_TOKEN_SUCCESS = 1;
    private static final int MSG_FROM_JS = 3;
    private boolean mIsLoading;
    /**
     * Written by one worker thread and read by the next, hence volatile. True means the session
     * was already refreshed once for the current load, so a second "false" body ends in the error
     * toast rather than another refresh.
     */
    private volatile boolean mTokenRefreshed;
    /**
     * Set whenever the WebView follows a link. onBackPressed reads it to choose between refetching
     * the VIP page and closing the screen.
     */
    private boolean canGoback;
    /**
     * Plan code from the page's latest bridge call, kept until the user picks a payment method in
     * the popup.
     */
    private String subType;

    private SelectPayPopupWindow menuWindow; // 自定义的弹出框类，支付，取消

    private static final int REQUEST_SEND_WEIBO = 1; // 发送微博

    /**
     * The page fetched with the auth header. It also serves as the base and history URL of the
     * loaded body, and the popup opens only when the shown page matches its scheme and host.
     */
    private String mLoadUrl = "https://vdisk.weibo.com/wap/vip/index";
    /**
     * Public and static, so any code can set it; the next onResume of this screen then refetches
     * the page and clears the flag. Choosing WeChat Pay here resets it to false.
     */
    public static boolean sPayWechatShouldReload = false;

    /**
     * Created as a field while the activity is constructed on the main thread, so it is bound to
     * the main looper. Every message the worker thread sends is therefore handled where touching
     * the WebView is allowed.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALID_TOKEN: // connect fail
                    Utils.showToast(VIPPayActivity.this, R.string.unknow_error, Toast.LENGTH_SHORT);
                    break;
                case MSG_TOKEN_SUCCESS: // auth success and retry
                    // A non-null obj is the page body fetched with the auth header. It is loaded
                    // against mLoadUrl so relative links resolve, and shown as mLoadUrl so the
                    // bridge knows it for the screen's own page. A null obj means the token was
                    // just refreshed, so the page is fetched again.
                    if (msg.obj != null) {
                        String body = (String) msg.obj;
                        Logger.d(TAG, "body:========" + body);
                        mTaskWebView.loadDataWithBaseURL(getLoadURL(), body, "text/html", "utf-8", getLoadURL());
                    } else {
                        loadURLWithHeader();
                    }
                    // Runs after either branch, so the WebView cache is cleared each time the page
                    // is loaded or refetched.
                    mTaskWebView.clearCache(true);
                    break;

                case MSG_FROM_JS:
                    // obj must be a String here; it is shown as a long toast.
                    String orderId = (String) msg.obj;
                    Utils.showToastString(VIPPayActivity.this, orderId, Toast.LENGTH_LONG);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.vdisk_member_pay_title));
        setContentView(R.layout.vdisk_pay);
        VDiskApplication.getInstance().addActivity(this);
        mTaskRefresh = (ImageView) findViewById(R.id.refreshFileBtn);
        mTaskTextView = (TextView) findViewById(R.id.tvTaskTitle);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);
        mTaskWebView = (WebView) findViewById(R.id.mTaskWebView);
        // JavaScript must be enabled for the page to reach the "callback" bridge, whose only
        // callable method is VDiskJSInterface.clickOnAndroid.
        mTaskWebView.getSettings().setJavaScriptEnabled(true);
        // 实现Android与JS交互，第二个参数callbackh为回调类，可以自己定义，最终在网页js中是通过这个类来访问到Android中的方法。
        mTaskWebView.addJavascriptInterface(new VDiskJSInterface(), "callback");
        // Pages are never read from cache, so every load goes to the network.
        mTaskWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mTaskWebView.setHorizontalScrollBarEnabled(false);
        mTaskWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mTaskWebView.setSaveEnabled(false);
        mTaskWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // The fetch is asynchronous, and mHandler handles its result only after _onCreate returns.
        // So the WebViewClient set on the next line is in place before any body is loaded.
        loadURLWithHeader();
        mTaskWebView.setWebViewClient(new VDiskWebViewClient());

        return super._onCreate(savedInstanceState);
    }


    private String getLoadURL() {
        return mLoadUrl;
    }

    /**
     * When offline this only shows a toast. Otherwise each call starts a new thread that runs
     * executeCustomHttpRequest and turns the result into one message: a usable body becomes
     * MSG_TOKEN_SUCCESS carrying that body, and a null or empty result becomes MSG_INVALID_TOKEN.
     */
    private void loadURLWithHeader() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Utils.showToastString(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
        } else {
            new Thread(new Runnable() {
                public void run() {
                    String result = executeCustomHttpRequest();
                    Logger.d(TAG, "result:" + result);
                    Message msg = new Message();
                    if (!TextUtils.isEmpty(result)) {
                        String data = result;
                        // A body of exactly "false" is taken as a rejected token. The session is
                        // refreshed and the fetch repeats once. If the refresh throws, the body is
                        // still "false" after it, or the body is null or empty, the error toast is
                        // shown instead.
                        if (data.equals("false") && !mTokenRefreshed) {
                            try {
                                VDiskAuthSession session = (VDiskAuthSession) VDiskEngine.getInstance(VIPPayActivity.this)
                                        .getApi(VIPPayActivity.this).getSession();
                                session.refreshToken();
                                // Set before the message is sent, so the refetch started by that
                                // empty success message sees it and cannot refresh a second time.
                                mTokenRefreshed = true;
                                msg.what = MSG_TOKEN_SUCCESS;
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                msg.what = MSG_INVALID_TOKEN;
                                mHandler.sendMessage(msg);
                            }
                        } else if (data.equals("false")) {
                            // Reached when a refetch after a refresh still returns "false". The
                            // flag is cleared so a later load may refresh once again, and the
                            // error toast is shown.
                            mTokenRefreshed = false;
                            msg.what = MSG_INVALID_TOKEN;
                            mHandler.sendMessage(msg);
                        } else {
                            // Any usable body clears the flag, so a later rejection may trigger
                            // one more refresh.
                            mTokenRefreshed = false;
                            msg.what = MSG_TOKEN_SUCCESS;
                            msg.obj = data;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        msg.what = MSG_INVALID_TOKEN;
                        mHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * web与java交互
     */
    final class InJavaScriptLocalObj {

        public void showSource(String html) {
            Logger.d("test", "====>html=" + html);
        }
    }

    class VDiskWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(TAG, TAG + ":" + "shouldOverrideUrlLoading" + url);
            canGoback = true;
            // The default return lets the WebView follow the link itself; each link followed this
            // way sets canGoback.
            return super.shouldOverrideUrlLoading(view, url);
        }

        // 页面开始加载
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mIsLoading = true;
            mProgressBar.setVisibility(View.VISIBLE);
            Logger.e(TAG, TAG + ":" + "onPageStarted");
            super.onPageStarted(view, url, favicon);
        }

        // 页面加载完毕
        @Override
        public void onPageFinished(WebView view, String url) {
            mIsLoading = false;
            mProgressBar.setVisibility(View.GONE);
            Logger.e(TAG, TAG + ":" + "onPageFinished");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mIsLoading = false;
            Logger.e(TAG, TAG + ":" + "onReceivedError:" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            mIsLoading = false;
            Logger.e(TAG, TAG + ":" + "onReceivedSslError:" + error.toString());
            // Every certificate error cancels the load, so no page is shown over a connection that
            // reported an SSL error.
            handler.cancel();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The progress bar is hidden while paused. UserReport.onPause and onResume are paired
        // through the same key, vip_view_duration.
        mProgressBar.setVisibility(View.GONE);
        UserReport.onPause(this, "vip_view_duration");
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserReport.onResume(this, "vip_view_duration");

        // 微信支付后onresume的时候 如果webview处于未会员状态 重新尝试下加载页面，并重置变量
        if (sPayWechatShouldReload) {
            loadURLWithHeader();
            sPayWechatShouldReload = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private String getWeiboHeader() {
        // Used only for Weibo accounts; executeCustomHttpRequest puts "Weibo " in front of this
        // value.
        return Signature.getWeiboHeader(null, AccessTokenKeeper.readWeiboAccessToken(this));
    }

    /**
     * 执行请求
     */
    private String executeCustomHttpRequest() {
        // Runs on loadURLWithHeader's worker thread, because execute blocks until the response
        // arrives.
        HttpGet httpUriRequest = new HttpGet(getLoadURL());
        ArrayList<HttpEntity> formparams = new ArrayList<HttpEntity>();
        // A VDisk account sends "OAuth2 " plus its access token; a Weibo account sends "Weibo "
        // plus the signed Weibo header.
        if (!User.isWeiboAccount(this)) {
            httpUriRequest.setHeader("Authorization", "OAuth2 "
                    + AccessTokenKeeper.readVDiskAccessToken(this).getAccessToken());
        } else {
            String header = getWeiboHeader();
            httpUriRequest.setHeader("Authorization", "Weibo " + header);
        }
        // The User-Agent is the app's base string, the version name, a space, the user id and a
        // space. Then come "Android;", the device model, the OS release and "zh_CN", separated by
        // semicolons.
        String userAgent = Constants.USER_AGENT + Version.getVerName(this) + " " + User.getUid(this) + " " + "Android;"
                + Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + "zh_CN";
        httpUriRequest.setHeader("User-Agent", userAgent);
        httpUriRequest.setHeader("User-Client", "Android");
        // The client is built from the current session, the same session refreshToken updates
        // after a "false" body.
        HttpClient httpclient = RESTUtility.updatedHttpClient(VDiskEngine.getInstance(this).getApi(this).getSession());
        try {
            HttpResponse response = httpclient.execute(httpUriRequest);
            HttpEntity resEntity = response.getEntity();
            // The status code is only logged; the body is returned whatever the status.
            Logger.d(TAG, String.valueOf(response.getStatusLine().getStatusCode()));
            InputStream is = resEntity.getContent();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int count;
            // The body is copied into memory in 1 KB chunks, and the finally block closes the
            // stream even if a read throws.
            byte[] buf = new byte[1024];
            try {
                while ((count = is.read(buf)) != -1) {
                    baos.write(buf, 0, count);
                }
            } finally {
                is.close();
            }
            // Bytes are decoded with the platform's default charset.
            String rlt = new String(baos.toByteArray());
            Logger.d(TAG, "rlt:" + rlt);
            return rlt;
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            Utils.showToastString(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
            e1.printStackTrace();
        }
        // Either caught exception ends here. loadURLWithHeader treats null like an empty body and
        // sends MSG_INVALID_TOKEN.
        return null;
    }

    @Override
    public void onResult(PayResult result) {
        // Every payment result, whatever its status, refetches the page with a freshly built
        // header.
        loadURLWithHeader();
    }

    @Override
    public void finish() {
        Logger.d(TAG, "finish");
        // Every exit from this screen, a back press included, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }
    @Override
    public void onBackPressed() {
        // Both conditions are needed. After a followed link, the first back press refetches the
        // VIP page instead of stepping back through history, and clears the flag; the next back
        // press closes the screen. For example: open the page, tap a link, press back and the VIP
        // page reloads; press back again and finish runs.
        if (mTaskWebView.canGoBack() && canGoback) {
            loadURLWithHeader();
            canGoback = false;
        } else {
            finish();
        }
    }

    private void sendWeibo() {
        String content = "发个微博试试看！";
        VDiskEngine engine = VDiskEngine.getInstance(this);
        engine.sendWeiboStatus(this, REQUEST_SEND_WEIBO, content, null, null);
    }

    @Override
    public void handleServiceResult(int resultType, int resultCode, Object resultData, Bundle session) {
        switch (resultType) {

        }

    }

    // js 调用该类下的方法
    private final class VDiskJSInterface {
        @JavascriptInterface
        public void clickOnAndroid(final String memberStatus, final String subType) {
            // The bridge is called off the main thread. subType is kept in a field for
            // itemsOnClick, and the popup is built through runOnUiThread because views may only be
            // touched on the main thread. It opens only while the shown page is on mLoadUrl's
            // scheme and host, not on a site a link led to.
            VIPPayActivity.this.subType = subType;

            // 续费埋点
            if ("1".equals(memberStatus) || "9".equals(memberStatus)) {
                UserReport.onEvent(VIPPayActivity.this, "vip_renew_click", subType);
            } else {
                UserReport.onEvent(VIPPayActivity.this, "vip_buy_click", subType);
            }
            Logger.d(TAG, "subType:" + subType + " memberStatus:" + memberStatus);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri own = Uri.parse(getLoadURL()), shown = Uri.parse(String.valueOf(mTaskWebView.getUrl()));
                    if (!own.getScheme().equals(shown.getScheme()) || !own.getHost().equalsIgnoreCase(shown.getHost())) return;
                    // 实例化SelectPayPopupWindow
                    menuWindow = new SelectPayPopupWindow(VIPPayActivity.this, itemsOnClick);
                    // 显示窗口
                    menuWindow.showAtLocation(findViewById(R.id.main_rl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                            0); // 设置layout在PopupWindow中显示的位置
                }
            });

        }
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Dismissed before the switch, so the popup closes whichever item was tapped.
            menuWindow.dismiss();
            switch (v.getId()) {
                // 微信支付
                case R.id.btn_weixin: // 其实是微信支付
                    mProgressBar.setVisibility(View.VISIBLE);
                    // The activity is passed as both the context and the result handler, so the
                    // payment reports back through onResult, which refetches the page. subType
                    // comes from the page's latest bridge call.
                    Wepay wepay = new Wepay(VIPPayActivity.this, VIPPayActivity.this);
                    wepay.pay(subType);
                    mProgressBar.setVisibility(View.GONE);
                    UserReport.onEvent(VIPPayActivity.this, "vip_method_wepay_click");
                    sPayWechatShouldReload = false;
                    break;
                // 支付宝支付
                case R.id.btn_alipay:
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Follows the same pattern as WeChat Pay but leaves sPayWechatShouldReload
                    // untouched.
                    Alipay alipay = new Alipay(VIPPayActivity.this, VIPPayActivity.this);
                    alipay.pay(subType);
                    mProgressBar.setVisibility(View.GONE);
                    UserReport.onEvent(VIPPayActivity.this, "vip_method_alipay_click");
                    break;
                // 默认
                default:
                    break;
            }
        }

    };

}
