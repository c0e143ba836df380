/*
 * Shows a grid of finished image or video uploads found under the "mDirPath" extra directory, and
 * loads thumbnails only for the visible range once scrolling stops. GalleryFinishLoadTask fills
 * the adapter. onScroll records the visible index range, and onScrollStateChanged starts an
 * ImageFinishLoadTask or VideoFinishLoadTask for it, depending on VDiskApplication's mType (0 or
 * 1). Tapping an item remembers its position and offers "open" or "upload again". The latter opens
 * VDiskDirActivity, and onActivityResult uploads the remembered item to the returned path.
 */
package com.sina.weipan.activity.upload;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.gallery.select.FileItem;
import com.sina.weipan.gallery.select.GalleryFinishLoadTask;
import com.sina.weipan.gallery.select.ImageFinishLoadTask;
import com.sina.weipan.gallery.select.VideoFinishLoadTask;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.TypeUtils;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadGalleryListFinishActivity extends BaseActivity {
	private final String TAG = UploadGalleryListFinishActivity.class.getSimpleName();

	private UploadGalleryListFinishAdapter adapter;
	private GridView mGridView;
	private GalleryFinishLoadTask task;
	private ImageFinishLoadTask mImageLoadTask;

	/**
	 * Visible range from onScroll: start inclusive, end exclusive and clamped to the item count.
	 * It is handed to each thumbnail task.
	 */
	int _start_index;
	int _end_index;
	private VideoFinishLoadTask mVideoLoadTask;
	boolean mSelected;
	ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_finish_list);
		VDiskApplication.getInstance().addActivity(this);
		adapter = new UploadGalleryListFinishAdapter(this);
		mGridView = (GridView) findViewById(R.id.mGridView);
		mGridView.setAdapter(adapter);

		String dirPath = getIntent().getExtras().getString("mDirPath");

		// A missing or blank path loads nothing, leaving the grid empty.
		if (dirPath != null && !dirPath.trim().equals("")) {

			// Sets a static field on FileItem, so the root path is shared with any other code
			// reading FileItem.ROOT_PATH.
			FileItem.ROOT_PATH = dirPath;
			Logger.e("mDirPath", FileItem.ROOT_PATH);
			listFile(FileItem.ROOT_PATH);
		}

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停止时，加载 缩略图

				if (scrollState == SCROLL_STATE_IDLE) {
					if (VDiskApplication.getInstance().mType == 0) {

						// A still-running task is cancelled before a new one starts, so only the
						// latest visible range is loaded.
						if (mImageLoadTask != null
								&& mImageLoadTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
							mImageLoadTask.cancel(true);
						}
						mImageLoadTask = new ImageFinishLoadTask(
								UploadGalleryListFinishActivity.this, adapter,
								_start_index, _end_index);
						mImageLoadTask.execute();
					} else if (VDiskApplication.getInstance().mType == 1) {
						if (mVideoLoadTask != null
								&& mVideoLoadTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
							mVideoLoadTask.cancel(true);
						}
						mVideoLoadTask = new VideoFinishLoadTask(
								UploadGalleryListFinishActivity.this, adapter,
								_start_index, _end_index);
						mVideoLoadTask.execute();

					}

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, firstVisibleItem 10 and visibleItemCount 12 with totalItemCount 20
				// give 10 to 22, clamped to 20.
				_start_index = firstVisibleItem;
				_end_index = firstVisibleItem + visibleItemCount;

				if (_end_index >= totalItemCount) {
					_end_index = totalItemCount;

				}

			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				showItemMenu(position);

				currentPositon = position;

			}

		});

	}

	/**
	 * Loads the files under the given path, if external storage is mounted.
	 */
	private void listFile(String path) {
		Logger.i(TAG, "listFile()");
		Logger.d(TAG, "path:" + path);
		// The load task runs only while external storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			task = new GalleryFinishLoadTask(this, adapter, mGridView);
			task.execute(path);

		}

	}

	private void showItemMenu(final int position) {
		List<String> items = new ArrayList<String>();
		items.add(getResources().getString(R.string.menu_open));
		items.add(getResources().getString(R.string.menu_upload_restart));

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					try {
						// The item comes from the adapter by position, since this grid keeps no
						// separate list of its own.
						FileItem fileItem = adapter.getItem(position);
						File file = new File(fileItem.path);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("fromVdisk", true);
						String types = (String) TypeUtils.getMIMEType(UploadGalleryListFinishActivity.this, file
								.getName())[0];// 得到文件的Mimetype
						intent.setDataAndType(Uri.fromFile(file), types);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(UploadGalleryListFinishActivity.this,
								R.string.open_file_failed, Toast.LENGTH_SHORT)
								.show();
					}

					break;

				case 1:

					Intent intent = new Intent(
							UploadGalleryListFinishActivity.this,
							VDiskDirActivity.class);
					// The folder choice returns to onActivityResult, which uploads the item at
					// currentPositon.
					startActivityForResult(intent, REQUEST_CODE);
					break;

				}

			}
		};

		DialogUtils.showMenuDialog(this, items, listener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

			mDesPath = data.getExtras().getString("path");

			Logger.d(TAG, "mDesPath:" + mDesPath);

			// dirName only feeds the log line below and takes no part in the upload.
			String dirName = getString(R.string.vdisk_home_dir) + mDesPath;
			Logger.e(TAG, dir_id + "==>" + dirName);

			FileItem info = adapter.getItem(currentPositon);

			uploadFileItem(info);

		}
	}

	ArrayList<FileItem> selectedData = new ArrayList<FileItem>();
	private String mDesPath;

	private int currentPositon;

	int REQUEST_CODE = 0;
	String dir_id = "0";

	public void uploadFileItem(FileItem info) {

		// Category "picture" is used when mType is 0, and "video" otherwise. The toast below is
		// shown whatever uploadFile returns.
		UploadManager.getInstance(this).uploadFile(info.name, info.path,
				mDesPath,
				VDiskApplication.getInstance().mType == 0 ? "picture" : "video");

		Toast.makeText(
				this,
				String.format(getResources().getString(R.string.add_task),
						info.name), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the activity that onCreate added, then cancels each load task that was ever
		// started.
		VDiskApplication.getInstance().removeActivity(this);
		if (task != null) {
			task.cancel(true);
		}
		if (mImageLoadTask != null) {
			mImageLoadTask.cancel(true);
		}
		if (mVideoLoadTask != null) {
			mVideoLoadTask.cancel(true);
		}
		super.onDestroy();
	}

}
