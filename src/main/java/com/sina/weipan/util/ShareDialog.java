/*
 * Shows a full-screen bottom popup of share targets and sends a user page link to Weibo, WeChat
 * chat or timeline, the clipboard, email or SMS. showBottomSharePopupWindow stores the uid, name
 * and avatar view in fields, then initPopupWindowView inflates a fresh layout and wires every row
 * and icon to one shared click listener. That listener dismisses the popup before dispatching on
 * the view id, so each share method reads the fields set by the last show call. Links and texts
 * come from format string resources filled with the name and uid, and each channel reports its own
 * failures by toast or log.
 */
package com.sina.weipan.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.activity.ShareFileActivity;
import com.sina.weipan.global.VDiskApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixsalix.log.Logger;

public class ShareDialog {

	private static final String TAG = ShareDialog.class.getSimpleName();

	private Context mContext;
	private PopupWindow mPopupShare;
	private View mPopupShareView;
	/**
	 * WeChat SDK handle created once per instance in the constructor; shareWeixin queries its
	 * supported API level and sends requests through it.
	 */
	private IWXAPI mWXApi;
	private ImageView mWeiboHead;
	/**
	 * Set by each showBottomSharePopupWindow call and read by every share method; all link strings
	 * are formatted with this value.
	 */
	private String sina_uid;
	private String weibo_name;

	public ShareDialog(Context context) {
		mContext = context;
		mWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
	}

	/**
	 * Returns a new instance on every call, not a shared one; a null context falls back to the
	 * application context so the WeChat handle and resource lookups still have one.
	 */
	public static ShareDialog getInstance(Context context) {
		if (null != context) {

			return new ShareDialog(context);

		} else {

			return new ShareDialog(VDiskApplication.getInstance()
					.getApplicationContext());

		}
	}

	/**
	 * Does nothing when the window is null or already hidden, so both the click listener and the
	 * outside-touch handler can call it without checking first.
	 */
	public static void dismissPopupWindow(PopupWindow pw) {
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
	}

