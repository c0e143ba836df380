/*
 * Shows a pushed web page in a WebView and lets the user share it to Weibo or WeChat. The page
 * address comes from the launching intent's push_url extra and is forced to https. Non-Weibo
 * accounts load it directly with the access token in the query string. Weibo accounts fetch the
 * page on a worker thread with a signed Authorization header, refresh the token and retry once
 * when the reply parses as JSON, and hand the HTML to the main-thread handler. Pages report a
 * finished task or an invalid token through a JavaScript bridge, and sharing runs menu item,
 * popup, image download task, then shareWeibo or shareWeixin.
 */
package com.sina.weipan.push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.VDisk.wxapi.WXUtil;
import com.sina.utils.Constants;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.ShareFileActivity;
import com.sina.weipan.domain.User;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.AccessTokenKeeper;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.net.Version;
import com.ixsalix.net.session.VDiskAccessToken;
import com.ixsalix.utils.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送浏览器
 */
public class VDiskPushBrowserActivity extends BaseActivity {
    private static final String TAG = VDiskPushBrowserActivity.class.getSimpleName();

    private IWeiboShareAPI mWeiboShareAPI = null;
    private IWXAPI mWXApi;
    private PopupWindow mPopupShare;
    private View mPopupShareView;
    private ProgressBar mProgressBar;
    private WebView mTaskWebView;
    /**
     * Fallback address, replaced by getLoadURL whenever the intent carries extras; getShareURL
     * falls back to it when push_url is missing.
     */
    private String mLoadUrl = "http://vdisk.weibo.com/";
    /**
     * push_title and push_content are copied from the intent extras by the popup click listener
     * just before a share starts, and read later by shareWeibo and shareWeixin.
     */
    private String push_title; //推送Title
    private String push_content; //推送内容
    /**
     * The two message codes are the only values mHandler acts on; the worker threads in
     * loadURLWithHeader and the JavaScript bridge post them.
     */
    private static final int MSG_INVALID_TOKEN = 0;
    private static final int MSG_TOKEN_SUCCESS = 1;
    /**
     * Created as a field, so it is bound to the thread that builds the activity, and worker
     * threads use it to get WebView calls back onto that thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_INVALID_TOKEN:
                Utils.showToast(VDiskPushBrowserActivity.this, R.string.unknow_error, Toast.LENGTH_SHORT);
                break;
            case MSG_TOKEN_SUCCESS:
                // Non-Weibo accounts put the token in the URL, so a plain reload is enough;
                // getLoadURL rebuilds the address with the current token.
                if(!User.isWeiboAccount(VDiskPushBrowserActivity.this)){
                    mTaskWebView.loadUrl(getLoadURL(), null);
                }else{
                    // Replies from loadURLWithHeader always carry a non-empty body here, so the
                    // null case comes from the bridge's invalidToken refresh, which re-runs the
                    // signed fetch.
                    if (msg.obj != null) {
                        String body = (String) msg.obj;
                        // getLoadURL is passed as the base URL so that relative links and scripts
                        // in the fetched HTML resolve against the page's own address.
                        mTaskWebView.loadDataWithBaseURL(getLoadURL(), body, "text/html", "utf-8", null);  
                    } else {
                        loadURLWithHeader();
                    }
                }
                mTaskWebView.clearCache(true);  
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.vdisk_task_title_loading));
        
        setContentView(R.layout.vdisk_push_browser);
        
        VDiskApplication.getInstance().addActivity(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);
        mTaskWebView = (WebView) findViewById(R.id.mTaskWebView);
        mTaskWebView.getSettings().setJavaScriptEnabled(true);
        // The page reaches VDiskJSInterface.notifyPhone as the JavaScript object named "callback";
        // this bridge needs JavaScript enabled on the line above.
        mTaskWebView.addJavascriptInterface(new VDiskJSInterface(), "callback");  
        mTaskWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//取消web缓存
        mTaskWebView.setHorizontalScrollBarEnabled(false);
        mTaskWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mTaskWebView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Replaces the "loading" placeholder title set in _onCreate with the page's own
                // title once the WebView reports it.
                getSupportActionBar().setTitle(title);
                super.onReceivedTitle(view, title);
            }

        });
        
        // The same account check picks the load path in mHandler: a direct URL load with the token
        // in the query, or a header-signed fetch on a worker thread.
        if(!User.isWeiboAccount(this)) {
            mTaskWebView.loadUrl(getLoadURL());//默认
            mTaskWebView.clearCache(true);//清除缓存
        } else {
            Logger.d(TAG, "is weibo account");
            loadURLWithHeader();
        }
        // Page start and finish callbacks from this client show and hide mProgressBar, and SSL
        // errors cancel the load.
        mTaskWebView.setWebViewClient(new VDiskWebViewClient());
        
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(VDiskPushBrowserActivity.this, "YOUR_WEIBO_APP_KEY");
        //微信
        mWXApi = WXAPIFactory.createWXAPI(VDiskPushBrowserActivity.this, "YOUR_WECHAT_APP_ID");
        
        return super._onCreate(savedInstanceState);
    }
    
    //获取访问网页的地址
    private String getLoadURL() {
        // Each call rebuilds the address from the push_url extra instead of extending mLoadUrl, so
        // repeated calls from the handler and from executeCustomHttpRequest add the token only
        // once.
        Bundle bundle = getIntent().getExtras();
        
        if(bundle != null) {
            //前一页面传递过来的URL
            mLoadUrl = bundle.getString("push_url");
        
            try {
                //修改地址为Https
                mLoadUrl = mLoadUrl.replace("http://", "https://");
                URL url = new URL(mLoadUrl);
                // Weibo accounts skip the query token because executeCustomHttpRequest signs them
                // in through the Authorization header.
                if(!User.isWeiboAccount(this)) {
                    String fullPath = "access_token=";
                    VDiskAccessToken mAccessToken = AccessTokenKeeper.readVDiskAccessToken(this);
                    fullPath += mAccessToken.getAccessToken();
                    if(url.getQuery() == null) {
                        if(mLoadUrl.endsWith("?")) {
                            mLoadUrl = mLoadUrl + fullPath;
                        } else {
                            mLoadUrl += "?" + fullPath;
                        }
                    } else {
                        mLoadUrl += "&" + fullPath;
                    }
                }
                
                Logger.d(TAG, TAG + ":" + maskAccessToken(mLoadUrl));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Logger.e(TAG, TAG + "----->" + maskAccessToken(mLoadUrl));

        return mLoadUrl;
    }

    //日志中隐藏access_token
    private String maskAccessToken(String url) {
        // Replaces everything from "access_token=" up to the next "&", so "p?access_token=abc&x=1"
        // is logged as "p?access_token=***&x=1".
        return url == null ? null : url.replaceAll("access_token=[^&]*", "access_token=***");
    }

    //分享用的地址，不带access_token
    private String getShareURL() {
        Bundle bundle = getIntent().getExtras();
        // Reads push_url directly instead of mLoadUrl, so the shared link never carries the access
        // token that getLoadURL appends.
        String url = bundle == null ? null : bundle.getString("push_url");
        return url == null ? mLoadUrl : url.replace("http://", "https://");
    }
    
    private void loadURLWithHeader() {
        // The network fetch and any token refresh run off the main thread, and every outcome is
        // reported to mHandler. An empty reply or a failed refresh gives MSG_INVALID_TOKEN, and a
        // usable body gives MSG_TOKEN_SUCCESS with the HTML in obj.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String result = executeCustomHttpRequest();
                Logger.d(TAG, "result:"+result);
                Message msg = new Message();
                if(!TextUtils.isEmpty(result)) {
                    // parseAsJson returns null when the reply is a JSON object, and that case is
                    // treated as an auth failure: the session token is refreshed and the request
                    // is tried exactly once more.
                    String body = parseAsJson(result);
                    if(TextUtils.isEmpty(body)) {
                        try {
                            VDiskAuthSession session = VDiskEngine
                                    .getInstance(VDiskPushBrowserActivity.this).getApi(VDiskPushBrowserActivity.this).getSession();
                            session.refreshToken();
                            String retry = executeCustomHttpRequest();
                            String retryBody = TextUtils.isEmpty(retry) ? null : parseAsJson(retry);
                            // The retry counts as success only if it yields non-JSON text;
                            // otherwise the handler shows the unknown-error toast.
                            msg.what = TextUtils.isEmpty(retryBody) ? MSG_INVALID_TOKEN : MSG_TOKEN_SUCCESS;
                            msg.obj = retryBody;
                            mHandler.sendMessage(msg);
                        } catch (Exception e1) {
                            msg.what = MSG_INVALID_TOKEN;
                            mHandler.sendMessage(msg);
                        }
                        
                    }else {
                        msg.what = MSG_TOKEN_SUCCESS;
                        msg.obj = body;
                        mHandler.sendMessage(msg);
                    }
                }else {
                    msg.what = MSG_INVALID_TOKEN;
                    mHandler.sendMessage(msg);
                }
            }
        });
        thread.start();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_share, 1, "分享")
                .setIcon(R.drawable.btn_vdisk_task_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_share:
                // The network check runs before the popup opens, so the share paths do not open
                // offline.
                if(NetworkUtil.isNetworkAvailable(VDiskPushBrowserActivity.this)) {
                    popupShareWindow();
                }else{
                    Utils.showToast(VDiskPushBrowserActivity.this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
        // The result of super is returned for both handled and unhandled items, so the base class
        // also sees home and share selections.
        return super.onOptionsItemSelected(item);
    }
    
    private String getWeiboHeader() {
        // Builds the signature from the stored Weibo token; executeCustomHttpRequest prefixes it
        // with "Weibo " for the Authorization header.
        return Signature.getWeiboHeader(null, AccessTokenKeeper.readWeiboAccessToken(this));
    }

    private String executeCustomHttpRequest() {
        
        // Goes through getLoadURL, so for Weibo accounts the URL carries no token and the signed
        // header alone identifies the user.
        HttpGet httpuriRequest = new HttpGet(getLoadURL());    
        String authHeader = getWeiboHeader();
        String value = "Weibo " + authHeader;
        httpuriRequest.setHeader("Authorization", value);
        
        //定制 user-agent
        String userAgent = Constants.USER_AGENT + Version.getVerName(this)+" "+User.getUid(this)
                + " " + "Android;" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";"
                + "zh_CN";
        httpuriRequest.setHeader("User-Agent", userAgent);
        
        // The client is configured from the same session object whose refreshToken is called on
        // failure, so a retry after a refresh uses the new token.
        HttpClient httpclient = RESTUtility.updatedHttpClient(VDiskEngine.getInstance(VDiskPushBrowserActivity.this).getApi(VDiskPushBrowserActivity.this).getSession());

        try {
            HttpResponse httpResponse = httpclient.execute(httpuriRequest);
            HttpEntity entity = httpResponse.getEntity();
            // The status code is only logged; the body is returned for any status, and the caller
            // decides whether it is usable from its content.
            Logger.d(TAG, httpResponse.getStatusLine().getStatusCode() + "");
            InputStream is = entity.getContent();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0; 
            // Copies the response stream in 1 KB chunks until read returns -1.
            while((count=is.read(buffer))!=-1){
                baos.write(buffer, 0, count);
            }

            // Decodes with the platform default charset, while mHandler later declares the body as
            // utf-8.
            String rlt = new String(baos.toByteArray());
            Logger.d(TAG, "rlt:"+rlt);
            return rlt;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Returns the input unchanged only when it is not a JSON object, so "<html>…" comes back as
     * is, while "{\"code\":1}" yields null and marks the reply as an auth failure.
     */
    private String parseAsJson(String rlt) {
        String result = null;
        try {
            new JSONObject(rlt);
        } catch (JSONException e) {
            e.printStackTrace();
            result = rlt;
        }
        
        return result;
    }
    
