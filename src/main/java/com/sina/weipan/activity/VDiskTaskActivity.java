/*
 * Shows a task web page in a WebView and lets the user share that task to Weibo or WeChat. For
 * non-Weibo accounts, the stored access token is appended to the page URL and the WebView loads it
 * directly. For Weibo accounts, a worker thread fetches the page with an Authorization header and
 * posts the result to mHandler, which renders it on the main thread. The page can call the
 * "callback" JavaScript bridge to broadcast that the task is finished or to ask for a token
 * refresh, and that refresh also ends in mHandler. Sharing runs from a popup click to a
 * VDiskEngine share-info request, then handleServiceResult, then BitmapLoadTask for the thumbnail,
 * then shareWeibo or shareWeixin.
 */
package com.sina.weipan.activity;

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
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sina.weipan.domain.User;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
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
import com.ixsalix.net.VDiskAPI;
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

public class VDiskTaskActivity extends BaseActivity implements
		VDFetchDataEventHandler {

	private static final String TAG = VDiskTaskActivity.class.getSimpleName();
	/**
	 * Request code passed to GetTaskShareInfo by the popup listener; handleServiceResult uses it
	 * to recognise the share-info reply.
	 */
	private static final int REQUEST_GET_TASK_SHARE_INFO = 2;

	private WebView mTaskWebView;
	private ImageView mTaskRefresh;
	private Button mBtnBack;
	private boolean mIsLoading;
	private ProgressBar mProgressBar;
	private TextView mTaskTextView;
	private IWXAPI mWXApi;
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * Values of Message.what posted to mHandler by the page-fetch thread and by the JavaScript
	 * token-refresh thread.
	 */
	private static final int MSG_INVALID_TOKEN = 0;
	private static final int MSG_TOKEN_SUCCESS = 1;
	/**
	 * Returned by getLoadURL only when the launching intent carries no extras; any call that finds
	 * extras overwrites it.
	 */
	private String mLoadUrl = "http://vdisk.example/";

	/**
	 * Created during activity construction, so messages posted from worker threads are handled on
	 * the main thread, where the WebView may be touched.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INVALID_TOKEN:
				Utils.showToast(VDiskTaskActivity.this, R.string.unknow_error,
						Toast.LENGTH_SHORT);
				break;

			case MSG_TOKEN_SUCCESS:
				// Non-Weibo accounts carry the token in the URL, so a plain reload with a freshly
				// built URL is enough.
				if (!User.isWeiboAccount(VDiskTaskActivity.this))
				{
					mTaskWebView.loadUrl(getLoadURL(), null);
				}
				else
				{
					// obj holds the HTML fetched with the Authorization header. Using the task URL
					// as the base lets relative links in that HTML resolve. The JavaScript refresh
					// path posts no obj, so the page is fetched again with the new token.
					if (msg.obj != null) {
						String htmlContent = (String) msg.obj;
						mTaskWebView.loadDataWithBaseURL(getLoadURL(), htmlContent, "text/html", "utf-8", null);
					}
					else{
						loadURLWithHeader();
					}
				}
				// Together with LOAD_NO_CACHE, this keeps a page from an earlier token from being
				// served again.
				mTaskWebView.clearCache(true);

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
		getSupportActionBar().setTitle(
				getString(R.string.vdisk_task_title_loading));
		setContentView(R.layout.vdisk_task);

		VDiskApplication.getInstance().addActivity(this);

		mBtnBack = (Button) findViewById(R.id.backBtn);
		mTaskRefresh = (ImageView) findViewById(R.id.refreshFileBtn);
		mTaskTextView = (TextView) findViewById(R.id.tvTaskTitle);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);

		mTaskWebView = (WebView) findViewById(R.id.mTaskWebView);
		mTaskWebView.getSettings().setJavaScriptEnabled(true);
		// Pages reach VDiskJSInterface through the global name "callback", e.g.
		// callback.notifyPhone("taskFinish").
		mTaskWebView.addJavascriptInterface(new VDiskJSInterface(), "callback");
		mTaskWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 修改显示
		mTaskWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		mTaskWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		mTaskWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Replaces the "loading" placeholder title set above with the page's own title.
				getSupportActionBar().setTitle(title);
				super.onReceivedTitle(view, title);
			}

		});

		// Same account split as MSG_TOKEN_SUCCESS: the token goes in the query string for
		// non-Weibo accounts and in a header for Weibo accounts.
		if (!User.isWeiboAccount(this)) {
			mTaskWebView.loadUrl(getLoadURL());
			mTaskWebView.clearCache(true);
		} else {
			Logger.d(TAG, "is weibo account");
			loadURLWithHeader();
		}

		// This client drives the progress bar from the page start and finish callbacks and
		// replaces failed pages.
		mTaskWebView.setWebViewClient(new VDiskWebViewClient());

		// 注册apps到微博
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

		mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

		return super._onCreate(savedInstanceState);
	}

	private String getLoadURL() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mLoadUrl = extras.getString("task_url");
			try {
				mLoadUrl = mLoadUrl.replace("http://", "https://");
				URL url = new URL(mLoadUrl);
				if (!User.isWeiboAccount(this)) {
					String param = "access_token=";
					VDiskAccessToken token = AccessTokenKeeper
							.readVDiskAccessToken(this);
					// A null token throws here, and the catch returns the https URL without the
					// parameter.
					param += token.getAccessToken();
					if (url.getQuery() == null) {
						if (mLoadUrl.endsWith("?")) {
							mLoadUrl += param;
						} else {
							mLoadUrl += "?" + param;
						}
					} else {
						mLoadUrl += "&" + param;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mLoadUrl;
	}

	/**
	 * When the device is offline, this shows a toast and posts nothing. Otherwise a worker thread
	 * fetches the page and reports to mHandler. A JSON reply counts as an auth failure: the token
	 * is refreshed once and the fetch is retried.
	 */
	private void loadURLWithHeader() {
		if (!(NetworkUtil.isNetworkAvailable(this))) {
			Utils.showToastString(this,
					getString(R.string.no_network_connection_toast),
					Toast.LENGTH_SHORT);
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				String result = executeCustomHttpRequest();
				Logger.d(TAG, "result:" + result);
				Message msg = new Message();
				if (!TextUtils.isEmpty(result)) {
					// parseAsJson returns null when the body is a JSON object, and returns the
					// body itself otherwise, so an empty dataStr means the server answered with
					// JSON instead of a page.
					String dataStr = parseAsJson(result);
					if (TextUtils.isEmpty(dataStr)) {
						//refresh token
						try {
							VDiskAuthSession session = VDiskEngine
									.getInstance(VDiskTaskActivity.this)
									.getApi(VDiskTaskActivity.this).getSession();
							// Only one retry is made. A second JSON or empty reply, or any
							// exception from the refresh, ends in MSG_INVALID_TOKEN.
							session.refreshToken();
							String retry = executeCustomHttpRequest();
							String retryData = TextUtils.isEmpty(retry) ? null : parseAsJson(retry);
							msg.what = TextUtils.isEmpty(retryData) ? MSG_INVALID_TOKEN : MSG_TOKEN_SUCCESS;
							// This is null when the retry failed; the handler does not read obj
							// for MSG_INVALID_TOKEN.
							msg.obj = retryData;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							msg.what = MSG_INVALID_TOKEN;
							mHandler.sendMessage(msg);
						}
						
					} else {
						msg.what = MSG_TOKEN_SUCCESS;
						msg.obj = dataStr;
						mHandler.sendMessage(msg);
					}
				} else {
					msg.what = MSG_INVALID_TOKEN;
					mHandler.sendMessage(msg);
				}

			}
		}).start();
	};

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Menu item that opens the share popup; it is shown in the action bar when there is room.
		menu.add(0, R.id.menu_share, 1, "分享")
				.setIcon(R.drawable.btn_vdisk_task_share)
				.setShowAsAction(
						com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// handle home
			finish();
			break;
		case R.id.menu_share:
			// Sharing starts with a server request for share info, so the popup is only offered
			// while a network is available.
			if (NetworkUtil.isNetworkAvailable(this)) {
				popupShareWindow();
			} else {
				Utils.showToast(this, R.string.no_network_connection_toast,
						Toast.LENGTH_SHORT);
			}

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The header value is built by Signature from the stored Weibo access token, with null as its
	 * first argument.
	 */
	private String getWeiboHeader() {
		return Signature.getWeiboHeader(null,
				AccessTokenKeeper.readWeiboAccessToken(this));

	}

	/**
	 * Sends a GET to the current getLoadURL(); for Weibo accounts the URL carries no token, so
	 * authentication rests on the Authorization header. The whole body is read into memory in
	 * 1024-byte chunks and decoded with the platform default charset. The status code is only
	 * logged, so error bodies are still returned. It returns null only on a protocol or I/O
	 * failure.
	 */
	private String executeCustomHttpRequest() {

		HttpGet httpRequest = new HttpGet(getLoadURL());
		String weiboHeader = getWeiboHeader();

		httpRequest.setHeader("Authorization", "Weibo " + weiboHeader);

		// Resulting User-Agent: USER_AGENT, app version, space, uid, space, then
		// "Android;<model>;<release>;zh_CN".
		StringBuffer buffer = new StringBuffer(Constants.USER_AGENT);
		buffer.append(Version.getVerName(this));
		buffer.append(" ");
		buffer.append(User.getUid(this));
		buffer.append(" ");

		// append system info
		buffer.append("Android;");
		buffer.append(Build.MODEL);
		buffer.append(";");
		buffer.append(Build.VERSION.RELEASE);
		buffer.append(";");
		buffer.append("zh_CN");

		String userAgent = buffer.toString();
		httpRequest.setHeader("User-Agent", userAgent);

		// The HTTP client comes from RESTUtility, configured from the engine's current session.
		HttpClient httpClient = RESTUtility.updatedHttpClient(VDiskEngine
				.getInstance(this).getApi(this).getSession());
		InputStream inputStream = null;
		try {
			HttpResponse response = httpClient.execute(httpRequest);
			HttpEntity httpEntity = response.getEntity();
			Logger.d(TAG, "" + response.getStatusLine().getStatusCode());
			inputStream = httpEntity.getContent();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte bytes[] = new byte[1024];
			int count = 0;
			while ((count = inputStream.read(bytes)) != -1) {
				baos.write(bytes, 0, count);
			}
			String rlt = new String(baos.toByteArray());
			Logger.d(TAG, "rlt:" + rlt);
			return rlt;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}

	/**
	 * This is a test, not a parse. For example, "{\"code\":1}" gives null, while "<html>…" comes
	 * back unchanged. Callers pass only non-empty strings.
	 */
	private String parseAsJson(String rlt) {
		try {
			new JSONObject(rlt);			
			rlt = null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rlt;
	}

	/**
	 * errType 0 means success; data is then a TaskShareInfoEntry, and args holds the "ShareType"
	 * the popup listener put in the request.
	 */
	@Override
	public void handleServiceResult(int requestCode, int errType, Object data,
			Bundle args) {
		switch (requestCode) {
		case REQUEST_GET_TASK_SHARE_INFO:
			if (errType == 0) {
				VDiskAPI.TaskShareInfoEntry shareInfo = (VDiskAPI.TaskShareInfoEntry) data;
				Logger.d(TAG, "pic url:" + shareInfo.pic);

				String shareType = args.getString("ShareType");
				// A Weibo client without share-API support takes the ShareFileActivity path, which
				// needs no image, so the download is skipped.
				if (shareType.equals("weibo")) {
					if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
						mProgressBar.setVisibility(View.GONE);
						shareWeibo(shareInfo, null);
						break;
					}
				}
				// 需要转换为bitmap, in async task
				BitmapLoadTask loadTask = new BitmapLoadTask(shareInfo,
						shareType);
				loadTask.execute();
			} else {
				// Hides the progress bar that the popup click showed.
				mProgressBar.setVisibility(View.GONE);
				Utils.showToast(this, R.string.unknow_error,
						Toast.LENGTH_SHORT);
			}
		default:
			break;
		}
	}

	/**
	 * When the Weibo app supports the API, this sends one multi-message with text, image and
	 * webpage parts, where the text is "【title】body" (title "A" and body "B" give "【A】B") or just
	 * the body when there is no title. Otherwise it opens ShareFileActivity with the body as
	 * "status" and the link as "link".
	 */
	private void shareWeibo(VDiskAPI.TaskShareInfoEntry shareInfo, Bitmap bitmap) {
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			TextObject textObject = new TextObject();
			if (TextUtils.isEmpty(shareInfo.title)) {
				textObject.text = shareInfo.body;
			} else {
				textObject.text = "【" + shareInfo.title + "】" + shareInfo.body;
			}
			weiboMessage.textObject = textObject;

			// image object
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bitmap);
			weiboMessage.imageObject = imageObject;

			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = shareInfo.title;
			mediaObject.description = shareInfo.title;
			mediaObject.setThumbImage(bitmap);
			mediaObject.actionUrl = shareInfo.link;
			mediaObject.defaultText = shareInfo.body;
			weiboMessage.mediaObject = mediaObject;

			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// A millisecond timestamp makes each request's transaction distinct.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(this, request);
		} else {
			// 进入发微博界面
			String status = shareInfo.body;
			String url = shareInfo.link;
			Intent it = new Intent(this, ShareFileActivity.class);
			it.putExtra("status", status);
			it.putExtra("link", url);
			startActivity(it);
		}
	}

	/**
	 * isTimeLine is true only for the "weixinFriends" share type. In that case the title is
	 * "【title】body", or the body alone when there is no title; otherwise the title is used as it
	 * is. The description is always the body.
	 */
	private void shareWeixin(boolean isTimeLine,
			VDiskAPI.TaskShareInfoEntry shareInfo, Bitmap bitmap) {
		String url = shareInfo.link;
		String wxShareLink = url;
		Logger.i(TAG, "wxShareLink - " + wxShareLink);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wxShareLink;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (isTimeLine) {
			if (TextUtils.isEmpty(shareInfo.title)) {
				msg.title = shareInfo.body;
			} else {
				msg.title = "【" + shareInfo.title + "】" + shareInfo.body;
			}
		} else {
			msg.title = shareInfo.title;
		}

		msg.description = shareInfo.body;

		msg.setThumbImage(bitmap);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		int apiVersion = mWXApi.getWXAppSupportAPI();
		Logger.d(TAG, "apiVersion:" + apiVersion);
		// Below this reported API level, req.scene is left at the SDK's default value, so even a
		// timeline share goes to that default scene.
		if (apiVersion >= 553779201) {
			if (isTimeLine) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
		}
		try {
			// A false return shows a "not supported" toast; exceptions are only logged.
			boolean result = mWXApi.sendReq(req);
			if (result == false) {
				Toast.makeText(this,
						getString(R.string.wx_errcode_not_support),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("DEBUG", "test wx app is install or not");
		}

	}

	/**
	 * Produces a label such as "webpage" followed by the current milliseconds, or the milliseconds
	 * alone when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	class VDiskWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shows the progress bar while any page, including a reload, is loading.
			mIsLoading = true;
			mProgressBar.setVisibility(View.VISIBLE);
			Logger.e(TAG, TAG + ":onPageStarted");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mIsLoading = false;
			mProgressBar.setVisibility(View.GONE);
			Logger.e(TAG, TAG + ":onPageFinished");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mIsLoading = false;
			Logger.e(TAG, TAG + ":onReceivedError:" + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Sets a "page not found" title and swaps the failed page for an empty HTML body. The
			// no-network toast appears only when the device is actually offline.
			getSupportActionBar().setTitle("找不到网页");

			String errorHtml = "<html><body><h1></h1></body></html>";
			view.loadData(errorHtml, "text/html", "UTF-8");

			if (!(NetworkUtil.isNetworkAvailable(VDiskTaskActivity.this))) {
				Utils.showToastString(VDiskTaskActivity.this,
						getString(R.string.no_network_connection_toast),
						Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			mIsLoading = false;
			Logger.e(TAG, TAG + ":onReceivedSslError:" + error.toString());
			// The load is cancelled on any certificate error; no error page is shown.
			handler.cancel();
		}

	};

	/**
	 * 分享时获取图片资源
	 * 
	 */
	private class BitmapLoadTask extends
			VdiskAsyncTask<Void, Bitmap, Bitmap> {
		private String shareType;
		private VDiskAPI.TaskShareInfoEntry taskShareInfoEntry;

		public BitmapLoadTask(VDiskAPI.TaskShareInfoEntry taskShareInfoEntry,String shareType) {
			super();
			this.taskShareInfoEntry = taskShareInfoEntry;
			this.shareType = shareType;
		}

		/**
		 * Downloads the share picture with WXUtil.getHtmlByteArray and decodes it. It returns null
		 * when there is no picture URL, when the device is offline, or when anything throws,
		 * including a null byte array.
		 */
		@Override
		protected Bitmap doInBackground(Void... arg0) {
			Bitmap bmpRlt = null;
			try {
				if ((taskShareInfoEntry.pic == null)) {
					Logger.d(TAG, "info:" + taskShareInfoEntry.pic);
				} else {
					Logger.d(TAG, "info:start pic");
					if (NetworkUtil.isNetworkAvailable(VDiskTaskActivity.this)) {

						byte[] data = WXUtil
								.getHtmlByteArray(taskShareInfoEntry.pic);
						bmpRlt = BitmapFactory
								.decodeByteArray(data, 0, data.length);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bmpRlt;
		}

		@Override
		protected void onPostExecute(Bitmap bmpRlt) {
			// Falls back to the app icon so every share has a thumbnail. An unknown share type
			// shares nothing, but the progress bar is still hidden.
			try {
				if (bmpRlt == null) {
					bmpRlt = BitmapFactory.decodeResource(getResources(),
							R.drawable.icon);
				}
				if (shareType.equals("weibo")) {
					shareWeibo(taskShareInfoEntry, bmpRlt);
				} else if (shareType.equals("weixin")) {
					shareWeixin(false, taskShareInfoEntry, bmpRlt);
				} else if (shareType.equals("weixinFriends")) {
					shareWeixin(true, taskShareInfoEntry, bmpRlt);
				}
				mProgressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(bmpRlt);
		}

	}

	/**
	 * Its method is called by page JavaScript, off the main thread, so any UI change goes through
	 * mHandler.
	 */
	private class VDiskJSInterface {
		@JavascriptInterface
		public void notifyPhone(String isSuccess) {
			Logger.e(TAG, TAG + ":===>" + isSuccess);
			// "taskFinish" is matched ignoring case, but "invalidToken" must match exactly; any
			// other value is only logged.
			if (isSuccess.equalsIgnoreCase("taskFinish")) {
				Intent it = new Intent(
						"com.sina.remoteservice.action.VDISK_TASK_FINISH_ACTION");
				sendBroadcast(it);
			} else if (isSuccess.equals("invalidToken")) {
				// Refreshes the token on a worker thread, then posts MSG_TOKEN_SUCCESS with no
				// obj, which makes the handler reload the page with the new token.
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						try {
							VDiskAuthSession session = VDiskEngine
									.getInstance(VDiskTaskActivity.this)
									.getApi(VDiskTaskActivity.this).getSession();
							session.refreshToken();
							msg.what = MSG_TOKEN_SUCCESS;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							msg.what = MSG_INVALID_TOKEN;
							mHandler.sendMessage(msg);
						}

					}
				}).start();
			}
		}
	}

	/**
	 * Built on the first popupShareWindow call and reused afterwards.
	 */
	private PopupWindow mPopupShare;
	private View mPopupShareView;
	View.OnClickListener mPopupShareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click closes the popup first, so a click on the gray background only dismisses
			// it.
			dismissPopupWindow();
			switch (v.getId()) {
			case R.id.ll_share_weibo:
			case R.id.iv_share_weibo:
				// Each share target shows the progress bar and asks the engine for share info,
				// tagged with its ShareType; the reply arrives in handleServiceResult.
				mProgressBar.setVisibility(View.VISIBLE);
				Bundle bundleWB = new Bundle();
				bundleWB.putString("ShareType", "weibo");
				VDiskEngine.getInstance(VDiskTaskActivity.this)
						.GetTaskShareInfo(VDiskTaskActivity.this,
								REQUEST_GET_TASK_SHARE_INFO, bundleWB);
				break;
			case R.id.ll_share_weixin_friends:
			case R.id.iv_share_weixin_friends:
				mProgressBar.setVisibility(View.VISIBLE);
				Bundle bundleWXTL = new Bundle();
				bundleWXTL.putString("ShareType", "weixinFriends");
				VDiskEngine.getInstance(VDiskTaskActivity.this)
						.GetTaskShareInfo(VDiskTaskActivity.this,
								REQUEST_GET_TASK_SHARE_INFO, bundleWXTL);
				break;
			case R.id.ll_share_weixin:
			case R.id.iv_share_weixin:
				mProgressBar.setVisibility(View.VISIBLE);
				Bundle bundleWX = new Bundle();
				bundleWX.putString("ShareType", "weixin");
				VDiskEngine.getInstance(VDiskTaskActivity.this)
						.GetTaskShareInfo(VDiskTaskActivity.this,
								REQUEST_GET_TASK_SHARE_INFO, bundleWX);
			default:
				break;
			}

		}
	};

	/**
	 * Inflates the view and wires all click targets to mPopupShareListener, once. The popup is
	 * focusable and fills the parent; with a background drawable set, outside touches reach the
	 * interceptor, which dismisses it on ACTION_OUTSIDE. It is shown at the bottom of the main
	 * layout.
	 */
	private void popupShareWindow() {
		if (mPopupShare == null) {
			mPopupShareView = getLayoutInflater().inflate(
					R.layout.vdisk_task_share_popup, null);
			mPopupShareView.setFocusableInTouchMode(true);
			mPopupShareView.findViewById(R.id.view_bg_gray)
					.setOnClickListener(mPopupShareListener);
			mPopupShareView.findViewById(R.id.ll_share_weibo)
					.setOnClickListener(mPopupShareListener);
			mPopupShareView.findViewById(R.id.iv_share_weibo)
					.setOnClickListener(mPopupShareListener);
			mPopupShareView.findViewById(R.id.ll_share_weixin_friends)
					.setOnClickListener(mPopupShareListener);
			mPopupShareView.findViewById(R.id.iv_share_weixin_friends)
					.setOnClickListener(mPopupShareListener);
			mPopupShareView.findViewById(R.id.ll_share_weixin)
					.setOnClickListener(mPopupShareListener);
			mPopupShareView.findViewById(R.id.iv_share_weixin)
					.setOnClickListener(mPopupShareListener);

			mPopupShare = new PopupWindow(mPopupShareView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			mPopupShare.setBackgroundDrawable(new BitmapDrawable());
			mPopupShare.setOutsideTouchable(true);
			mPopupShare.setAnimationStyle(R.style.AnimationPopupShare);
			mPopupShare.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						dismissPopupWindow();
						return true;
					}
					return false;
				}
			});
		}
		mPopupShare.showAtLocation(findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Does nothing when the popup was never built or is already hidden.
	 */
	private void dismissPopupWindow() {
		if (mPopupShare != null && mPopupShare.isShowing())
			mPopupShare.dismiss();
	}

}