	/**
	 * 设置底部弹出窗口
	 */
	public void showBottomSharePopupWindow(View v, String sina_uid,
			String weibo_name, ImageView weiboHead) {
		// These three must be set before the popup shows, because the share actions read them
		// later when a row is tapped; the avatar's drawable becomes the WeChat thumbnail.
		this.sina_uid = sina_uid;
		this.weibo_name = weibo_name;
		mWeiboHead = weiboHead;
		// Builds a new PopupWindow on every call, replacing the previous one held in mPopupShare.
		initPopupWindowView();
		mPopupShare.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	OnClickListener mPopupShareListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Dismissing first means every branch, including the gray backdrop and cancel button
			// that fall to default, closes the popup before any activity or toast starts.
			dismissPopupWindow(mPopupShare);

			// Each target has a row id and an icon id that map to the same action, so tapping
			// either part of a row behaves alike.
			switch (v.getId()) {
			case R.id.ll_share_weibo:
			case R.id.iv_share_weibo:
				shareWeibo();

				break;
			case R.id.ll_share_weixin:
			case R.id.iv_share_weixin:
				shareWeixin(false);

				break;
			case R.id.ll_share_weixin_friends:
			case R.id.iv_share_weixin_friends:
				shareWeixin(true);

				break;

			case R.id.ll_share_link:
			case R.id.iv_share_link:
				copyLink();

				break;
			case R.id.ll_share_mail:
			case R.id.iv_share_mail:
				shareMail();

				break;
			case R.id.ll_share_msg:
			case R.id.iv_share_msg:
				shareMsg();
				break;
			default:
				break;
			}
		}
	};

	void initPopupWindowView() {
		mPopupShareView = LayoutInflater.from(mContext).inflate(
				R.layout.hot_file_share_popup, null);
		mPopupShareView.setFocusableInTouchMode(true);

		mPopupShareView.findViewById(R.id.view_bg_gray).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.btn_cancel).setOnClickListener(
				mPopupShareListener);

		mPopupShareView.findViewById(R.id.ll_share_weibo).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.iv_share_weibo).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.ll_share_weixin_friends)
				.setOnClickListener(mPopupShareListener);
		mPopupShareView.findViewById(R.id.iv_share_weixin_friends)
				.setOnClickListener(mPopupShareListener);
		mPopupShareView.findViewById(R.id.ll_share_weixin).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.iv_share_weixin).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.ll_share_link).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.iv_share_link).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.ll_share_mail).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.iv_share_mail).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.ll_share_msg).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.iv_share_msg).setOnClickListener(
				mPopupShareListener);

		// The last argument makes the window focusable, and MATCH_PARENT in both directions lets
		// the gray backdrop view cover the screen and catch taps.
		mPopupShare = new PopupWindow(mPopupShareView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// A background drawable is set so the window can react to outside touches and the back
		// key; the empty bitmap keeps it visually transparent.
		mPopupShare.setBackgroundDrawable(new BitmapDrawable());
		mPopupShare.setOutsideTouchable(true);
		mPopupShare.setAnimationStyle(R.style.AnimationPopupShare);
		mPopupShare.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches outside the window close it and are consumed; every other event returns
				// false so normal click handling on the rows continues.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

					dismissPopupWindow(mPopupShare);
					return true;

				}
				return false;

			}
		});

	}

	/**
	 * 分享到新浪微博
	 */

	private void shareWeibo() {
		// The status text is filled with the name and the link with the uid; both reach
		// ShareFileActivity as extras named status and link.
		final String status = String.format(
				mContext.getString(R.string.share_page_weibo_status),
				weibo_name);
		final String link = String.format(
				mContext.getString(R.string.share_page_link), sina_uid);

		Intent intent = new Intent(mContext, ShareFileActivity.class);
		intent.putExtra("status", status);
		intent.putExtra("link", link);
		mContext.startActivity(intent);

	}

	// 分享到邮箱
	private void shareMail() {
		// Any exception from formatting or launching, such as no activity handling the intent, is
		// caught and reported with a toast instead of crashing.
		try {
			String content = String.format(
					mContext.getString(R.string.share_page_content),
					weibo_name, sina_uid);
			String title = String.format(
					mContext.getString(R.string.share_page_mail_title),
					weibo_name);
			// A bare mailto: URI with ACTION_SENDTO limits the choice to email apps and leaves the
			// recipient empty for the user to fill in.
			Uri uri = Uri.parse("mailto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "没有找到邮件应用", Toast.LENGTH_LONG).show();
		}
	}

	// 分享到短信
	private void shareMsg() {
		try {
			// The content format takes the name first and the uid second, the same string resource
			// the mail share uses.
			String content = String.format(
					mContext.getString(R.string.share_page_content),
					weibo_name, sina_uid);
			Uri uri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// The message text travels in the sms_body extra read by messaging apps.
			intent.putExtra("sms_body", content);
			intent.setType("vnd.android-dir/mms-sms");
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "没有找到短信应用", Toast.LENGTH_LONG).show();
		}
	}

	// 复制链接
	private ClipboardManager clipboard = null;

	/**
	 * Copies the same link string used by the Weibo and WeChat shares; the clipboard manager is
	 * looked up on each call and kept in the field, and any failure in lookup or setText shows the
	 * failure toast.
	 */
	private void copyLink() {
		String link = String.format(
				mContext.getString(R.string.share_page_link), sina_uid);

		try {
			clipboard = (ClipboardManager) mContext.getSystemService(
					Context.CLIPBOARD_SERVICE);
			clipboard.setText(link);
			Utils.showToastString(mContext, "链接已复制", Toast.LENGTH_SHORT);
		} catch (Exception e) {
			Utils.showToastString(mContext, "链接复制失败", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 分享到微信
	 */
	private void shareWeixin(boolean sendToWXSceneTimeline) {
		// Builds a webpage message whose URL is the user's share link, with title and description
		// formatted from the name.
		final String wxShareLink = String.format(
				mContext.getString(R.string.share_page_link), sina_uid);
		Logger.i(TAG, "wxShareLink - " + wxShareLink);

		SendMessageToWX.Req req = new SendMessageToWX.Req();

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wxShareLink;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = String.format(
				mContext.getString(R.string.share_page_weixin_title),
				weibo_name);
		msg.description = String.format(
				mContext.getString(R.string.share_page_weixin_description),
				weibo_name);
		// 设置分享缩略图
		BitmapDrawable bmpDrawable = (BitmapDrawable) mWeiboHead.getDrawable();
		// The avatar ImageView passed to showBottomSharePopupWindow has to hold a bitmap drawable
		// at this point, since its bitmap becomes the message thumbnail.
		Bitmap bmp = bmpDrawable.getBitmap();
		msg.setThumbImage(bmp);

		// The transaction id is the type plus the current time in milliseconds, so separate sends
		// get distinct ids.
		req.transaction = buildTransaction("webpage");
		req.message = msg;

		int apiVersion = mWXApi.getWXAppSupportAPI();
		Logger.d(TAG, "apiVersion:" + apiVersion);
		// 朋友圈分享需要微信支持的最低API版本
		if (apiVersion >= 0x21020001 && sendToWXSceneTimeline) {
			// The timeline scene is chosen only when the friends-circle option was tapped and the
			// installed app reports an API level at or above the threshold; otherwise req.scene is
			// left unset.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		try {
			// A false return shows the not-supported toast; an exception is only logged, with no
			// message to the user.
			boolean ret = mWXApi.sendReq(req);
			if (!ret) {
				Toast.makeText(mContext,
						mContext.getString(R.string.wx_errcode_not_support),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("DEBUG", "test wx app is install or not");
		}

	}

	/**
	 * A null type yields just the millisecond digits; otherwise the type is prefixed, as in
	 * webpage followed by those digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