    /**
     * JS通信接口
     */
    private class VDiskJSInterface {
        @JavascriptInterface
        public void notifyPhone(String msg) {
              Logger.e(TAG, TAG + ":===>" + msg);
              // "taskFinish" is matched ignoring case, while "invalidToken" must match exactly;
              // any other message is only logged.
              if(msg.equalsIgnoreCase("taskFinish")) {//任务完成
                  // Announces the finished task to other components through a broadcast with this
                  // fixed action string.
                  Intent filterIntent = new Intent("com.sina.remoteservice.action.VDISK_TASK_FINISH_ACTION");
                  sendBroadcast(filterIntent);
              } else if (msg.equals("invalidToken")) {
                  Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = new Message();
                        try {
                            VDiskAuthSession session = VDiskEngine
                                    .getInstance(VDiskPushBrowserActivity.this).getApi(VDiskPushBrowserActivity.this).getSession();
                            // After a successful refresh, MSG_TOKEN_SUCCESS is sent with no body,
                            // so mHandler reloads the URL for non-Weibo accounts or repeats the
                            // signed fetch for Weibo accounts.
                            session.refreshToken();
                            msg.what = MSG_TOKEN_SUCCESS;
                            mHandler.sendMessage(msg);
                        } catch (Exception e1) {
                            msg.what = MSG_INVALID_TOKEN;
                            mHandler.sendMessage(msg);
                        }
                    }
                      
                  });
                  thread.start();
              }
              
        }
      }
    
    class VDiskWebViewClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the default lets the WebView follow links inside itself instead of handing
            // them to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shared with the share flow in mPopupShareListener, which also shows it
            // while an image downloads.
            mProgressBar.setVisibility(View.VISIBLE);
            Logger.e(TAG, TAG + ":onPageStarted");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);
            Logger.e(TAG, TAG + ":onPageFinished");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            Logger.e(TAG, TAG + ":onReceivedError:" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            Logger.e(TAG, TAG + ":onReceivedSslError:" + error.toString());
            // Cancelling stops the load of any page whose certificate fails, so a bad certificate
            // leaves the page blank instead of showing it.
            handler.cancel();  
        }
        
    }
    
    /**
     * 微博Share
     * 
     * @param bitmap
     */
    private void shareWeibo(Bitmap bitmap) {
        // 检查微博客户端是否支持分享API，不支持时使用ShareFileActivity分享
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {// 1. 初始化微博的分享消息
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            // With an empty title the text is the content alone; otherwise it reads
            // "【title】content".
            if(TextUtils.isEmpty(push_title)) {
                textObject.text = push_content;
            } else {
                textObject.text = "【" + push_title + "】" + push_content;
            }
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            WebpageObject mediaObject = new WebpageObject();
            // A fresh GUID identifies each web page object, so repeated shares are not treated as
            // the same item.
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = push_title;
            mediaObject.description = push_title;
            // 设置 Bitmap 类型的图片到网页对象里
            mediaObject.setThumbImage(bitmap);
            // getShareURL supplies the link without the access token.
            mediaObject.actionUrl = getShareURL();
            mediaObject.defaultText = push_content;

            weiboMessage.textObject = textObject;
            weiboMessage.imageObject = imageObject;
            weiboMessage.mediaObject = mediaObject;
            // 2. 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            // 3. 发送请求消息到微博，唤起微博分享界面
            mWeiboShareAPI.sendRequest(this, request);
        } else {
            String status = push_content;
            String link = getShareURL();
            Intent intent = new Intent(this, ShareFileActivity.class);
            intent.putExtra("status", status);
            intent.putExtra("link", link);
            startActivity(intent);
        }
    }
    
    /**
     * Builds a WeChat web page message from getShareURL, using the title and content fields that
     * mPopupShareListener filled in.
     */
    private void shareWeixin(boolean isTimelineCb, Bitmap bitmap) {//false为微信好友，true为微信朋友圈
        String wxShareLink = getShareURL();
        Logger.i(TAG, "wxShareLink - " + wxShareLink);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = wxShareLink;
        WXMediaMessage msg = new WXMediaMessage(web);
        // Timeline posts use the combined "【title】content" as the title, or the content alone when
        // the title is empty, while chat shares use the bare title.
        if(isTimelineCb) {
            if(TextUtils.isEmpty(push_title)) {
                msg.title = push_content;
            } else {
                msg.title = "【" + push_title + "】" + push_content;
            }
        } else {
            msg.title = push_title;
        }

        msg.description = push_content; 
        msg.setThumbImage(bitmap);
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        int apiVersion = mWXApi.getWXAppSupportAPI();
        Logger.d(TAG, "apiVersion:"+apiVersion);
        // The timeline scene is set only when the installed app reports at least this API level.
        // Below it, or for chat shares, the request keeps its default scene.
        if(apiVersion >= 0x21020001) {
            if(isTimelineCb) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
        }
        try {
            boolean flag = mWXApi.sendReq(req);
            // sendReq returning false shows the "not supported" toast; an exception is only
            // logged.
            if(!flag) {
                Toast.makeText(VDiskPushBrowserActivity.this, getString(R.string.wx_errcode_not_support), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("DEBUG", "test wx app is install or not");
        }
    }
       
    private String buildTransaction(final String type) {
        // Produces the type followed by the current millisecond count, such as "webpage" plus the
        // time, or just the count when type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    private void popupShareWindow() {
        // The popup is built once and reused, so the listener wiring and touch setup below run
        // only on the first share.
        if (mPopupShare == null) { // 延迟创建mPopupWindow
            mPopupShareView = getLayoutInflater().inflate(R.layout.vdisk_task_share_popup, null);
            mPopupShareView.setFocusableInTouchMode(true);
            // The gray background has no case in mPopupShareListener; tapping it only dismisses
            // the popup through the listener's first step.
            mPopupShareView.findViewById(R.id.view_bg_gray).setOnClickListener(mPopupShareListener);
            mPopupShareView.findViewById(R.id.ll_share_weibo).setOnClickListener(mPopupShareListener);
            mPopupShareView.findViewById(R.id.iv_share_weibo).setOnClickListener(mPopupShareListener);
            mPopupShareView.findViewById(R.id.ll_share_weixin_friends).setOnClickListener(mPopupShareListener);
            mPopupShareView.findViewById(R.id.iv_share_weixin_friends).setOnClickListener(mPopupShareListener);
            mPopupShareView.findViewById(R.id.ll_share_weixin).setOnClickListener(mPopupShareListener);
            mPopupShareView.findViewById(R.id.iv_share_weixin).setOnClickListener(mPopupShareListener);
            mPopupShare = new PopupWindow(mPopupShareView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            // A background drawable is set so that outside touches and the back key can dismiss
            // the focusable popup.
            mPopupShare.setBackgroundDrawable(new BitmapDrawable());
            mPopupShare.setOutsideTouchable(true);
            mPopupShare.setAnimationStyle(R.style.AnimationPopupShare);
            mPopupShare.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_OUTSIDE events are consumed after dismissing; all other touches pass
                    // through to the popup's views.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        dismissPopupWindow();
                        return true;
                    }
                    return false;
                }
            });
        }
        mPopupShare.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    private void dismissPopupWindow() {
        if (mPopupShare != null && mPopupShare.isShowing()) {
            mPopupShare.dismiss();
        }
    }

    View.OnClickListener mPopupShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup closes before any branch runs, including the default one.
            dismissPopupWindow();
            switch (v.getId()) {
            case R.id.ll_share_weibo:
            case R.id.iv_share_weibo:
                // Each share branch shows the progress bar, copies title, content and picture URL
                // from the extras into fields, then starts BitmapLoadTask. The task's
                // onPostExecute hides the bar and calls the matching share method.
                mProgressBar.setVisibility(View.VISIBLE);
                Bundle bundle1 = getIntent().getExtras();
                if(bundle1 != null) {
                    push_title = bundle1.getString("push_title");
                    push_content = bundle1.getString("push_content");
                    String pic = bundle1.getString("push_pic");
                    BitmapLoadTask task1 = new BitmapLoadTask(pic, "weibo");
                    task1.execute();
                }
                break;
            case R.id.ll_share_weixin_friends:
            case R.id.iv_share_weixin_friends:
                mProgressBar.setVisibility(View.VISIBLE);
                Bundle bundle2 = getIntent().getExtras();
                if(bundle2 != null) {
                    push_title = bundle2.getString("push_title");
                    push_content = bundle2.getString("push_content");
                    String pic = bundle2.getString("push_pic");
                    BitmapLoadTask task2 = new BitmapLoadTask(pic, "weixinFriends");
                    task2.execute();
                }
                break;
            case R.id.ll_share_weixin:
            case R.id.iv_share_weixin:
                mProgressBar.setVisibility(View.VISIBLE);
                Bundle bundle3 = getIntent().getExtras();
                if(bundle3 != null) {
                    push_title = bundle3.getString("push_title");
                    push_content = bundle3.getString("push_content");
                    String pic = bundle3.getString("push_pic");
                    BitmapLoadTask task3 = new BitmapLoadTask(pic, "weixin");
                    task3.execute();
                }
                break;
            default:
                break;
            }
        }
    };

    //获取图片
    private class BitmapLoadTask extends VdiskAsyncTask<Void, Bitmap, Bitmap> {
        private String pic;
        private String shareType;
        
        public BitmapLoadTask(String pic, String shareType) {
            this.pic = pic;
            this.shareType = shareType;
        }
        
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap weiboBitmap = null;
            try {
                // No download is tried when push_pic is absent or the network is down; the null
                // result then leads to the icon fallback.
                if(pic == null) {
                    Logger.d(TAG, "info:" + pic);
                } else {
                    Logger.d(TAG, "info:start pic");
                    if (NetworkUtil.isNetworkAvailable(VDiskPushBrowserActivity.this)) {
                        byte[] wxBitmap = WXUtil.getHtmlByteArray(pic);
                        // A download or decode failure is caught below and also returns null.
                        weiboBitmap = android.graphics.BitmapFactory  
                                .decodeByteArray(wxBitmap, 0, wxBitmap.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return weiboBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                if(bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(
                            VDiskPushBrowserActivity.this.getResources(), R.drawable.icon);
                }
                
                // "weibo" calls shareWeibo, "weixin" calls shareWeixin(false, …) for a chat share,
                // and "weixinFriends" calls shareWeixin(true, …) for a timeline post; any other
                // type skips sharing.
                if(shareType.equals("weibo")) {//分享微博
                    shareWeibo(bitmap);
                } else if(shareType.equals("weixin")) {//分享微信好友
                    shareWeixin(false, bitmap);
                } else if(shareType.equals("weixinFriends")) {//分享微信朋友圈
                    shareWeixin(true, bitmap);
                }

                // Hides the bar that mPopupShareListener showed; if a share call throws first, the
                // exception skips this line and the bar stays visible.
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(bitmap);
        }
    }
    
}
