/*
 * Shows the upload menu inside a tab host and routes each choice. Photos and videos go to gallery
 * pickers, documents and music to file-state lists, other files to a file explorer, and quick
 * capture to a camera dialog. A camera capture takes two hops through the parent activity: a
 * successful capture result leads onTabActivityResult to ask VDiskDirActivity for a target folder,
 * and that second result starts the upload through UploadManager. The list of already uploaded
 * files is loaded into UploadObjectInfo by initUploadedList. This happens from
 * afterServiceConnected and again whenever an upload finishes or a waiting upload is deleted.
 */
package com.sina.weipan.activity.upload;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.domain.MediaObjectInfo;
import com.sina.weipan.domain.UploadObjectInfo;
import com.sina.weipan.gallery.GalleryExploerActivity;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadCategoryActivity extends BaseActivity implements
		VDFetchDataEventHandler, View.OnClickListener,
		UploadTabActivity.OnTabActivityResultListener {
	private static final String TAG = UploadCategoryActivity.class
			.getSimpleName();

	private LinearLayout llCameraQuick;
	private LinearLayout llPicture;
	private LinearLayout llVideo;
	private LinearLayout llDocument;
	private LinearLayout llMusic;
	private LinearLayout llOther;

	/**
	 * Serves both as the request code for getUploadedList and as the success error code checked in
	 * handleServiceResult.
	 */
	private static final int REQUEST_ERROR_CODE_SUCC = 0;

	/**
	 * Set only in onDestroy, from the stored checked preference.
	 */
	private boolean isChecked;

	/**
	 * Request codes for the camera flow; each capture code is followed by its _DIR code when the
	 * target folder is picked.
	 */
	public static final int PHOTO_CAMERA = 10;
	public static final int PHOTO_CAMERA_DIR = 11;
	public static final int VIDEO_CAMERA = 20;
	public static final int VIDEO_CAMERA_DIR = 21;

	File mMediaTempFile;

	/**
	 * Reloads the uploaded list after each finished upload so UploadObjectInfo stays current.
	 */
	private BroadcastReceiver mUploadCompleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			initUploadedList();
		}
	};

	private BroadcastReceiver mUploadDeleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constants.UPLOAD_WAITING_DELETE)) {
				Logger.e(TAG, TAG + ":" + action);
				initUploadedList();
			}
		}
	};

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_task_activity);

		VDiskApplication.getInstance().addActivity(this);

		// Both receivers registered here are unregistered in onDestroy; the pairing must stay
		// balanced, or unregisterReceiver throws for a receiver that was never registered.
		IntentFilter filter = new IntentFilter(Constants.UPLOAD_FINISH);
		registerReceiver(mUploadCompleteReceiver, filter);

		IntentFilter uploadDeletefilter = new IntentFilter(
				Constants.UPLOAD_WAITING_DELETE);
		registerReceiver(mUploadDeleteReceiver, uploadDeletefilter);

		initViews();

		return super._onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {

		super.onResume();
		Logger.d(TAG, "onResume");
		// Records this activity in UploadTabActivity's static currentChild each time it comes to
		// the front.
		UploadTabActivity.currentChild = this;
	}

	public void initViews() {
		llCameraQuick = (LinearLayout) findViewById(R.id.ll_upload_camera_quickly);
		llCameraQuick.setOnClickListener(this);

		llPicture = (LinearLayout) findViewById(R.id.ll_upload_camera_pic);
		llPicture.setOnClickListener(this);

		llVideo = (LinearLayout) findViewById(R.id.ll_upload_camera_video);
		llVideo.setOnClickListener(this);

		llDocument = (LinearLayout) findViewById(R.id.ll_upload_local_document);
		llDocument.setOnClickListener(this);

		llMusic = (LinearLayout) findViewById(R.id.ll_upload_local_music);
		llMusic.setOnClickListener(this);

		llOther = (LinearLayout) findViewById(R.id.ll_upload_local_file);
		llOther.setOnClickListener(this);
	}

	@Override
	protected void afterServiceConnected() {
		// Loads the uploaded list here; the two receivers refresh it afterwards.
		initUploadedList();
	}

	private void initUploadedList() {
		// The result is delivered to handleServiceResult, which this activity implements, under
		// request code REQUEST_ERROR_CODE_SUCC.
		mFDService.getUploadedList(this, REQUEST_ERROR_CODE_SUCC, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through MainActivity.exit instead of finishing only this tab.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			MainActivity.exit(this, false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mUploadCompleteReceiver);
		unregisterReceiver(mUploadDeleteReceiver);
		// If the stored checked flag is true, destroying this screen clears all the app's
		// notifications and kills the process, so super.onDestroy is not reached in that case.
		SharedPreferences sp = getSharedPreferences(
				Constants.DOWNLOAD_CLICK_PREFS, MODE_PRIVATE);
		isChecked = sp.getBoolean("checked", false);
		if (isChecked == true) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			Process.killProcess(Process.myPid());
		}
		super.onDestroy();
	}

	public void showCameraDialog() {
		final List<String> items = new ArrayList<String>();

		items.add(getString(R.string.take_photos_label));
		items.add(getString(R.string.take_videos_label));

		// The dialog and both camera intents use getParent(), the hosting tab activity, so capture
		// results come back to the parent rather than to this child.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(R.string.upload_title);
		builder.setItems(items.toArray(new CharSequence[] {}),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							MobclickAgent.onEvent(UploadCategoryActivity.this,
									"camera", "image");

							// The file name is the capture time to the second, in the pattern
							// yyyy-MM-dd-HH-mm-ss, placed in the app's image folder.
							Date date = new Date();
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd-HH-mm-ss");
							String newPicFile = df.format(date) + ".jpg";
							// The target file is stored in MediaObjectInfo and also passed to the
							// camera as EXTRA_OUTPUT.
							MediaObjectInfo.setMediaFile(new File(Utils
									.getVDiskImgFile(UploadCategoryActivity.this),
									newPicFile));

							Intent i = new Intent(
									android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(MediaObjectInfo.getMediaFile()));
							getParent().startActivityForResult(i, PHOTO_CAMERA);
							break;
						case 1:
							MobclickAgent.onEvent(UploadCategoryActivity.this,
									"camera", "video");

							Intent intent = new Intent(
									android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
							// Quality 1 requests high-quality video; no output file is given, so
							// the camera chooses where to save.
							intent.putExtra(
									android.provider.MediaStore.EXTRA_VIDEO_QUALITY,
									1);
							getParent().startActivityForResult(intent,
									VIDEO_CAMERA);
							break;
						}
					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each branch reports the choice through UserReport and MobclickAgent before opening its
		// screen.
		switch (v.getId()) {
		case R.id.ll_upload_camera_quickly:
			UserReport.onEvent(UploadCategoryActivity.this, "upload_camera");
			MobclickAgent.onEvent(UploadCategoryActivity.this,
					"camera_upload_quickly");
			showCameraDialog();
			break;
		case R.id.ll_upload_camera_pic:
			UserReport.onEvent(UploadCategoryActivity.this, "upload_photo");
			MobclickAgent.onEvent(UploadCategoryActivity.this,
					"upload_picture");
			intent = new Intent(UploadCategoryActivity.this,
					GalleryExploerActivity.class);
			// mType tells the picture entry (0) from the video entry (1), which open the same
			// gallery activity.
			intent.putExtra("mType", 0);
			startActivity(intent);
			break;
		case R.id.ll_upload_camera_video:
			UserReport.onEvent(UploadCategoryActivity.this, "upload_video");
			MobclickAgent.onEvent(UploadCategoryActivity.this, "upload_video");
			intent = new Intent(UploadCategoryActivity.this,
					GalleryExploerActivity.class);
			intent.putExtra("mType", 1);
			startActivity(intent);
			break;
		case R.id.ll_upload_local_document:
			UserReport.onEvent(UploadCategoryActivity.this, "upload_document");
			MobclickAgent.onEvent(UploadCategoryActivity.this,
					"upload_document");
			intent = new Intent(UploadCategoryActivity.this,
					UploadFileStateTabActivity.class);
			// type 3 for documents and 4 for music tell apart two entries that open the same
			// activity.
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.ll_upload_local_music:
			UserReport.onEvent(UploadCategoryActivity.this, "upload_music");
			MobclickAgent.onEvent(UploadCategoryActivity.this, "upload_music");
			intent = new Intent(UploadCategoryActivity.this,
					UploadFileStateTabActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		case R.id.ll_upload_local_file:
			UserReport.onEvent(UploadCategoryActivity.this, "upload_others");
			MobclickAgent.onEvent(UploadCategoryActivity.this, "upload_others");
			intent = new Intent(UploadCategoryActivity.this,
					UploadFileExploerActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleServiceResult(int requestCode, int errCode, Object data,
			Bundle session) {
		switch (requestCode) {
		case REQUEST_ERROR_CODE_SUCC:
			// Each row's filepath and filename are added to the uploaded map; a missing column
			// throws IllegalArgumentException, which ends the loop but keeps any rows already
			// added, and finally closes the cursor either way.
			if (errCode == REQUEST_ERROR_CODE_SUCC) {
				Cursor mCursor = (Cursor) data;
				try {
					// On an empty cursor, isAfterLast is already true, so the loop body never
					// runs.
					mCursor.moveToFirst();
					while (!mCursor.isAfterLast()) {
						String filePath = mCursor.getString(mCursor
								.getColumnIndexOrThrow("filepath"));
						String fileName = mCursor.getString(mCursor
								.getColumnIndexOrThrow("filename"));

						UploadObjectInfo.setUploadedMap(filePath, fileName);

						mCursor.moveToNext();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} finally {
					if (mCursor != null) {
						mCursor.close();
					}
				}
				Logger.e(TAG, TAG + ":"
						+ UploadObjectInfo.getUploadedMap().size());
			}
			break;
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results, such as a cancelled capture or folder pick, are ignored.
		if (resultCode == RESULT_OK) {

			Logger.e(TAG, TAG);

			switch (requestCode) {
			// Asks for a destination folder under PHOTO_CAMERA_DIR so the folder choice can be
			// told apart from the capture itself.
			case PHOTO_CAMERA:
				getParent().startActivityForResult(
						new Intent(this, VDiskDirActivity.class),
						PHOTO_CAMERA_DIR);
				break;

			case PHOTO_CAMERA_DIR: {
				UserReport.onEvent(UploadCategoryActivity.this,
						"upload_confirm", "camera_photo");
				// The chosen folder becomes the app's current path and the upload target; photo
				// uploads also pass the longer screen side, for example 1280 on a 720x1280
				// display.
				String cameraPath = data.getExtras().getString("path");
				VDiskApplication.getInstance().setCurrentPath(cameraPath);
				UploadManager.getInstance(this).cameraUpload(11,
						getDisplaySimpleSize(), cameraPath);
			}
				break;

			case VIDEO_CAMERA:
				getParent().startActivityForResult(
						new Intent(this, VDiskDirActivity.class),
						VIDEO_CAMERA_DIR);
				break;

			case VIDEO_CAMERA_DIR: {
				UserReport.onEvent(UploadCategoryActivity.this,
						"upload_confirm", "camera_video");
				String videoPath = data.getExtras().getString("path");
				VDiskApplication.getInstance().setCurrentPath(videoPath);
				// Video uploads pass -1 where photo uploads pass the screen size.
				UploadManager.getInstance(this).cameraUpload(12, -1, videoPath);
			}
			default:
				break;
			}

		}

	}

	/**
	 * Returns the larger of the display's pixel height and width, so the value is the same in
	 * portrait and landscape: a display 720 wide and 1280 high gives 1280.
	 */
	private int getDisplaySimpleSize() {
		int size;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		size = (height > width) ? height : width;

		return size;
	}

}
