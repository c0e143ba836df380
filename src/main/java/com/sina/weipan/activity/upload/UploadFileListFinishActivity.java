/*
 * Lists files that were already uploaded, either documents or music as chosen by the int "type"
 * extra, and lets the user open one or upload it again. _onCreate picks one of two adapters by
 * type, and that adapter's constructor fills the matching activity list from
 * UploadObjectInfo.getUploadedData(). Tapping a row remembers its position and shows a two-entry
 * menu. "Open" sends a view intent typed by TypeUtils.getMIMEType. "Upload again" starts
 * VDiskDirActivity for a result, and onActivityResult passes the returned path and the remembered
 * item to UploadManager.
 */
package com.sina.weipan.activity.upload;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.domain.LocalDocumentObject;
import com.sina.weipan.domain.LocalMusicObject;
import com.sina.weipan.domain.UploadObjectInfo;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadFileListFinishActivity extends BaseActivity implements
		VDFetchDataEventHandler {
	private final static String TAG = UploadFileListFinishActivity.class.getSimpleName();
	/**
	 * Shared row data for the two adapters. Each list is assigned only in its adapter's
	 * constructor, so it stays null until that adapter exists.
	 */
	ArrayList<LocalMusicObject> mArrayList;
	ArrayList<LocalDocumentObject> mArrayDocumentList;
	UploadFinishAdapter mUploadFinishAdapter;
	UploadDocumentFinishAdapter mUploadDocumentFinishAdapter;

	ListView mListView;
	/**
	 * Read from the "type" extra. 3 selects the document list and 4 the music list; any other
	 * value builds no adapter.
	 */
	int mType;
	private static final int TYPE_DOCUMENT = 3;
	private static final int TYPE_MUSIC = 4;
	private TextView mEmptyView;

	/**
	 * Sent with startActivityForResult and matched again in onActivityResult to recognise the
	 * folder-picker result.
	 */
	int REQUEST_CODE = 0;
	String dir_id = "0";
	/**
	 * Destination folder returned by VDiskDirActivity. It is set in onActivityResult just before
	 * the upload methods read it.
	 */
	private String mDesPath;

	/**
	 * Row last tapped. onActivityResult receives no position, so it reads this to find the item to
	 * upload again.
	 */
	private int currentPositon;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.upload_finish_list);
		VDiskApplication.getInstance().addActivity(this);
		mListView = (ListView) findViewById(R.id.uploadfinishlist);
		mListView.setVisibility(View.VISIBLE);

		// Built in code and added to the list's parent, because ListView.setEmptyView only toggles
		// visibility and needs the view to already be in the hierarchy.
		mEmptyView = new TextView(this);
		mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setTextColor(getResources().getColor(R.color.black));
		mEmptyView.setText(R.string.empty_uploaded);
		mEmptyView.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) mListView.getParent();

		parent.addView(mEmptyView);

		Bundle bundle = getIntent().getExtras();
		mType = bundle.getInt("type");

		if (mType == TYPE_DOCUMENT) {
			// The constructor assigns mArrayDocumentList, so it must run before the isEmpty check
			// below.
			mUploadDocumentFinishAdapter = new UploadDocumentFinishAdapter(this);
			mListView.setAdapter(mUploadDocumentFinishAdapter);

			// The empty label is attached only if the list is empty when the activity is created.
			if (mArrayDocumentList.isEmpty()) {
				mListView.setEmptyView(mEmptyView);
			}

		} else if (mType == TYPE_MUSIC) {
			mUploadFinishAdapter = new UploadFinishAdapter(this);
			mListView.setAdapter(mUploadFinishAdapter);
			if (mArrayList.isEmpty()) {
				mListView.setEmptyView(mEmptyView);
			}

		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showItemMenu(position);
				currentPositon = position;

			}
		});
		
		return super._onCreate(savedInstanceState);

	}

	/**
	 * The listener's `which` index follows the order of the items added here: 0 opens the file, 1
	 * uploads it again.
	 */
	private void showItemMenu(final int position) {
		List<String> items = new ArrayList<String>();
		items.add(getResources().getString(R.string.menu_open));
		items.add(getResources().getString(R.string.menu_upload_restart));

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					try {
						File file = null;
						// Documents carry a File, while music entries carry a path string that is
						// wrapped in a new File.
						if (mType == UploadFileListFinishActivity.TYPE_DOCUMENT) {

							LocalDocumentObject documentObj = mArrayDocumentList
									.get(position);
							file = documentObj.file;

						} else if (mType == UploadFileListFinishActivity.TYPE_MUSIC) {

							LocalMusicObject localMusicObject = mArrayList
									.get(position);
							file = new File(localMusicObject.music_path);

						}

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("fromVdisk", true);
						// Element 0 of the array from getMIMEType is the MIME string; ViewHolder
						// reads element 1 as an icon id.
						String types = (String) TypeUtils.getMIMEType(UploadFileListFinishActivity.this, file
								.getName())[0];// 得到文件的Mimetype
						intent.setDataAndType(Uri.fromFile(file), types);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(UploadFileListFinishActivity.this,
								R.string.open_file_failed, Toast.LENGTH_SHORT)
								.show();
					}

					break;

				case 1:

					Intent intent = new Intent(UploadFileListFinishActivity.this,
							VDiskDirActivity.class);
					// The chosen folder arrives in onActivityResult, which performs the upload.
					startActivityForResult(intent, REQUEST_CODE);

					break;

				}

			}
		};

		DialogUtils.showMenuDialog(parentCtx, items, listener);

	}

	@Override
	protected void afterServiceConnected() {

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// Only the music list is emptied and dropped; mArrayDocumentList is left as it is.
		if (mArrayList != null && !mArrayList.isEmpty()) {
			mArrayList.clear();
			mArrayList = null;
		}

		super.onDestroy();
	}

	/**
	 * Caches the row views of a document row, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		public Context ctx;
		public ImageView image;
		public TextView text;
		public TextView modifyText; // for last modify time
		private TextView textSize;
		public LocalDocumentObject info;

		public void update(Context ctx, LocalDocumentObject info) {
			this.ctx = ctx;
			this.info = info;
			String fileName = info.file.getName();
			text.setText(fileName);

			Object[] arr = TypeUtils.getMIMEType(UploadFileListFinishActivity.this, fileName);
			// A null second element means the MIME lookup gave no icon, so a generic one is used.
			// Otherwise the Integer drawable id is turned into a bitmap by
			// BitmapUtils.getFileIcon.
			if (arr[1] == null) {
				image.setImageResource(R.drawable.unknow_file_icon);
			} else {
				int drawableId = (Integer) arr[1];
				image.setImageBitmap(BitmapUtils.getFileIcon(ctx, drawableId));
			}

			// Size and modification time are read from the file system on every bind, not from
			// stored values.
			textSize.setText(Utils.formateFileSize(info.file.length()));

			modifyText.setText(Utils.getFormateTime(new Date(info.file
					.lastModified())));
		}
	}

	class UploadDocumentFinishAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public UploadDocumentFinishAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Raw cast of the shared uploaded-data list into the activity field read by the menu
			// and onActivityResult.
			mArrayDocumentList = (ArrayList) UploadObjectInfo.getUploadedData();
		}

		public void addItem(LocalDocumentObject item) {

			mArrayDocumentList.add(item);
		}

		public void updateDisplay() {
			notifyDataSetChanged();

		}

		/**
		 * The number of items in the list is the number of uploaded
		 * documents.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			Logger.e(TAG, TAG + ":" + mArrayDocumentList.size());
			return mArrayDocumentList.size();
		}

		/**
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public LocalDocumentObject getItem(int position) {
			return mArrayDocumentList.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.file_exploer_list_item,
						null);
				// `holder` is an activity field reassigned on every call, so it refers only to the
				// most recent row; the per-row holder is the view tag.
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.file_icon);
				holder.text = (TextView) convertView.findViewById(R.id.fileDirName);
				holder.textSize = (TextView) convertView.findViewById(R.id.fileSize);
				holder.modifyText = (TextView) convertView
						.findViewById(R.id.lastModifyTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.update(UploadFileListFinishActivity.this,
					mArrayDocumentList.get(position));

			return convertView;
		}

	}

	/**
	 * Queues the file under the "music" category into mDesPath. The toast appears only when
	 * uploadFile returns true.
	 */
	public void uploadLocalMusicObject(LocalMusicObject info) {

		boolean flag = UploadManager.getInstance(this).uploadFile(
				info.fileName(), info.music_path, mDesPath, "music");
		if (flag) {
			Toast.makeText(
					this,
					String.format(
							getResources().getString(R.string.add_task),
							info.fileName()), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Same as the music variant, but it takes name and path from the File and uses the "document"
	 * category.
	 */
	public void uploadLocalDocumentObject(LocalDocumentObject info) {

		boolean flag = UploadManager.getInstance(this).uploadFile(
				info.file.getName(), info.file.getPath(), mDesPath, "document");
		if (flag) {
			Toast.makeText(
					this,
					String.format(
							getResources().getString(R.string.add_task),
							info.file.getName()), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

			// The picker returns the destination in the "path" extra. It must be stored before the
			// upload call, which reads mDesPath.
			mDesPath = data.getExtras().getString("path");

			if (mType == TYPE_DOCUMENT) {

				// currentPositon indexes the same list the adapter shows, so it picks the row the
				// user tapped.
				LocalDocumentObject documentObj = mArrayDocumentList
						.get(currentPositon);

				uploadLocalDocumentObject(documentObj);

			} else if (mType == TYPE_MUSIC) {

				LocalMusicObject localMusicObject = mArrayList
						.get(currentPositon);
				uploadLocalMusicObject(localMusicObject);

			}

		}
	}

	@Override
	public void handleServiceResult(int requestCode, int errorCode,
			Object objJson, Bundle bundle) {

	}

	/**
	 * Music counterpart of ViewHolder; every row gets the fixed audio icon instead of a MIME
	 * lookup.
	 */
	private class MusicViewHolder {
		public Context ctx;
		public ImageView image;
		public TextView text;
		public TextView modifyText; // for last modify time
		private TextView textSize;
		public LocalMusicObject info;

		public void update(Context ctx, LocalMusicObject info) {
			this.ctx = ctx;
			this.info = info;

			// Overwrites music_title with the text after the last '/'. For "/sdcard/a/song.mp3"
			// that is "song.mp3"; with no '/', lastIndexOf gives -1, the start becomes 0 and the
			// whole path is kept.
			info.music_title = info.music_path.substring(
					info.music_path.lastIndexOf("/") + 1, info.music_path.length());
			text.setText(info.music_title);

			image.setImageResource(R.drawable.audio_icon);

			try {
				Logger.e(TAG, TAG + ":" + info.music_size);

				// A null music_size falls back to the file length on disk; otherwise the string is
				// parsed as a long. If parsing fails, the size text is simply not set for this
				// bind.
				if (info.music_size == null) {
					long lengh = new File(info.music_path).length();
					textSize.setText(Utils.formateFileSize(lengh));
				} else {
					textSize.setText(Utils.formateFileSize(Long
							.parseLong(info.music_size)));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			modifyText.setText(Utils.getFormateTime(new Date(new File(
					info.music_path).lastModified())));
		}
	}

	/**
	 * Activity-wide holder references reassigned by each getView call; they hold only the last
	 * bound row.
	 */
	ViewHolder holder;
	MusicViewHolder mMusicHolder;

	/**
	 * This is our own custom list adapter.
	 */
	class UploadFinishAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public UploadFinishAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

			// Raw cast of the shared uploaded-data list into mArrayList, the list read by
			// getCount, getView, onActivityResult and onDestroy.
			mArrayList = (ArrayList) UploadObjectInfo.getUploadedData();
		}

		public void addItem(LocalMusicObject item) {

			mArrayList.add(item);
		}

		public void updateDisplay() {
			notifyDataSetChanged();

		}

		/**
		 * The number of items in the list is the number of uploaded music
		 * files.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			Logger.e(TAG, TAG + ":" + mArrayList.size());
			return mArrayList.size();
		}

		/**
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public LocalMusicObject getItem(int position) {
			return mArrayList.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.file_exploer_list_item,
						null);
				// A new holder is made only for a freshly inflated row; recycled rows return
				// theirs from the tag.
				mMusicHolder = new MusicViewHolder();
				mMusicHolder.image = (ImageView) convertView.findViewById(R.id.file_icon);
				mMusicHolder.text = (TextView) convertView.findViewById(R.id.fileDirName);
				mMusicHolder.textSize = (TextView) convertView.findViewById(R.id.fileSize);
				mMusicHolder.modifyText = (TextView) convertView
						.findViewById(R.id.lastModifyTime);
				convertView.setTag(mMusicHolder);
			} else {
				mMusicHolder = (MusicViewHolder) convertView.getTag();
			}

			mMusicHolder.update(UploadFileListFinishActivity.this, mArrayList.get(position));

			return convertView;
		}

	}

}
