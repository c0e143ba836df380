/*
 * Shows a share screen for one or more cloud-drive files passed in the "file_info_list" extra and
 * runs each share action the user picks. Once the service connects, a single file's entry is
 * reloaded from the server, along with its friend-share receivers if any. Requests go out through
 * mFDService or VDiskEngine and come back to handleServiceResult, keyed by request code. Replies
 * write the share_status, linkcommon and sharefriend fields on the entries, and updateStateLabel
 * reads those fields to set the cancel button. On finish the entries are written to VDiskDB and
 * returned to the caller as the result.
 */
package com.sina.weipan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.VDisk.wxapi.WXUtil;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.FansInfo;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.net.exception.VDiskException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PrivateShareActivity extends BaseActivity implements
		VDFetchDataEventHandler, View.OnClickListener {

	public static final String TAG = PrivateShareActivity.class.getSimpleName();
	/**
	 * Request codes for service calls and child activities; service replies are matched in
	 * handleServiceResult, child-activity results in onActivityResult.
	 */
	private static final int REQUEST_SHARE_FRIENDS = 0;
	private static final int REQUEST_SHARE_PUBLIC = 1;
	private static final int REQUEST_VDISK_ENTRY = 2;
	private static final int REQUEST_SHARE_FRIENDS_RECEIVER = 3;
	/**
	 * Link-share kinds, not request codes: getCodeShareLink stores them in the session bundle
	 * under "type", and they come back under REQUEST_SHARE_LINK.
	 */
	private static final int REQUEST_LINK_SHARE_TYPE_COPY = 4;
	private static final int REQUEST_LINK_SHARE_TYPE_OTHER = 2;
	private static final int REQUEST_SHARE_LINK = 1;

	/**
	 * Each reply to these three cancel requests lowers mCancelRequestFinishCount by one, whether
	 * it succeeded or failed.
	 */
	private static final int REQUEST_SHARE_CANCEL_PUBLIC = 11;
	private static final int REQUEST_SHARE_CANCEL_LINKCOMMON = 12;
	private static final int REQUEST_SHARE_CANCEL_FRIENDSHARE = 13;
	private static final int REQUEST_SHARE_FANS = 31;

	/**
	 * REQUEST_GET_SHARE_URL and the batch code share one result path; the batch path then chains
	 * REQUEST_GET_SHORT_URL.
	 */
	private static final int REQUEST_GET_SHARE_URL = 32;
	private static final int REQUEST_GET_SHARE_BATCH_URL = 33;
	private static final int REQUEST_GET_SHORT_URL = 34;

	private static final int REQUEST_WX_SHARE_LINK = 10;
	/**
	 * Cap on mFansList when merging fans picked in FansListActivity, through both onNewIntent and
	 * onActivityResult.
	 */
	private static final int MAX_FANS = 50;

	/**
	 * Entry of the first file; replaced by the server copy on REQUEST_VDISK_ENTRY, and its
	 * sharefriend decides whether mFansList is kept.
	 */
	private VDiskAPI.VDiskEntry mSingleEntry;
	/**
	 * Fans the file is privately shared with, filled from the server's receiver list or from the
	 * fans picker.
	 */
	private ArrayList<FansInfo> mFansList = new ArrayList<FansInfo>();
	/**
	 * Always the first element of mBatchFileList, even in batch mode, so single-file actions and
	 * analytics read this item.
	 */
	private FileListElt mSingleFileInfo;
	/**
	 * Set in init: true when more than one file was passed, false for exactly one.
	 */
	private boolean isBatchShare = false;
	/**
	 * Replaced in init by the intent extra, which may be null; finish checks for null and empty
	 * before using it.
	 */
	private ArrayList<FileListElt> mBatchFileList = new ArrayList<FileListElt>();
	/**
	 * Shared by the initial load, cancel-all, link copying and the code link; showLoading swaps in
	 * a new instance, so listeners set on the old one are lost.
	 */
	private ProgressDialog mPdLoading;
	private ImageFetcher mImageWorker;

	// Views
	private ImageView ivFileIcon;
	private TextView tvFileTitle;
	private ImageView ivWeixinFriends;
	private ImageView ivLink;
	private ImageView ivWeiboFriend;
	private ImageView ivWeixin;
	private ImageView ivOther;
	private ImageView ivWeibo;
	private Button mBtnCancelOther;

	/**
	 * Separate dialog for the WeChat link request; cancelling it only sets mShareLinkCanceled, and
	 * the request itself keeps running.
	 */
	private ProgressDialog mProgressDialog;

	private IWXAPI mWXApi;

	/**
	 * Selected row of the copy-link chooser (0 = public link, 1 = code link); it keeps the last
	 * choice between openings and is restored if the dialog is dismissed with the negative button.
	 */
	private int type = 0;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Views must be bound before init runs, because init writes the title and icon.
		setContentView(R.layout.private_share_file_activity);
		setTitle("分享");

		mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		VDiskApplication.getInstance().addActivity(this);

		ivFileIcon = (ImageView) findViewById(R.id.iv_file_info_icon);
		tvFileTitle = (TextView) findViewById(R.id.tv_file_info_name);
		mBtnCancelOther = (Button) findViewById(R.id.btn_cancel_share);
		mBtnCancelOther.setOnClickListener(this);

		// Thumbnails for the file icon and for fan avatars go through this fetcher with its disk
		// cache.
		this.mImageWorker = new ImageFetcher(this, 80);
		ImageCache imageCache = new ImageCache(this, "vdisk_thumnail");
		this.mImageWorker.setImageCache(imageCache);

		mImageWorker.setLoadingImage(Utils.getResIdFromAttribute(this,
				R.attr.picture_icon));
		mImageWorker.setImageFadeIn(false);

		// Reads the intent, sets isBatchShare and fills the header; on empty input it calls finish
		// and the rest of setup still runs.
		init();

		if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
			mPdLoading = new ProgressDialog(this, R.style.dialog);
		} else {
			mPdLoading = new ProgressDialog(this);
		}
		mPdLoading.setCanceledOnTouchOutside(false);
		// Cancelable, and the cancel listener added in afterServiceConnected finishes the
		// activity, so backing out of the first load closes the screen.
		mPdLoading.setCancelable(true);
		mPdLoading.setIndeterminate(true);

		ivWeibo = (ImageView) findViewById(R.id.iv_share_weibo);
		ivWeixinFriends = (ImageView) findViewById(R.id.iv_share_weixin_friends);
		ivLink = (ImageView) findViewById(R.id.iv_share_link);
		ivWeiboFriend = (ImageView) findViewById(R.id.iv_share_weibo_friend);
		ivWeixin = (ImageView) findViewById(R.id.iv_share_weixin);
		ivOther = (ImageView) findViewById(R.id.iv_share_other);
		findViewById(R.id.iv_share_weibo).setOnClickListener(this);
		findViewById(R.id.iv_share_weixin_friends).setOnClickListener(this);
		findViewById(R.id.iv_share_link).setOnClickListener(this);
		findViewById(R.id.iv_share_weibo_friend).setOnClickListener(this);
		findViewById(R.id.iv_share_weixin).setOnClickListener(this);
		findViewById(R.id.iv_share_other).setOnClickListener(this);
		// Relies on isBatchShare being set by init and on the share views being bound just above.
		updateClickable();
		updateStateLabel();
		return super._onCreate(savedInstanceState);
	}
	
	@Override
	protected void afterServiceConnected() {
		// mFDService can be used only after connection, so the first server request is issued here
		// rather than in _onCreate.
		super.afterServiceConnected();
		mPdLoading.setMessage("加载中...");
		mPdLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PrivateShareActivity.this.finish();
            }
        });
        mPdLoading.show();
        // Batch mode makes no server refresh; the state comes from the entries passed in.
        if (isBatchShare) {
            updateStateLabel();
            mPdLoading.dismiss();
        }
        else {
            // Single mode reloads the entry by path; the dialog stays up until
            // REQUEST_VDISK_ENTRY, and possibly the receiver fetch, completes.
            mFDService.getFile(PrivateShareActivity.this, REQUEST_VDISK_ENTRY,
                    mBatchFileList.get(0).entry.path, null);
        }
	}

	private void init() {
		// Example: three files give isBatchShare true and the title "<first name>\n等文件"; one file
		// gives false and the plain name.
		mBatchFileList = (ArrayList<FileListElt>) getIntent()
				.getSerializableExtra("file_info_list");

		if (mBatchFileList == null || mBatchFileList.isEmpty()) {
			Logger.e(TAG, "mBatchFileList is NULL!");
			Utils.showToastString(this, "初始化出错，请重试", Toast.LENGTH_SHORT);
			finish();
			return;
		}

		mSingleFileInfo = mBatchFileList.get(0);
		mSingleEntry = mSingleFileInfo.entry;

		if (mBatchFileList.size() == 1) {
			isBatchShare = false;
		} else if (mBatchFileList.size() > 1) {
			isBatchShare = true;
		}

		if (isBatchShare) {
			tvFileTitle.setText(new StringBuilder(mBatchFileList.get(0).name)
					.append("\n等文件").toString());
		} else {
			tvFileTitle.setText(mBatchFileList.get(0).name);
		}

		setFileIcon(mBatchFileList.get(0));
	}

	/**
	 * Batch shows a fixed multi-file icon; a directory shows the themed folder icon; otherwise the
	 * MIME icon is set first as a placeholder and replaced by the cached thumbnail when
	 * thumbExists.
	 */
	private void setFileIcon(FileListElt fileInfo) {
		if (isBatchShare) {
			ivFileIcon.setImageBitmap(BitmapUtils.getFileIcon(this,
					R.drawable.icon_batch_files));
		} else {
			if (fileInfo != null && fileInfo.entry.isDir) {
				ivFileIcon.setImageBitmap(BitmapUtils.getFileIcon(
						this,
						Utils.getResIdFromAttribute(this, R.attr.directory_icon)));
			} else {
				Object[] mimeInfo = TypeUtils.getMIMEType(this, fileInfo.name);
				// The second slot of the getMIMEType result is used as a drawable resource id.
				int icon = (Integer) mimeInfo[1];
				ivFileIcon.setImageResource(icon);
                if (fileInfo.entry.thumbExists) {
                    mImageWorker.loadImage(fileInfo.entry.path, ivFileIcon,
                            true);
                }
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Same merge as the REQUEST_SHARE_FANS branch of onActivityResult, for when the fans
		// screen delivers its result as a new intent.
		ArrayList<FansInfo> addList = (ArrayList<FansInfo>) intent
				.getSerializableExtra("addList");
		// Set before updateStateLabel, so a missing "copy_ref" extra clears sharefriend and then
		// empties mFansList.
		mSingleEntry.sharefriend =  intent.getStringExtra("copy_ref");
		updateStateLabel();
		// Example: with 48 fans and four new ones in addList, two are added, then the limit toast
		// shows and the loop stops; duplicates are skipped through FansInfo.equals.
		if (addList != null) {
			for (FansInfo fansInfo : addList) {
				if (!mFansList.contains(fansInfo)) {
					if (mFansList.size() < MAX_FANS) {
						mFansList.add(fansInfo);
					} else {
						Toast.makeText(this, R.string.private_share_file_max_label, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// After confirmation, shows the closing message and sends every cancel request; the dialog
		// closes once the counter reaches zero.
		case R.id.btn_cancel_share:
			DialogUtils.showNormalDialog(this, R.string.network_notify_title,
					getString(R.string.cancel_share_for_all),
					new DialogUtils.OnPositiveClickListenerInterface() {

						@Override
						public void onClick() {
							mPdLoading
									.setMessage(getString(R.string.closing_share_link));
							mPdLoading.show();
							cancelAllShare();
						}
					});
			break;

		case R.id.iv_share_weibo:
			intent = new Intent(this, ShareFileActivity.class);
			// Batch passes the whole list; single passes the file and its directory flag. The
			// result comes back as REQUEST_SHARE_PUBLIC with a "shared" flag.
			if (isBatchShare) {
				intent.putExtra("is_batch_share", true);
				intent.putExtra("file_info_list", mBatchFileList);
			} else {
				UserReport.onEvent(this, "vdisk_edit_one_share_weibo",
						mSingleFileInfo.entry.isDir ? "folder" : "file");
				intent.putExtra("fileInfo", mSingleFileInfo);
				intent.putExtra("isDir", mSingleFileInfo.entry.isDir);
			}
			startActivityForResult(intent, REQUEST_SHARE_PUBLIC);
			break;
		case R.id.iv_share_weixin_friends:
			UserReport.onEvent(this, "vdisk_edit_one_share_team",
					mSingleFileInfo.entry.isDir ? "folder" : "file");
			// true asks sendToWX to target the timeline scene; the WeChat chat button below passes
			// false.
			getPrivateOrPublicShareLink(true);
			break;
		case R.id.iv_share_weixin:
			UserReport.onEvent(this, "vdisk_edit_one_share_weixin",
					mSingleFileInfo.entry.isDir ? "folder" : "file");
			getPrivateOrPublicShareLink(false);
			break;
		case R.id.iv_share_link:
			UserReport.onEvent(this, "vdisk_edit_one_copy_link", mSingleFileInfo.entry.isDir ? "folder" : "file");
			copyPrivateOrPublicShareLink();
			break;
		case R.id.iv_share_weibo_friend:
			UserReport.onEvent(this, "vdisk_edit_one_share_weibo",
					mSingleFileInfo.entry.isDir ? "folder" : "file");
			intent = new Intent(this, FansListActivity.class);
			intent.putExtra("fans", mFansList);
			intent.putExtra("fileInfo", mSingleFileInfo);
			startActivityForResult(intent, REQUEST_SHARE_FANS);
			break;
		case R.id.iv_share_other:
			UserReport.onEvent(this, "vdisk_edit_one_share_other",
					mSingleFileInfo.entry.isDir ? "folder" : "file");
			// Builds a code-protected link and hands it to a system send chooser in
			// handleServiceResult.
			getCodeShareLink(REQUEST_LINK_SHARE_TYPE_OTHER);
			break;
		default:
			break;
		}
	}
	/**
	 * Number of cancel replies still outstanding; it must be set in full before any request is
	 * sent.
	 */
	private int mCancelRequestFinishCount;
	/**
	 * Cancel all share status of this file/folder.
	 * Helper method
	 */
	private void cancelAllShare() {
        mCancelRequestFinishCount = 0;
        for (FileListElt f : mBatchFileList) {
            mCancelRequestFinishCount += countShareStatus(f.entry);
        }
        for (FileListElt f : mBatchFileList) {
			cancelShare(f.entry);
		}
	}

	/**
	 * Checks the same three conditions as cancelShare, so one request is counted for each request
	 * sent; the two must stay in step.
	 */
	private int countShareStatus(VDiskAPI.VDiskEntry entry) {
	    int count = 0;
    	if (!TextUtils.isEmpty(entry.linkcommon)) {
            count++;
        }
    	if ("public".equals(entry.share_status)) {
    		count++;
    	}
    	if (!TextUtils.isEmpty(entry.sharefriend)) {
    		count++;
    	}
    	return count;
    }

	private void cancelShare(VDiskAPI.VDiskEntry entry) {
		// The path travels in the session so each reply can find its entry in mBatchFileList.
		Bundle session = new Bundle();
		session.putString("path", entry.path);
		if (!TextUtils.isEmpty(entry.linkcommon)) {
			mFDService.linkCommonDelete(this, REQUEST_SHARE_CANCEL_LINKCOMMON,
					entry.linkcommon, session);
		}
		if ("public".equals(entry.share_status)) {
			mFDService.cancelPublicShare(this, REQUEST_SHARE_CANCEL_PUBLIC,
					entry.path, session);
		}
		if (!TextUtils.isEmpty(entry.sharefriend)) {
			// The friend share is cancelled by saving an empty receiver string against the
			// sharefriend reference.
			mFDService.friendShareSaveReceiver(this,
					REQUEST_SHARE_CANCEL_FRIENDSHARE, entry.sharefriend, "",
					session);
		}
	}

	/**
	 * 复制公开链接与私密链接到copy板
	 */
	private void copyPrivateOrPublicShareLink() {
		String[] array;
		ArrayList<String> chooseList = new ArrayList<>();
		// Batch mode loads a separate choice array, while the positive handler still maps index 0
		// to the public link and 1 to the code link.
		if (isBatchShare) {
			array = getResources().getStringArray(
					R.array.weipan_copy_link_only_public_array);
		} else {
			array = getResources().getStringArray(R.array.weipan_copy_link_array);
		}
		for (int i = 0; i < array.length; i++)
			chooseList.add(array[i]);
		// Captured so that a negative click restores the choice made before this dialog opened.
		final int preType = type;
		DialogUtils.showCustomChooseListDialog(this, R.string.share_file_copy_link, chooseList, new DialogUtils.OnPositiveClickListenerInterface() {
			@Override
			public void onClick() {
				Logger.d(TAG, "type:" + type);
				switch (type) {
				case 0:
					copyPublicShareLink();
					break;
				case 1:
					getCodeShareLink(REQUEST_LINK_SHARE_TYPE_COPY);
					break;
				default:
					break;
				}
			}
		}, new DialogUtils.OnNegativeClickListenerInterface() {
			@Override
			public void onClick() {
				type = preType;
			}
		}, new DialogUtils.OnItemClickListenerInterface() {
			@Override
			public void onClick(int pos) {
				type = pos;
				Logger.d(TAG, "type:" + type);
			}
		}, type);
	}

	/**
	 * Builds a new dialog each call, so the finish-on-cancel listener from afterServiceConnected
	 * does not carry over.
	 */
	private void showLoading() {
		if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
			mPdLoading = new ProgressDialog(this, R.style.dialog);
		} else {
			mPdLoading = new ProgressDialog(this);
		}
		mPdLoading.setMessage("正在获取链接...");
		mPdLoading.setCancelable(true);
		mPdLoading.setCanceledOnTouchOutside(false);
		mPdLoading.setIndeterminate(true);
		mPdLoading.show();
	}

	/**
	 * Batch asks for one URL covering all files; single asks for the first file's path. Both
	 * replies go to handleShareUrlResult.
	 */
	private void copyPublicShareLink() {
		showLoading();
		if (isBatchShare) {
			mFDService.getBatchShareUrl(this, REQUEST_GET_SHARE_BATCH_URL,
					mBatchFileList, null);
		} else {
			mFDService.getShareUrl(this, REQUEST_GET_SHARE_URL,
					mSingleFileInfo.entry.path, null);
		}
	}

	/**
	 * The type parameter hides the field of the same name; it is the link kind carried in the
	 * session and read back in the REQUEST_SHARE_LINK branch.
	 */
	private void getCodeShareLink(int type) {
		mPdLoading.setMessage("正在获取链接...");
		// Clears the finish-on-cancel listener so that backing out of this request leaves the
		// screen open.
		mPdLoading.setOnCancelListener(null);
		mPdLoading.show();
		Bundle session = new Bundle();
		session.putInt("type", type);
		session.putString("filename", mSingleFileInfo.name);
		VDiskEngine.getInstance(this).shareLink(this, REQUEST_SHARE_LINK,
				mSingleFileInfo.entry.path, session);
	}

	/**
	 * Joins fan ids with commas and removes the trailing comma: ids 7, 8, 9 give "7,8,9"; an empty
	 * list gives "".
	 */
	private String makeUids(ArrayList<FansInfo> list) {
		if (!list.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			for (FansInfo fansInfo : list) {
				sb.append(fansInfo.id + ",");
			}
			String rlt =  sb.toString();
			return rlt.substring(0, rlt.length() - 1);
		}
		return "";
	}

	@Override
	public void handleServiceResult(int requestCode, int errCode, Object data,
			Bundle session) {
		switch (requestCode) {
		case REQUEST_SHARE_LINK: {
			if (errCode == 0) {
				int type = session.getInt("type");
				String filename = session.getString("filename");

				VDiskAPI.LinkEntry linkEntry = (VDiskAPI.LinkEntry) data;
				String url = linkEntry.url, password = linkEntry.password;
				// Storing copy_ref in linkcommon marks the entry as link-shared, so
				// updateStateLabel can enable the cancel button and cancelShare can revoke it.
				mSingleEntry.linkcommon = linkEntry.copy_ref;

				if (type == REQUEST_LINK_SHARE_TYPE_OTHER) {
					String content = String.format(getString(R.string.private_share_file_email_content), 
							filename, url, password);
					// Sending with no matching app throws; the catch turns that into a toast
					// instead of a crash.
					try {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.private_share_email_title), filename));
						intent.putExtra(Intent.EXTRA_TEXT, content);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setType("text/*");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Utils.showToast(PrivateShareActivity.this, R.string.share_app_not_found, Toast.LENGTH_SHORT);
					}
				} else if (type == REQUEST_LINK_SHARE_TYPE_COPY) {
					// Clipboard text holds the file name, link URL and extraction code in one
					// line.
					String mshareLink = new StringBuilder(
							"文件名：").append(filename).append(" 文件链接：")
							.append(url).append(" 提取码：").append(password).toString();
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(mshareLink);
					Utils.showToastString(this, "复制私密链接成功", Toast.LENGTH_SHORT);
				}
			} else {
				VDiskException.toastErrMessage(this, errCode);
			}
			// Dismiss is wrapped because the dialog may no longer be attached when the reply
			// arrives.
			if (mPdLoading != null) {
				try {
					mPdLoading.dismiss();
				} catch (Exception e) {
				}
			}
			updateStateLabel();
		}
			break;

		case REQUEST_VDISK_ENTRY:
			if (errCode == 0) {

				VDiskAPI.VDiskEntry entry = (VDiskAPI.VDiskEntry) data;
				// mSingleFileInfo is the same object as the list's first element, so the batch
				// list also sees the refreshed entry.
				mSingleFileInfo.entry = entry;
				mSingleEntry = mSingleFileInfo.entry;
				Logger.d(TAG,
						"share_status: " + entry.share_status
								+ ", linkcommon: " + entry.linkcommon
								+ ", sharefriend: " + entry.sharefriend);

				// With friend receivers, the dialog stays open until
				// REQUEST_SHARE_FRIENDS_RECEIVER arrives; without them it closes here.
				if (!TextUtils.isEmpty(entry.sharefriend)) {
					mFDService.friendShareListReceiver(this,
							REQUEST_SHARE_FRIENDS_RECEIVER, entry.sharefriend,
							null);
				} else {
					mPdLoading.dismiss();
				}
				updateStateLabel();
			} else {
				VDiskException.toastErrMessage(this, errCode);
				// A failed reload closes the screen, since later actions depend on the server
				// entry.
				finish();
			}
			break;
		case REQUEST_SHARE_FRIENDS_RECEIVER:
			if (errCode == 0) {
				ArrayList<VDiskAPI.WeiBoUserEntry> users = (ArrayList<VDiskAPI.WeiBoUserEntry>) data;
				// Replaces the fan list with the server's receivers, copying the avatar URL, id
				// and screen name of each.
				mFansList.clear();
				List<FansInfo> fansInfo = new ArrayList<FansInfo>();
				for (VDiskAPI.WeiBoUserEntry user : users) {
					FansInfo fans = new FansInfo();
					fans.profile_image_url = user.profile_image_url;
					fans.id = user.id;
					fans.screen_name = user.screen_name;
					fansInfo.add(fans);
				}
				mFansList.addAll(fansInfo);
			} else {
				VDiskException.toastErrMessage(this, errCode);
				finish();
			}
			try {
				mPdLoading.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case REQUEST_SHARE_CANCEL_PUBLIC:
			if (errCode == 0) {
				// On success, the field is cleared on the entry the request was for. On error, the
				// count still drops so the dialog can close.
				for (FileListElt f : mBatchFileList) {
					if (session != null && TextUtils.equals(f.entry.path, session.getString("path"))) {
						f.entry.share_status = null;
					}
				}
			} else {
				VDiskException.toastErrMessage(this, errCode);
			}
			// set share status and refresh UI
			mCancelRequestFinishCount--;
			// Uses <= 0 so the dialog still closes if more replies arrive than were counted.
			if (mCancelRequestFinishCount <= 0) {
				try {
					mPdLoading.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			updateStateLabel();
			break;
		case REQUEST_SHARE_CANCEL_LINKCOMMON:
			if (errCode == 0) {
				for (FileListElt f : mBatchFileList) {
					if (session != null && TextUtils.equals(f.entry.path, session.getString("path"))) {
						f.entry.linkcommon = null;
					}
				}
			} else {
				VDiskException.toastErrMessage(this, errCode);
			}
			mCancelRequestFinishCount--;
			if (mCancelRequestFinishCount <= 0) {
				try {
					mPdLoading.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			updateStateLabel();
			break;
		case REQUEST_SHARE_CANCEL_FRIENDSHARE:
			if (errCode == 0) {
				for (FileListElt f : mBatchFileList) {
					if (session != null && TextUtils.equals(f.entry.path, session.getString("path"))) {
						f.entry.sharefriend = null;
					}
				}
			} else {
				VDiskException.toastErrMessage(this, errCode);
			}
			mCancelRequestFinishCount--;
			if (mCancelRequestFinishCount <= 0) {
				try {
					mPdLoading.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			updateStateLabel();
			break;
		// On success handleShareUrlResult takes over, and each of its paths ends by dismissing the
		// dialog, directly or after the short URL.
		case REQUEST_GET_SHARE_URL:
		case REQUEST_GET_SHARE_BATCH_URL:
			if (errCode == 0) {
                handleShareUrlResult(data);
			} else {
				VDiskException.toastErrMessage(this, errCode);
				mPdLoading.dismiss();
			}
			updateStateLabel();
			break;
		case REQUEST_GET_SHORT_URL:
			if (errCode == 0) {
				String short_url = (String) data;
				// An empty short URL counts as failure even with errCode 0.
				if (!TextUtils.isEmpty(short_url)) {
					copy(short_url);
				} else {
					Utils.showToastString(this, "复制分享链接获取失败",
							Toast.LENGTH_SHORT);
					mPdLoading.dismiss();
				}
			} else {
				VDiskException.toastErrMessage(this, errCode);
				mPdLoading.dismiss();
			}
			break;

		case REQUEST_WX_SHARE_LINK: {
			// Dismissed first so the dialog closes on every outcome, including a cancelled
			// request.
			dismissProgressDialog();
			if (errCode == 0) {
				VDiskAPI.LinkEntry linkEntry = (VDiskAPI.LinkEntry) data;
				String copy_ref = linkEntry.url;
				String access_code = linkEntry.password;
				// Recorded even if the user cancelled, so the link state stays accurate; the early
				// return below then skips updateStateLabel.
				mSingleEntry.linkcommon = linkEntry.copy_ref;

				if (mShareLinkCanceled) {
					return;
				}
				Logger.d("DEBUG", "copy_ref" + copy_ref + ";access_code:"
						+ access_code);
				// Example: url "U" and password "P" give "U?access_code=P", the page sent to
				// WeChat.
				String wx_share_link = new StringBuilder(copy_ref).append(
						"?access_code=").append(access_code).toString();
				Logger.d("DEBUG", wx_share_link);
				boolean sendToWXSceneTimeline = session
						.getBoolean("wx_scene_key");
				Logger.d("DEBUG", "sendToWXSceneTimeline:"
						+ sendToWXSceneTimeline);
				if (sendToWXSceneTimeline) {
					sendToWX(true, wx_share_link);
				} else {
					sendToWX(false, wx_share_link);
				}

			} else {
				VDiskException.toastErrMessage(this, errCode);
			}
			updateStateLabel();
		}
			break;
		default:
			break;
		}
	}

    /**
     * A non-empty value containing "http" is taken as a URL; any other non-empty value is shown as
     * a message. Empty input shows the failure toast.
     */
    private void handleShareUrlResult(Object data) {
        String mShareUrl = (String) data;
        Logger.d(TAG, "linkcommon: " + mShareUrl);

        if (TextUtils.isEmpty(mShareUrl)) {
        	Utils.showToastString(this, "复制分享链接获取失败",
        			Toast.LENGTH_SHORT);
        	mPdLoading.dismiss();
        } else {
        	if (mShareUrl.contains("http")) {
        		// Every entry, and mSingleEntry, is marked public before copying, so the cancel
        		// button reflects the new public share.
        		for (FileListElt f : mBatchFileList) {
        			f.entry.share_status = "public";
        		}
        		mSingleEntry.share_status = "public";
        		// Batch links are shortened through REQUEST_GET_SHORT_URL before copying; a single
        		// link is copied as it is.
        		if (isBatchShare) {
        			mFDService.getShortUrl(this, REQUEST_GET_SHORT_URL,
        					mShareUrl, null);
        		} else {
        			copy(mShareUrl);
        		}
        	} else {
        		Utils.showToastString(this, mShareUrl,
        				Toast.LENGTH_SHORT);
        		mPdLoading.dismiss();
        	}
        }
    }

	/**
	 * Also dismisses mPdLoading, ending both the public-link and short-URL flows.
	 */
	private void copy(String text) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text);
		Utils.showToastString(this, "复制公开链接成功", Toast.LENGTH_SHORT);
		mPdLoading.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(TAG, "onActivityResult() data: " + data);
		Logger.d(TAG, "onActivityResult_requestCode:" + requestCode + "_resultCode:" + resultCode);
		switch (requestCode) {
		case REQUEST_SHARE_FANS:
			if (resultCode == RESULT_OK) {
				// Null data or a missing entry returns early and skips the super call.
				if (mSingleEntry != null && data != null) {
					try {
						ArrayList<FansInfo> addList = (ArrayList<FansInfo>) data
								.getSerializableExtra("addList");
	                    // A missing "copy_ref" extra clears sharefriend, and updateStateLabel then
	                    // empties mFansList before the merge.
	                    mSingleEntry.sharefriend =  data.getStringExtra("copy_ref");
						updateStateLabel();
						if (addList != null) {
							for (FansInfo fansInfo : addList) {
								if (!mFansList.contains(fansInfo)) {
									if (mFansList.size() < MAX_FANS) {
										mFansList.add(fansInfo);
									} else {
										Toast.makeText(this, R.string.private_share_file_max_label, Toast.LENGTH_SHORT).show();
										break;
									}
								}
							}
					    } 
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					return;
				}
			}
			break;
		case REQUEST_SHARE_PUBLIC:
			if (resultCode == RESULT_OK) {
				if (mSingleEntry != null && data != null) {
					// Only an explicit "shared" extra marks the entries public; otherwise their
					// state stays as it was.
					boolean shared = data.getBooleanExtra("shared", false);
					if (shared) {
						for (FileListElt f : mBatchFileList) {
							f.entry.share_status = "public";
						}
					}
				} else {
					return;
				}
				updateStateLabel();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Only batch mode changes these views; single mode keeps the enabled state and images from the
     * layout.
     */
    private void updateClickable() {
        ivWeixinFriends.setEnabled(!isBatchShare);
        ivWeiboFriend.setEnabled(!isBatchShare);
        ivWeixin.setEnabled(!isBatchShare);
        ivOther.setEnabled(!isBatchShare);
        if (isBatchShare) {
            ivWeixinFriends.setImageResource(R.drawable.btn_hotfile_share_weixin_friends_disable);
            ivWeiboFriend.setImageResource(R.drawable.share_weibo_friend_disable);
            ivWeixin.setImageResource(R.drawable.btn_hotfile_share_weixin_disable);
            ivOther.setImageResource(R.drawable.share_other_icon_disable);
        }
    }

	private void updateStateLabel() {
		// The AND across files means the button is enabled only when every file has at least one
		// active share. Example: two files, one public and one unshared, give false and a disabled
		// "文件尚未被分享" button.
		boolean isShared = true;
		for (FileListElt f : mBatchFileList) {
			isShared &= checkShareStatus(f.entry);
		}

		if (isShared) {
			mBtnCancelOther.setText("取消所有分享");
			mBtnCancelOther.setTextColor(Utils.getResDataFromAttribute(this,
					R.attr.cancle_share_btn_color));
			mBtnCancelOther.setBackgroundResource(Utils.getResIdFromAttribute(
					this, R.attr.btn_blue));
			mBtnCancelOther.setEnabled(true);
		} else {
			mBtnCancelOther.setText("文件尚未被分享");
			mBtnCancelOther.setTextColor(Utils.getResDataFromAttribute(this,
					R.attr.cancle_share_btn_color));
			mBtnCancelOther.setBackgroundResource(Utils.getResIdFromAttribute(
					this, R.attr.btn_hotfile_disabled));
			mBtnCancelOther.setEnabled(false);
		}

		// Without a friend-share reference there are no receivers, so the fan list is emptied to
		// match.
		if (mSingleEntry != null) {
			if (TextUtils.isEmpty(mSingleEntry.sharefriend)) {
				mFansList.clear();
			}
		}
	}

	/**
	 * Check com.sina.vdisk share status.
	 * 
	 * @param entry
	 * @return true if any of the 3 share type are activated
	 */
	private boolean checkShareStatus(VDiskAPI.VDiskEntry entry) {
		// A null entry counts as not shared.
		return (entry != null)
				&& ("public".equals(entry.share_status)
						|| !TextUtils.isEmpty(entry.linkcommon) || !TextUtils
							.isEmpty(entry.sharefriend));
	}

	/**
	 * 返回前处理分享信息
	 */
	private void leavePage() {
		// Both the Up button and Back come here, so leaving always goes through finish and its
		// saving of state.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			leavePage();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leavePage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each entry is written to VDiskDB, and the list is returned with RESULT_OK so the caller can
	 * refresh. A failed write is only logged and the loop continues; an empty or null list sets no
	 * result.
	 */
	@Override
	public void finish() {
		Logger.d(TAG, "finish");
		if (mBatchFileList != null && !mBatchFileList.isEmpty()) {
			Intent intent = new Intent();
			intent.putExtra("file_info_list", mBatchFileList);
			for (FileListElt f : mBatchFileList) {
				try {
					boolean success = VDiskDB.getInstance(this)
							.updateVdiskEntry(f.entry.path, f.entry);
					Logger.d(TAG, "Share updateVdiskEntry Success: " + success);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	private void getPrivateOrPublicShareLink(boolean sendToWXSceneTimeline) {
		// Without a network only a toast is shown and no request or dialog is made.
		if (NetworkUtil.isNetworkAvailable(this)) {
			dismissProgressDialog();
			// Reset for each request so that an earlier cancel does not suppress this reply.
			mShareLinkCanceled = false;

			if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
				mProgressDialog = new ProgressDialog(this, R.style.dialog);
			} else {
				mProgressDialog = new ProgressDialog(this);
			}
			mProgressDialog.setMessage(getString(R.string.share_file_link_loading));
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// The reply is still received; the flag makes the
							// REQUEST_WX_SHARE_LINK branch return before sending to WeChat.
							mShareLinkCanceled = true;
						}
					});

			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Bundle session = new Bundle();
			// The scene choice rides in the session and is read back as "wx_scene_key".
			session.putBoolean("wx_scene_key", sendToWXSceneTimeline);
			VDiskEngine.getInstance(this).shareLink(this, REQUEST_WX_SHARE_LINK,
					mSingleFileInfo.entry.path, session);

		} else {
			Utils.showToast(PrivateShareActivity.this,
					R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
		}
	}

	private void sendToWX(boolean sendToWXSceneTimeline, String wxShareLink) {
		Bitmap thumbBmp;
		// Files use a per-name share drawable as the thumbnail and folders use the themed folder
		// picture; for images this bitmap is replaced below.
		if (!mSingleFileInfo.entry.isDir) {
			thumbBmp = BitmapFactory.decodeResource(getResources(),
					WXUtil.getShareDrawable(mSingleFileInfo.name));// 缩略图
		} else {
			thumbBmp = BitmapFactory.decodeResource(getResources(), Utils
					.getResIdFromAttribute(this, R.attr.folder_picture));// 文件夹缩略图
		}
		boolean isImage = TypeUtils.isImage(mSingleFileInfo.name);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 初始化一个WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wxShareLink;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mSingleFileInfo.name;

		if (!mSingleFileInfo.entry.isDir) {
			// A file's size text is the description; a folder gets only tab characters.
			msg.description = mSingleFileInfo.entry.size;
		} else {
			msg.description = "\t\t";
		}

		if (!isImage) {
			msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
		} else {
			// Image files use whatever bitmap ivFileIcon currently shows, either the loaded
			// thumbnail or the MIME placeholder.
			BitmapDrawable drawable = (BitmapDrawable) ivFileIcon.getDrawable();
			Bitmap bmp = drawable.getBitmap();
			msg.setThumbImage(bmp);
		}

		req.transaction = buildTransaction("webpage");
		req.message = msg;
		int apiSupportVersion = mWXApi.getWXAppSupportAPI();
		Logger.d(TAG, "apiVersion:" + apiSupportVersion);
		// Timeline is chosen only when the installed WeChat reports an API level at or above this
		// threshold and the caller asked for it; otherwise the request keeps the SDK's default
		// scene.
		if (apiSupportVersion >= 553779201 && sendToWXSceneTimeline) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
		}
		try { // 调用api接口发送数据到微信
			boolean sent = mWXApi.sendReq(req);
			// false from sendReq gives a "not supported" toast; a thrown exception is only logged.
			if (!sent)
				Toast.makeText(this,
						getString(R.string.wx_errcode_not_support),
						Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("DEBUG", "test wx app is install or not");
		}

	}

	/**
	 * Prefix plus the current millisecond count, giving each request its own id; a null prefix
	 * gives the number alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void dismissProgressDialog() {
		// Checks isShowing and catches errors so repeated calls and calls after detach do not
		// throw.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean mShareLinkCanceled;

	/**
	 * Grid adapter with one extra slot after the fans: for three fans getCount is 4 and position 3
	 * yields null, drawn as the add icon.
	 */
	private class AddedFansAdapter extends BaseAdapter {
		ViewHolder holder;
		private LayoutInflater inflater;
		private List<FansInfo> list;

		public AddedFansAdapter(Context context, ArrayList<FansInfo> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size() + 1;
		}

		@Override
		public FansInfo getItem(int position) {
			return position == getCount() - 1 ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and tags a holder only for new rows; recycled rows reuse the holder stored
			// in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.added_fans_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();

			final FansInfo info = getItem(position);
			final ImageView ivAvatar = holder.ivAvatar;
			if (info == null) {
				ivAvatar.setImageResource(R.drawable.icon_grid_add);
			} else {
				// A known avatar URL loads through the image fetcher; otherwise a background
				// lookup by fan id fetches it.
				if (!TextUtils.isEmpty(info.profile_image_url)) {
					mImageWorker.loadImage(info.profile_image_url, ivAvatar,
							R.drawable.icon_vdisk, true);
				} else {
					// 加载图像信息
					ivAvatar.setImageResource(R.drawable.icon_vdisk);
					new VdiskAsyncTask<Void, Void, String>() {
						@Override
						protected void onPostExecute(String result) {
							Logger.d(TAG, "result: " + result);
							if (!TextUtils.isEmpty(result)) {
								// Caches the fetched URL on the FansInfo so later binds load it
								// directly without another lookup.
								info.profile_image_url = result;
								mImageWorker.loadImage(
										info.profile_image_url, ivAvatar,
										R.drawable.icon_vdisk, true);
							}
						}

						@Override
						protected String doInBackground(Void... params) {
							// A failed lookup returns null, which onPostExecute ignores, leaving
							// the default icon.
							String profile_image_url = null;
							try {
								VDiskAPI.WeiBoUserEntry weiBoUserEntry = VDiskEngine.getInstance(PrivateShareActivity.this).mApi.getWeiBoUsersShow(info.id);
								profile_image_url = weiBoUserEntry.profile_image_url;
							} catch (VDiskException e) {
								e.printStackTrace();
							}
							return profile_image_url;
						}
					}.execute();
				}
			}
			return convertView;
		}

		final class ViewHolder {
			public ImageView ivAvatar;
		}
	}

}
