/*
 * A picker for a directory on local storage. Depending on the "selectDir" extra, it either returns
 * the chosen directory path to the caller or copies the File passed as "copy_file" into it. Each
 * entered directory has one Recorder pushed on mStack. Entering a folder pushes an entry and
 * starts an async listing task. The result arrives in handleServiceResult, which fills mData (the
 * adapter's list) and caches a copy on the top entry. Going back pops the entry and restores the
 * parent's cached listing without reloading; at the root, back finishes the activity.
 */
package com.sina.weipan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.domain.LocalFileDirInfo;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.MimeUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.fileapi.FileUtils;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

public class FileExplorerChooserActivity extends BaseActivity implements VDFetchDataEventHandler, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = FileExplorerChooserActivity.class.getSimpleName();

	/**
	 * Read directly by the adapter. It is replaced wholesale by each load result and refilled from
	 * the stack cache on back, so every change must be followed by refresh().
	 */
	private ArrayList<LocalFileDirInfo> mData = new ArrayList<LocalFileDirInfo>();

	/* 执行列表刷新操作的Task */
	private VDiskEngine.ExploerLoadSdFileTask mExploerLoadSdFileTask;

	/**
	 * Request code handed to the listing task and matched in handleServiceResult to recognise its
	 * result.
	 */
	private static final int REQUEST_LOAD_SD_FILE = 2;

	/**
	 * One navigation level: the directory path and the listing last loaded for it. On an entry
	 * pushed by enterFolder, list stays null until handleServiceResult sets it.
	 */
	private class Recorder {
		ArrayList<LocalFileDirInfo> list;
		String dirPath = "";
	}

	/**
	 * The bottom entry is the root pushed by initStackInfo and the top entry is the directory on
	 * screen, so the stack depth equals the number of folders entered plus one.
	 */
	private Stack<Recorder> mStack = new Stack<Recorder>();

	private Button mBackButton;
	private Button mMkDirButton;
	private Button mCancelButton;
	private Button mConfirmButton;
	private ListView mChooserListView;
	private ProgressBar mLoadingProgressBar;
	private TextView mPathNameView;

	/**
	 * Directory on screen. It stays null when no card was mounted at creation, which the write
	 * checks in onClick and makeLocalDir test for.
	 */
	private File curFile;

	private FileChooserAdapter mChooserAdapter;

	private ProgressDialog pd;

	private View mEmptyView;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.file_explorer_chooser_act);
		VDiskApplication.getInstance().addActivity(this);
		initView();
		mChooserAdapter = new FileChooserAdapter();
		mChooserListView.setAdapter(mChooserAdapter);
		// The stack and curFile are only set up with a mounted card; the listing itself is started
		// later by afterServiceConnected.
		if (Utils.isMountSdCard(FileExplorerChooserActivity.this)) {
			initStackInfo();
			curFile = getRootFile();
			mPathNameView.setText(curFile.getPath());
		} else {
			mPathNameView.setText("");
			Utils.showToast(FileExplorerChooserActivity.this, R.string.please_insert_sdcard,
					Toast.LENGTH_LONG);
		}
		// The same "selectDir" extra later decides what the confirm button does in onClick.
		if (getIntent().getBooleanExtra("selectDir", false)) {
			TextView label = (TextView) findViewById(R.id.textview_dirname_label);
			label.setText("下载路径：");
			getSupportActionBar().setTitle(getString(R.string.file_explorer_chooser_label_for_download));
		} else {
			TextView label = (TextView) findViewById(R.id.textview_dirname_label);
			label.setText(getString(R.string.save_as_path));
			getSupportActionBar().setTitle(getString(R.string.file_explorer_chooser_label));
		}
		
		mEmptyView = findViewById(R.id.empty_view);
		mEmptyView.setVisibility(View.GONE);
		((ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon))
				.setImageResource(Utils.getResIdFromAttribute(this, R.attr.super_man_empty));
		((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle1)).setVisibility(View.GONE);
		((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_title))
				.setText(R.string.tv_vdisk_error_info_title_file_explorer_empty);
		return super._onCreate(savedInstanceState);
	}

	/**
	 * Reads the "rootDir" extra on every call, and an empty or missing value gives "/". With
	 * rootDir "/mnt/sdcard", isRootDirectory matches there, so back() finishes instead of climbing
	 * further up.
	 */
	private File getRootFile() {
		String rootDir = getIntent().getStringExtra("rootDir");
		return TextUtils.isEmpty(rootDir) ? new File("/") : new File(rootDir);
	}

	/**
	 * The root entry gets a non-null list so that back() from a first-level folder always has
	 * something to copy into mData, even before the root listing has loaded.
	 */
	private void initStackInfo() {
		Recorder recorder = new Recorder();
		recorder.dirPath = getRootFile().getPath();
		recorder.list = new ArrayList<LocalFileDirInfo>();
		mStack.push(recorder);
	}

	private void initView() {
		mBackButton = (Button) findViewById(R.id.button_back);
		mMkDirButton = (Button) findViewById(R.id.button_mkdir);
		mConfirmButton = (Button) findViewById(R.id.button_save_as);
		mCancelButton = (Button) findViewById(R.id.button_save_cancel);
		mChooserListView = (ListView) findViewById(R.id.listview_chooser);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		mPathNameView = (TextView) findViewById(R.id.textview_dirname);

		mBackButton.setOnClickListener(this);
		mMkDirButton.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);

		mChooserListView.setOnItemClickListener(this);
	}

	/**
	 * Loads the listing of curFile asynchronously and is also the reload used after entering a
	 * folder or creating one. Without a card or with a missing curFile, only the spinner is hidden
	 * and the current rows stay.
	 */
	@Override
	protected void afterServiceConnected() {
		if (Utils.isMountSdCard(FileExplorerChooserActivity.this) && curFile != null
				&& curFile.exists()) {
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			// A load still running is cancelled so that at most one listing task is active.
			if (mExploerLoadSdFileTask != null
					&& mExploerLoadSdFileTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
				mExploerLoadSdFileTask.cancel(true);
			}
			mExploerLoadSdFileTask = VDiskEngine.getInstance(this)
					.new ExploerLoadSdFileTask(FileExplorerChooserActivity.this,
							REQUEST_LOAD_SD_FILE, curFile, null);
			mExploerLoadSdFileTask.execute();
		} else {
			mLoadingProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches a row's subviews. update picks the file icon from the MIME lookup and shows the size
	 * for files; for directories it shows the folder icon and a count of entries.
	 */
	private class ViewHolder {
		public ImageView image;
		public TextView text;
		public String size;
		private TextView textSize;
		public TextView modifyText;

		public void update(Context ctx, LocalFileDirInfo info) {
			text.setText(info.name);
			if (info.isFile) {
				Object[] obj = TypeUtils.getMIMEType(FileExplorerChooserActivity.this, info.name);
				// Index 1 of the lookup result holds an icon resource id, or null when the type is
				// not recognised.
				if (obj[1] == null) {
					image.setImageResource(Utils.getResIdFromAttribute(FileExplorerChooserActivity.this,
							R.attr.unknow_file_icon));
				} else {
					int resID = (Integer) obj[1];
					image.setImageBitmap(BitmapUtils.getFileIcon(ctx, resID));
				}
				size = info.filesize;
			} else {
				image.setImageResource(Utils.getResIdFromAttribute(FileExplorerChooserActivity.this,
						R.attr.directory_icon));
				size = String.format(ctx.getString(R.string.home_list_dir_num), info.fileNum);
			}
			textSize.setText(size);
			modifyText.setText(info.ctime);
		}
	}

	private class FileChooserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(FileExplorerChooserActivity.this).inflate(
						R.layout.file_save_as_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.file_icon);
				holder.text = (TextView) convertView.findViewById(R.id.fileDirName);
				holder.textSize = (TextView) convertView.findViewById(R.id.fileSize);
				holder.modifyText = (TextView) convertView.findViewById(R.id.lastModifyTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.update(FileExplorerChooserActivity.this, mData.get(position));
			return convertView;
		}
	}

	private void refresh() {
		mChooserAdapter.notifyDataSetChanged();
		// Scrolls back to the first row so a newly shown directory starts at its top.
		mChooserListView.setSelection(0);
	}

	private boolean isRootDirectory(File f) {
		return f.getPath().equals(getRootFile().getPath());
	}

	/**
	 * The old rows and the empty view are removed at once so they do not show while the new
	 * listing loads. The pushed Recorder has no list until handleServiceResult stores one.
	 */
	private void enterFolder(LocalFileDirInfo info) {
		mEmptyView.setVisibility(View.GONE);
		mChooserListView.setEmptyView(null);
		mData.clear();
		refresh();
		curFile = info.file;
		Recorder recorder = new Recorder();
		recorder.dirPath = curFile.getPath();
		mStack.push(recorder);
		mPathNameView.setText(curFile.getPath());
		afterServiceConnected();
	}

	/**
	 * Asks for a name in a dialog. It rejects an empty name, a name containing any of \/:*?"<>|, a
	 * null or unwritable current directory, and a name that already exists; on success it reloads
	 * the listing. The input is trimmed first, so "  docs " creates "docs".
	 */
	private void makeLocalDir() {
		View layout = LayoutInflater.from(this).inflate(R.layout.rename_layout, null);
		final EditText edt = (EditText) layout.findViewById(R.id.renameEdit);
		ImageView hashCodeIcon = (ImageView) layout.findViewById(R.id.iv_folder_icon);
		hashCodeIcon.setVisibility(View.VISIBLE);
		DialogUtils.OnPositiveClickListenerInterface listener = new DialogUtils.OnPositiveClickListenerInterface() {
			@Override
			public void onClick() {
				UserReport.onEvent(getApplicationContext(), "downloaded_edit_one_save_new_yes");
				String path = edt.getText().toString();
				path = path.trim();

				if (TextUtils.isEmpty(path)) {
					Utils.showToastString(FileExplorerChooserActivity.this,
							getString(R.string.create_dir_name_null), Toast.LENGTH_SHORT);
				} else if (path.contains("/") || path.contains(":") || path.contains("*")
						|| path.contains("?") || path.contains("<") || path.contains(">")
						|| path.contains("\\") || path.contains("|") || path.contains("\"")) {
					String tip = String.format(getString(R.string.create_dir_name_not_contain),
							"\\/:*?\"<>|");
					Utils.showToastString(FileExplorerChooserActivity.this, tip,
							Toast.LENGTH_SHORT);
				} else {
					if (curFile == null || !curFile.canWrite()) {
						Toast.makeText(FileExplorerChooserActivity.this, "选择的文件夹不能进行写操作，请更换文件夹",
								Toast.LENGTH_LONG).show();
					} else {
						// A single-level mkdir is enough because "/" is rejected above, so the new
						// folder is always a direct child of curFile.
						File file = new File(curFile.getPath(), path);
						if(!file.exists()) {
							if (file.mkdir()) {
								afterServiceConnected();
							} else {
								Utils.showToastString(FileExplorerChooserActivity.this, "创建目录失败",
										Toast.LENGTH_SHORT);
							}
						} else {
							Utils.showToastString(FileExplorerChooserActivity.this, getString(R.string.folder_name_is_not_unique), Toast.LENGTH_SHORT);
						}
					}
				}
			}
		};
		DialogUtils.showCustomDialog(parentCtx, R.string.menu_mk_dir, layout, listener);
	}

	/**
	 * Copies into the directory on screen. On a name clash the current time is inserted, so
	 * "report.pdf" becomes "report_yyyy-MM-dd-HH-mm-ss.pdf" filled with the copy time.
	 */
	private void copyFile(File mPasteFile) throws IOException {
		File f = new File(curFile.getPath(), mPasteFile.getName());
		if (f.exists()) {
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			String filePrefix = MimeUtils.getPrefixName(mPasteFile.getName());
			String fileExtensionName = MimeUtils.getExtensionName(mPasteFile.getName());
			String newFileName = filePrefix + "_" + df.format(date) + "." + fileExtensionName;
			f = new File(curFile.getPath(), newFileName);
		}
		FileUtils.copyFile(mPasteFile, f);
	}

	/**
	 * Without a card this just finishes. Otherwise it stops any load and hides the spinner, then
	 * either finishes at the root or moves up one level. Moving up does not reload, because
	 * enterFolder only opens children of the current directory, so the parent of curFile is always
	 * the entry under the top of the stack.
	 */
	private void back() {
		if (!Utils.isMountSdCard(FileExplorerChooserActivity.this)) {
			finish();
			return;
		}

		if (mExploerLoadSdFileTask != null
				&& mExploerLoadSdFileTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
			mExploerLoadSdFileTask.cancel(true);
		}
		if (mLoadingProgressBar != null && mLoadingProgressBar.isShown()) {
			mLoadingProgressBar.setVisibility(View.GONE);
		}
		if (isRootDirectory(curFile)) {
			finish();
			return;
		} else {
			mStack.pop();
			curFile = curFile.getParentFile();
			mPathNameView.setText(curFile.getPath());
			mData.clear();
			// After the pop the top entry is the parent, whose list came from its own load or from
			// the empty seed for the root.
			mData.addAll(mStack.lastElement().list);
			refresh();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key walks up one folder via back() instead of closing the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// Every button is ignored while no card is mounted.
		if (Utils.isMountSdCard(FileExplorerChooserActivity.this)) {
			switch (v.getId()) {
			case R.id.button_save_cancel:
				finish();
				break;

			case R.id.button_save_as:
				if (curFile == null || !curFile.canWrite()) {
					Toast.makeText(FileExplorerChooserActivity.this, "选择的文件夹不能进行写操作，请更换文件夹",
							Toast.LENGTH_LONG).show();
					break;
				}
				// In directory-picking mode the result is the "path" extra with RESULT_OK, and
				// nothing is copied.
				if (getIntent().getBooleanExtra("selectDir", false)) {
					Intent data = new Intent();
					data.putExtra("path", curFile.getPath());
					setResult(RESULT_OK, data);
					finish();
					break;
				}
				
				UserReport.onEvent(this, "downloaded_long_press_save_yes");
				Bundle bundle = FileExplorerChooserActivity.this.getIntent().getExtras();
				if (bundle != null) {
					// The copy runs on a new thread while the activity finishes straight away. The
					// outcome is reported by posting to mHandler, which was created with the
					// activity on the main thread and so can show a toast.
					final File mPasteFile = (File) bundle.getSerializable("copy_file");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								copyFile(mPasteFile);
								mHandler.sendEmptyMessage(COPY_MSG);
							} catch (IOException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(COPY_FAIL_MSG);
							}
						}
					}).start();

					finish();
				}
				break;

			case R.id.button_back:
				back();
				break;

			case R.id.button_mkdir:
				makeLocalDir();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LocalFileDirInfo info = mData.get(position);
		// Only directories can be opened; tapping a file row does nothing.
		if (!info.isFile) {
			enterFolder(info);
		}
	}

	@Override
	public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
		// The spinner is hidden for any result, including other request codes.
		mLoadingProgressBar.setVisibility(View.GONE);
		switch (requestCode) {
		case REQUEST_LOAD_SD_FILE:
			if (mData != null && !mData.isEmpty()) {
				mData.clear();
			}
			mData = (ArrayList<LocalFileDirInfo>) data;
			// A copy is cached on the top entry, so later changes to mData leave the cached
			// listing for back() intact.
			mStack.lastElement().list = new ArrayList<LocalFileDirInfo>(mData);
			refresh();
			
			// The empty view is attached only when the listing is empty; enterFolder detaches it
			// again.
			if(mChooserAdapter.getCount() == 0) {
				mEmptyView.setVisibility(View.VISIBLE);
				mChooserListView.setEmptyView(mEmptyView);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Message codes sent by the copy thread in onClick to mHandler.
	 */
	private static final int COPY_MSG = 0;
	private static final int COPY_FAIL_MSG = 1;

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COPY_MSG:
				Utils.showToast(FileExplorerChooserActivity.this, R.string.file_explorer_chooser_save_as_success,
						Toast.LENGTH_SHORT);
				break;
			case COPY_FAIL_MSG:
				Utils.showToastString(FileExplorerChooserActivity.this, "另存为失败",
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a menu action that runs the same make-directory dialog as the mkdir button.
		menu.add(0, R.id.menu_mkdir, 1,"新建文件夹").setIcon(Utils.getResIdFromAttribute(this, R.attr.vdisk_folder)).
        setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up in the action bar behaves like the back key, walking up one folder.
		case android.R.id.home:
			back();
			break;
		case R.id.menu_mkdir:
			UserReport.onEvent(this, "downloaded_edit_one_save_new");
			makeLocalDir();
			break;
		default:
			break;
		}
		return false;
	};
	
	@Override
	protected void onResume() {
		// Time spent on this screen is reported under one event name, started on resume and
		// stopped on pause.
		UserReport.onResume(this, "more_download_location_setting_view_duration");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		UserReport.onPause(this, "more_download_location_setting_view_duration");
		super.onPause();
	}
}
