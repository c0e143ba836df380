/*
 * Keeps one app-wide download queue and the UI paths that feed it or open the files it produces.
 * Single downloads go from initDownloadFile to initDownloadFileEntity, which checks the database
 * record, and then to beginDownloadFile, which appends to mQueue and starts a DownloadAsyncTask
 * only when the queue was empty; the batch methods build entries on a background thread and start
 * the head the same way. Opening a file while the queue is busy pauses the queue into
 * saveDownloads, and the internal listener re-enters initDownloadFileEntity for openingEntry on
 * the next pause or finish event. The static methods find local copies and open them in the image
 * pager, media player, reader or an external viewer, passing image lists through sClientRequests.
 */
package com.sina.weipan.server;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.ImagePagerActivity;
import com.sina.weipan.activity.VDiskRecommonedReaderAppActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.ImageClientRequest;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.domain.ShareFriendListElt;
import com.sina.weipan.mediaplayer.VdiskMediaPlayer;
import com.sina.weipan.reader.Database;
import com.sina.weipan.reader.ReaderActivity;
import com.sina.weipan.server.async.DownloadAsyncTask;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.DialogUtils.OnNegativeClickListenerInterface;
import com.sina.weipan.util.DialogUtils.OnPositiveClickListenerInterface;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI.Entry;
import com.ixsalix.net.VDiskAPI.ShareEntry;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.utils.Digest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 下载管理器，同一时间只有一个下载任务在运行
 */
public class DownloadManager {
	
	private static final String TAG = DownloadManager.class.getSimpleName();
	
	private static DownloadManager instance = null;
	
	/**
	 * Lazily creates the shared instance under the class lock. The constructor registers
	 * mSimpleDownloadStatusListener, so that listener is always the first entry in the listener
	 * list.
	 */
	public static synchronized DownloadManager getInstance() {
		if(instance == null) {
			Logger.d(TAG, "download manager new instance!");
			instance = new DownloadManager();
		}
		return instance;
	}
	
	/**
	 * Static hand-off list for the image pager. openFile, openThumbnailFile and
	 * openShareFriendThumbnailFile clear it and refill it just before they start
	 * ImagePagerActivity; the intent carries only the position and source flags.
	 */
	public static ArrayList<ImageClientRequest> sClientRequests = new ArrayList<ImageClientRequest>();
	
	/**
	 * When non-null as openFile opens an image, its image entries become the pager list. openFile
	 * then resets it to null, so a value set here applies to one open only.
	 */
	public static ArrayList<LocalFileInfo> orderList = null;
	
	/**
	 * Set by every initDownloadFile call that is not blocked by a pending open. continueOpen casts
	 * it to Activity, so it must be an Activity while an open is pending, or the cast fails inside
	 * the surrounding try and the reopen is skipped.
	 */
	Context mCtx = null;
	
	public interface OpenStatusListener {
		public void onFinish(DownloadEntry item);
	}	
	
	/**
	 * Entries are appended at the tail. This class starts a DownloadAsyncTask only for an entry
	 * that becomes the head of an empty queue, so only one task is started from here at a time.
	 */
	private LinkedList<DownloadEntry> mQueue = new LinkedList<DownloadEntry>();

	/**
	 * Within this class only onCreate, onBatchCreate and onBatchUpdate are fired; onCreate gets
	 * isLocalExits true when the entry was resumed from an existing database record and false when
	 * it was newly inserted.
	 */
	public static interface DownloadStatusListener {
		public void onCreate(DownloadEntry item, boolean isLocalExits);
		public void onStart(DownloadEntry item);
		public void onProgress(DownloadEntry item, float fTotalProgress);
		public void onCancel(DownloadEntry item);
		public void onFinish(DownloadEntry item);
		public void onFailed(DownloadEntry item);
		public void onPause(DownloadEntry item);
		public void onBatchCreate(List<DownloadEntry> items);
		public void onBatchUpdate(List<DownloadEntry> items);
	}
	
	/**
	 * Progress dialog shown while an open waits for the queue to pause. Repeated initDownloadFile
	 * calls during that wait show it again if it was hidden, and continueOpen dismisses it before
	 * restarting the entry.
	 */
	ProgressDialog loading;
	
	private DownloadManager() {
		addDownloadStatusListener(mSimpleDownloadStatusListener);
	}
	
	/**
	 * isOpening and openingEntry are set together in initDownloadFile when an open has to wait.
	 * isOpening is cleared by continueOpen; openingEntry is left as it is and is simply
	 * overwritten by the next waiting open.
	 */
	boolean isOpening = false;
	DownloadEntry openingEntry = null;
	/**
	 * Snapshot of the queue taken by pauseAllDownload so that startAllDownload can put the entries
	 * back after the opened file is done.
	 */
	LinkedList<DownloadEntry> saveDownloads = new LinkedList<DownloadEntry>();
	
	/**
	 * 下载监听器
	 */
	public static class SimpleDownloadStatusListener implements DownloadStatusListener {

		@Override
		public void onCreate(DownloadEntry item, boolean isLocalExits) {
		}

		@Override
		public void onStart(DownloadEntry item) {
		}

		@Override
		public void onProgress(DownloadEntry item, float fTotalProgress) {
		}

		@Override
		public void onCancel(DownloadEntry item) {
		}

		@Override
		public void onFinish(DownloadEntry item) {
		}

		@Override
		public void onFailed(DownloadEntry item) {
		}

		@Override
		public void onPause(DownloadEntry item) {
		}

		@Override
		public void onBatchCreate(List<DownloadEntry> items) {
		}
		
		@Override
		public void onBatchUpdate(List<DownloadEntry> items) {
		}
	}
	
	/**
	 * Built-in listener that finishes a pending open. Both onPause and onFinish lead to
	 * continueOpen, so whichever of these events comes first after the pause restarts
	 * openingEntry.
	 */
	SimpleDownloadStatusListener mSimpleDownloadStatusListener = new SimpleDownloadStatusListener() {

		@Override
		public void onPause(DownloadEntry item) {
			Logger.d(TAG, "DOWNLOAD_OPEN 3 onPause: " + openingEntry + ", isOpening: " + isOpening);
			continueOpen();
		}
		
		// Posts to the UI thread of mCtx, where a short VdiskAsyncTask waits 100 ms in the
		// background and then, in onPostExecute, dismisses the loading dialog and calls
		// initDownloadFileEntity with isOpen true. Because the queue was cleared by
		// pauseAllDownload, openingEntry normally passes the in-queue check and becomes the head.
		private void continueOpen() {
			
			if (isOpening && mCtx != null && openingEntry != null) {
				Logger.d(TAG, "OPEN123 onPause");
				
				try {
					((Activity)mCtx).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							VdiskAsyncTask<Void, Void, Void> task = new VdiskAsyncTask<Void, Void, Void>() {
								
								@Override
								protected void onPostExecute(Void result) {
									try {
										if (loading != null) {
											loading.dismiss();
										}
										
										// isOpen true here means that if the entry is still found
										// in the queue, or its database state is neither 4 nor 5,
										// the user gets the task-in-queue toast instead of a
										// silent return.
										initDownloadFileEntity(VDiskDB.getInstance(mCtx), mCtx, openingEntry, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								@Override
								protected Void doInBackground(Void... params) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
									return null;
								}
							};
							
							task.execute();
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Cleared on every call, whether or not the reopen was posted. Only the first pause or
			// finish event after a waiting open restarts it; later events find isOpening false and
			// do nothing.
			isOpening = false;
		
		}

		@Override
		public void onFinish(DownloadEntry item) {
			
			Logger.d(TAG, "DOWNLOAD_OPEN 3 onFinish: " + openingEntry + ", isOpening: " + isOpening);
			
			continueOpen();
			
		}

		@Override
		public void onFailed(DownloadEntry item) {
		}

		@Override
		public void onCancel(DownloadEntry item) {
		}
	};
	
	
	private ArrayList<DownloadStatusListener> mDownloadStatusListeners = new ArrayList<DownloadStatusListener>();
	/**
	 * No duplicate check: registering the same listener twice makes it receive each event twice.
	 */
	public void addDownloadStatusListener(DownloadStatusListener l) {
		mDownloadStatusListeners.add(l);
	}
	
	public void removeDownloadStatusListener(DownloadStatusListener l) {
		mDownloadStatusListeners.remove(l);
	}
	
	/**
	 * Returns the live list. Adding or removing listeners while another loop iterates over it
	 * would throw ConcurrentModificationException.
	 */
	public ArrayList<DownloadStatusListener> getDownloadStatusListeners() {
		return mDownloadStatusListeners;
	}
	
	/**
	 * Returns the live queue; the static batch methods and both pause methods modify it directly
	 * rather than through this class's instance methods.
	 */
	public LinkedList<DownloadEntry> getDownloadQueue() {
		return mQueue;
	}
	
	/**
	 * Passes size 0 to getLocalFile. An APK name is neither an image nor a video, so the
	 * media-store fallback queries nothing, and only the download and upload records can supply
	 * the file. The existence check is needed because getLocalFile does not test record paths.
	 */
	public void downloadApk(Context context, DownloadEntry entry) {
		File file = getLocalFile(context, entry.name, entry.md5, entry.sha1, 0);
		if (null != file && file.exists()) {
			Utils.installApk(context, file);
		} else {
			initDownloadFile(VDiskDB.getInstance(context), context, entry, false);
		}
	}
	/**
	 * 开始下载文件
	 */
	public void initDownloadFileEntity(VDiskDB vDiskDB, Context ctx, DownloadEntry downloadEntry, boolean isOpen) {
		// Order of checks: the SD card must be mounted, the entry must not already be in the
		// memory queue, and then the database record keyed by pathOrCopyRef decides between
		// resuming and inserting. Every path that queues the entry ends in beginDownloadFile.
		Logger.d(TAG, "DOWNLOAD_OPEN 4 initDownloadFileEntity: " + downloadEntry + ", isOpen: " + isOpen);
		if (!Utils.isMountSdCard(ctx)) {
			Utils.showToast(ctx, R.string.please_insert_sdcard, Toast.LENGTH_SHORT);
			return;
		}
		
		// A duplicate in the queue is dropped. The toast is shown only for opens; a plain download
		// request returns without feedback.
		if (getDownloadQueue().contains(downloadEntry)) {
			if (isOpen) {
				String toast = String.format(ctx.getString(R.string.task_in_queue), downloadEntry.name); 
				Utils.showToastString(ctx, toast, Toast.LENGTH_SHORT);
			}
			return;
		}
		
		// 如果db中存在，则继续下载
		DownloadEntry dbEntry = vDiskDB.getDownloadEntry(downloadEntry.pathOrCopyRef);
		Logger.d(TAG, "initDownloadFile dbEntry: " + dbEntry);
		if (dbEntry != null) {
			// 如果是失败或暂停状态,则添加回队列。否则提示当前任务已存在队列中。不容许重复下载。
			if (String.valueOf(4).equals(dbEntry.state)
					|| String.valueOf(5).equals(dbEntry.state)) {
				// When the user allows only Wi-Fi and is on mobile data, the resume waits for the
				// confirmation dialog and does nothing if the user declines. isMobileContinue is
				// set after the database update, so that write does not include the flag.
				if(Utils.isOnlyWifiAndIsMobile(ctx)){
					final DownloadEntry entry = dbEntry;
					Utils.showMobileContinueDialog(ctx, new OnPositiveClickListenerInterface() {
						
						@Override
						public void onClick() {
							entry.state = String.valueOf(2);
							
							VDiskDB db = VDiskDB.getInstance(ctx);
							db.updateDownloadEntry(entry);
							entry.isMobileContinue = true;
							beginDownloadFile(vDiskDB, ctx, entry, isOpen, true);
						}
					});
					
				} else {
					dbEntry.state = String.valueOf(2);
					
					VDiskDB db = VDiskDB.getInstance(ctx);
					db.updateDownloadEntry(dbEntry);
					
					beginDownloadFile(vDiskDB, ctx, dbEntry, isOpen, true);
				}

			} else {
				// Any other stored state means the entry is already tracked. It is not queued
				// again; an open shows the in-queue toast and a plain download is ignored.
				if (isOpen) {
					String toast = String.format(ctx.getString(R.string.task_in_queue), dbEntry.name); 
					Utils.showToastString(ctx, toast, Toast.LENGTH_SHORT);
				}
			}
		
		} else {
			// New entry: a temporary local file path is created, the record is inserted, and the
			// entry is queued only if the insert returns true. On mobile data this again waits for
			// the user's confirmation.
			if(Utils.isOnlyWifiAndIsMobile(ctx)){
				final DownloadEntry entry = downloadEntry;
				Utils.showMobileContinueDialog(ctx, new OnPositiveClickListenerInterface() {

					@Override
					public void onClick() {
						Logger.d(TAG, "insertDownloadFile: " + entry.pathOrCopyRef);
						
						entry.localPath = Utils.createDownloadTempFile(ctx, entry.name);
						
						entry.isMobileContinue = true;
						if (vDiskDB.insertDownloadEntry(entry)) {
							beginDownloadFile(vDiskDB, ctx, entry, isOpen, false);
						}
					}
				});
			} else {
				Logger.d(TAG, "insertDownloadFile: " + downloadEntry.pathOrCopyRef);
				
				/* 记录本地下载路径 */
				
				downloadEntry.localPath = Utils.createDownloadTempFile(ctx, downloadEntry.name);
				
				if (vDiskDB.insertDownloadEntry(downloadEntry)) {
					beginDownloadFile(vDiskDB, ctx, downloadEntry, isOpen, false);
				}
			}

		
		}	
	
	}
	
	
	/**
	 * 开始下载文件
	 */
	public void initDownloadFile(VDiskDB vDiskDB, Context ctx, DownloadEntry downloadEntry, boolean isOpen) {
		// 300 * 1024 * 1024 = 314,572,800 bytes. Files at least that large are refused when
		// checkNetworkType returns 5. This check runs before the pending-open test, so it applies
		// even while an open is waiting.
		if (downloadEntry.bytes >= 300 * 1024 * 1024 && NetworkUtil.checkNetworkType(ctx) == 5) {
			Toast.makeText(ctx, "该文件大于300M，并且当前网络为wap，请切换到net模式下载", Toast.LENGTH_LONG).show();
			return;
		}
		
		Logger.d(TAG, "DOWNLOAD_OPEN 1 initDownloadFile: " + downloadEntry.pathOrCopyRef + ", isOPEN: " + isOpen);
		
		// While an open is waiting, every further call is dropped rather than queued, whether it
		// is an open or a plain download. It only shows the loading dialog again.
		if (isOpening) {
			if (loading != null) {
				if (!loading.isShowing()) {
					loading.show();
				}
			}
			return;
		}
		
		mCtx = ctx;
		
		// An open with an empty queue starts at once. Otherwise the entry is kept in openingEntry,
		// the dialog is shown, and the queue is paused; the actual start happens later in
		// continueOpen.
		if (isOpen) {
			if (getDownloadQueue().isEmpty()) {
				initDownloadFileEntity(vDiskDB, ctx, downloadEntry, isOpen);
			} else {
				isOpening = true;
				openingEntry = downloadEntry;
				
				loading = DialogUtils.showProgressDialog(ctx, "请稍候...", true);
				pauseAllDownload(ctx);
			}
		} else {
			initDownloadFileEntity(vDiskDB, ctx, downloadEntry, isOpen);
		}	
	}
	
	/**
	 * Sets every queued entry to state 5, saves them in one batch, cancels the last entry found
	 * with state 1, copies the queue into saveDownloads, clears it, and cancels notification id 0.
	 * A state string that is not a number makes parseInt throw, and the catch skips all remaining
	 * steps, leaving the queue uncleared.
	 */
	private void pauseAllDownload(Context context) {
		Logger.d(TAG, "pauseAllDownload");
		VDiskDB vDiskDB = VDiskDB.getInstance(context);
		DownloadEntry workingEntry = null;
		try {
			for (DownloadEntry item : getDownloadQueue()) {
				if (Integer.parseInt(item.state) == 1) {
					workingEntry = item;
				}
				item.state = String.valueOf(5);
			}
			
			vDiskDB.batchUpdateDownloadEntry(getDownloadQueue());
			
			Logger.d(TAG, "all pause workingEntry: " + workingEntry);
			if (workingEntry != null) {
				boolean success = workingEntry.cancel(true);
				Logger.d(TAG, "all pause workingEntry success: " + success);
			}
			
			saveDownloads.clear();
			saveDownloads.addAll(getDownloadQueue());
			
			// 清空队列
			getDownloadQueue().clear(); 
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(
					Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.cancel(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Logger.d(TAG, "DOWNLOAD_OPEN 2 pauseAllDownload: " + workingEntry);
		
		return;
	}
	
	/**
	 * 打开文件的下载结束后，恢复之前暂停的下载任务
	 */
	public OpenStatusListener mOpenStatusListener = new OpenStatusListener() {
		@Override
		public void onFinish(DownloadEntry item) {
			Logger.d(TAG, "OpenStatusListener onFinish entry: " + item + ", mCtx: " + mCtx);
			if (mCtx != null && getDownloadQueue().isEmpty()) {
				if (!saveDownloads.isEmpty()) {
					startAllDownload(mCtx);
				}
			}
			
			saveDownloads.clear();
			
			Logger.d(TAG, "DOWNLOAD_OPEN 6 OpenStatusListener.onFinish: " + item);
		}
	};
	
	/**
	 * Checks network, SD card and the Wi-Fi-only setting, then delegates with isMobileContinue
	 * true when the user confirmed the mobile-data dialog and false when no dialog was needed.
	 */
	public static void startDownloadAll(final Context context, final List<ShareEntry> selectedEntries) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Utils.showToast(context, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
			
			return;
		}
		
		if (!Utils.isMountSdCard(context)) {
			Utils.showToast(context, R.string.please_insert_sdcard, Toast.LENGTH_SHORT);
			
			return;
		}
		
		if(Utils.isOnlyWifiAndIsMobile(context)){
			
			Utils.showMobileContinueDialog(context, new OnPositiveClickListenerInterface() {

				@Override
				public void onClick() {
					startDownloadAll(context, selectedEntries, true);
				}
			});
		} else {
			startDownloadAll(context,selectedEntries, false);
		}
	}
	
	
	/**
	 * doInBackground skips any share entry that has a download record whose file exists, and any
	 * entry whose pathOrCopyRef already has a database record. Each remaining entry gets a temp
	 * path and a database insert. It is added to the result even if the insert fails.
	 * onPostExecute notifies onBatchCreate, appends the result to the queue and starts only its
	 * first entry, and only if the queue was empty beforehand.
	 */
	public static void startDownloadAll(final Context context, final List<ShareEntry> selectedEntries, 
			final boolean isMobileContinue) {
		if (context == null) {
			return;
		}
		
		new VdiskAsyncTask<Void, Void, List<DownloadEntry>>() {
			ProgressDialog mLoading;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mLoading = ProgressDialog.show(context, "", context.getString(R.string.batch_download_loading), 
						true, false);
			}
			
			@Override
			protected void onPostExecute(List<DownloadEntry> result) {
				super.onPostExecute(result);
				String toast;
				List<DownloadEntry> entries = result;
				Logger.d(TAG, "download all onPostExecute task: " + entries.size());
				if (entries.size() == 0) {
					toast = context.getString(R.string.no_selected_file);
				} else {
					toast = String.format(context.getString(R.string.add_some_task), entries.size());
					for (DownloadStatusListener l : DownloadManager.getInstance().getDownloadStatusListeners()) {
						l.onBatchCreate(entries);
					}
					
					LinkedList<DownloadEntry> q = DownloadManager.getInstance().getDownloadQueue();
					boolean startDownload = q.isEmpty();
					q.addAll(entries);
					
					// The flag is set on the same objects that were just queued, before the first
					// task is created, so the started task already sees it.
					if (isMobileContinue) {
						for (DownloadEntry entry: entries) {
							entry.isMobileContinue = true;
						}
					}
					Logger.d(TAG, "startDownload: " + startDownload + "mList.size: " + entries.size());
					if (startDownload && entries.size() > 0) {
						DownloadAsyncTask task = new DownloadAsyncTask(context, entries.get(0),
								VDiskDB.getInstance(context), false);
						task.execute();
					}
				}
				Utils.showToastString(context, toast, Toast.LENGTH_SHORT);
				
				try {
					mLoading.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected List<DownloadEntry> doInBackground(Void... params) {
				final List<DownloadEntry> entries = new ArrayList<DownloadEntry>();
				
				Logger.d(TAG, "mSelectedData: " + selectedEntries.size());
				for (int i = 0; i < selectedEntries.size(); i++) {
					ShareEntry shareEntry = selectedEntries.get(i);
					LocalFileInfo lfi = VDiskDB.getInstance(context).getLocalFile(shareEntry.getFileName(), 
							"download", shareEntry.md5, shareEntry.sha1);
					Logger.d(TAG, "alldownload fileListElt localFileInfo: " + lfi);
					if (lfi == null || lfi.path == null || !new File(lfi.path).exists()) {
						Logger.d(TAG, "alldownload fileListElt download: " + shareEntry.name);
						DownloadEntry entry = DownloadEntry.valueOf(shareEntry,"1");
						DownloadEntry dbEntry = VDiskDB.getInstance(context).getDownloadEntry(entry.pathOrCopyRef);
						if (dbEntry == null) {
							entry.localPath = Utils.createDownloadTempFile(context, entry.name);
							entries.add(entry);
							
							boolean success = VDiskDB.getInstance(context).insertDownloadEntry(entry);
							Logger.d(TAG, "btn_download_all background insert entry success: " + success);
						}
					}
				}
				
				return entries;
			}
		}.execute();
	}
	
	/**
	 * 批量下载选中的文件（跳过文件夹）
	 */
	
	public static void startDownloadAll(final Context ctx, final ArrayList<FileListElt> selectedData,
			final boolean isMobileContinue) {
		
		Logger.d(TAG, "startDownloadAll selectedData.size: " + selectedData.size());
		
		if (ctx == null) {
			return;
		}
		
		if (!NetworkUtil.isNetworkAvailable(ctx)) {
			Utils.showToast(ctx, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
			
			return;
		}
		
		if (!Utils.isMountSdCard(ctx)) {
			Utils.showToast(ctx, R.string.please_insert_sdcard, Toast.LENGTH_SHORT);
			
			return;
		}
		
		new VdiskAsyncTask<Void, Void, List<DownloadEntry>>() {
			ProgressDialog mLoading;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
    			int theme = Prefs.getThemeModePrefs(ctx);
        		// Theme mode 2 builds the dialog with R.style.dialog and sets its options by hand;
        		// any other mode uses the stock ProgressDialog.show.
        		if (theme == 2) {
        			mLoading = new ProgressDialog(ctx, R.style.dialog);
            		
        			mLoading.setIndeterminate(true);
        			mLoading.setCancelable(false);
        			mLoading.setMessage(ctx.getString(R.string.batch_download_loading));
            		
        			mLoading.show();
        		} else {
        			mLoading = ProgressDialog.show(ctx, "", ctx.getString(R.string.batch_download_loading), true, false);	
        		}
				
			}
			
			@Override
			protected void onPostExecute(List<DownloadEntry> result) {
				super.onPostExecute(result);
				String toast;
				List<DownloadEntry> entries = result;
				Logger.d(TAG, "download all onPostExecute task: " + entries.size());
				if (entries.size() == 0) {
					toast = ctx.getString(R.string.no_selected_file);
				} else {
					toast = String.format(ctx.getString(R.string.add_some_task), entries.size());
					for (DownloadStatusListener l : DownloadManager.getInstance().getDownloadStatusListeners()) {
						l.onBatchCreate(entries);
					}
					
					LinkedList<DownloadEntry> q = DownloadManager.getInstance().getDownloadQueue();
					
					Logger.d(TAG, "startDownloadAll q before size: " + q.size());
					
					boolean startDownload = q.isEmpty();
					q.addAll(entries);
					
					Logger.d(TAG, "startDownloadAll q size: " + q.size());
					
					if (isMobileContinue) {
						for (DownloadEntry entry: entries) {
							entry.isMobileContinue = true;
						}
					}
					
					Logger.d(TAG, "startDownload: " + startDownload + "mList.size: " + entries.size());
					if (startDownload && entries.size() > 0) {
						DownloadAsyncTask task = new DownloadAsyncTask(ctx, entries.get(0),
								VDiskDB.getInstance(ctx), false);
						task.execute();
					}
				}
				Utils.showToastString(ctx, toast, Toast.LENGTH_SHORT);
				
				try {
					mLoading.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected List<DownloadEntry> doInBackground(Void... params) {
				final List<DownloadEntry> entries = new ArrayList<DownloadEntry>();
				
				Logger.d(TAG, "mSelectedData: " + selectedData.size());
				if (!selectedData.isEmpty()) {
					for (int i = 0; i < selectedData.size(); i++) {
						FileListElt fileListElt = selectedData.get(i);
						Logger.d(TAG, "alldownload fileListElt: " + fileListElt.name + ", i: " + i);
						if (fileListElt.entry.isDir) {
							continue;
						}
						
						try {
							LocalFileInfo lfi = VDiskDB.getInstance(ctx).getLocalFile(fileListElt.name, "download", fileListElt.entry.md5, fileListElt.entry.sha1);
							Logger.d(TAG, "alldownload fileListElt localFileInfo: " + lfi + ", md5: " + fileListElt.entry.md5);
							if (lfi == null || lfi.path == null || !new File(lfi.path).exists()) {
								Logger.d(TAG, "alldownload fileListElt download: " + fileListElt.name);
								DownloadEntry entry = DownloadEntry.valueOf(fileListElt.entry);
								DownloadEntry dbEntry = VDiskDB.getInstance(ctx).getDownloadEntry(entry.pathOrCopyRef);
								if (dbEntry == null) {
									entry.localPath = Utils.createDownloadTempFile(ctx, entry.name);
									entries.add(entry);
									
									boolean success = VDiskDB.getInstance(ctx).insertDownloadEntry(entry);
									Logger.d(TAG, "btn_download_all background insert entry success: " + success);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
	
					}
				}
				
				return entries;
			}
		}.execute();
		
	}
	
	/**
	 * Each saved entry is passed through DownloadEntry.valueOf, given state 2, and keeps its
	 * isChecked flag. The list is saved in a batch and reported through onBatchUpdate, then
	 * appended to the queue. mOpenStatusListener calls this only when the queue is empty, so the
	 * head that gets started is the first restored entry. On any exception a cancel-failed toast
	 * is shown.
	 */
	public void startAllDownload(Context ctx) {
		
		Logger.d(TAG, "DOWNLOAD_OPEN startAllDownload");
		
		try {
			List<DownloadEntry> list = getDownloadQueue();
			VDiskDB mDBUtils = VDiskDB.getInstance(ctx);
			
			List<DownloadEntry> saveList = new ArrayList<DownloadEntry>();
			for (DownloadEntry item : saveDownloads) {
				DownloadEntry newItem = DownloadEntry.valueOf(item);
				newItem.state = String.valueOf(2);
				newItem.isChecked = item.isChecked;
				saveList.add(newItem);
			}
			
			mDBUtils.batchUpdateDownloadEntry(saveList);
			
			saveDownloads.clear();
			
			for (DownloadStatusListener l : getInstance().getDownloadStatusListeners()) {
				l.onBatchUpdate(saveList);
			}
			list.addAll(saveList);
			
			if (list.size() > 0) {
				DownloadAsyncTask task = new DownloadAsyncTask(ctx, list.get(0), mDBUtils, false);
				task.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToastString(ctx, ctx.getString(R.string.transfer_cancel_failed), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Appends only if the entry is not already queued, and fires onCreate to every listener. A
	 * task starts only when the queue size becomes 1, meaning this entry is the sole and head
	 * entry. Later entries just wait. Toasts are suppressed for opens.
	 */
	private void beginDownloadFile(VDiskDB vDiskDB, Context ctx, DownloadEntry downloadEntry, boolean isOpen, boolean isLocalExits) {
		Logger.d(TAG, "beginDownloadFile: " + downloadEntry);
		
		if (!getDownloadQueue().contains(downloadEntry)) {
			getDownloadQueue().addLast(downloadEntry);
			
			Logger.d(TAG, "add queue: " + downloadEntry);
			
			for (DownloadStatusListener l : getDownloadStatusListeners()) {
				l.onCreate(downloadEntry, isLocalExits);
			}
			
			Logger.d(TAG, "beginDownloadFile queue size: " + getDownloadQueue().size());
			if (getDownloadQueue().size() == 1) {
				DownloadAsyncTask task = new DownloadAsyncTask(ctx, downloadEntry, vDiskDB, isOpen);
				task.execute();
			}
			
			if (!isOpen) {
				String toast = String.format(ctx.getString(R.string.add_task), downloadEntry.name);
				Utils.showToastString(ctx, toast, Toast.LENGTH_SHORT);
			}
		} else {
			if (!isOpen) {
				String toast = String.format(ctx.getString(R.string.task_in_queue), downloadEntry.name);
				Utils.showToastString(ctx, toast, Toast.LENGTH_SHORT);
			}
		}
	}
	
	
	/**
	 * 暂停队列中所有的下载任务
	 */
	public static void pauseAllDownloadQueueEntry(Context ctx) {
		if(ctx == null) {
			return;
		}
		LinkedList<DownloadEntry> q = DownloadManager.getInstance().getDownloadQueue();
		Logger.d(TAG, "pauseAllDownloadQueueEntry q.size: " + q.size());
		VDiskDB vDiskDB = VDiskDB.getInstance(ctx);
		try {
			DownloadEntry workingEntry = null;
			for (DownloadEntry item : q) {
				if (Integer.parseInt(item.state) == 1) {
					workingEntry = item;
				}
				item.state = String.valueOf(5);
			}
			vDiskDB.batchUpdateDownloadEntry(q);
			Logger.d(TAG, "all pause workingEntry: " + workingEntry);
			if (workingEntry != null) {
				boolean success = workingEntry.cancel(true);
				Logger.d(TAG, "all pause workingEntry success: " + success);
			}
			// 清空队列
			DownloadManager.getInstance().getDownloadQueue().clear();
			NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(
					Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.cancel(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToastString(ctx, ctx.getString(R.string.transfer_cancel_failed), Toast.LENGTH_SHORT);
		}
		return;
	}
	
	
	/**
	 * 取下载成功的本地文件
	 */
	public static File getDonwloadLocalFile(Context context, String name, String md5, String sha1) {
		Logger.d(TAG, "getDonwloadLocalFile: " + name + ", md5: " + md5 + ", sha1: " + sha1);
		File file = null;
		LocalFileInfo lfi = VDiskDB.getInstance(context).getLocalFile(name, "download", md5, sha1);
		if (lfi != null && "download".equals(lfi.source)) {
			file = new File(lfi.path);
			if (!file.exists()) {
				file = null;
			}
		}
		return file;
	}
	
	/**
	 * 按优先级取本地文件（1. 下载成功 2. 上传成功 3. 相册）
	 */
	public static File getLocalFile(Context context, String name, String md5, String sha1, long size) {
		Logger.d(TAG, "getLocalFile: " + name + ", md5: " + md5 + ", sha1: " + sha1);
		File file = null;
		LocalFileInfo lfi = VDiskDB.getInstance(context).getLocalFile(name, "download", md5, sha1);
		if (lfi != null) {
			file = new File(lfi.path);
		} else {
			lfi = VDiskDB.getInstance(context).getLocalFile(name, "upload", md5, sha1);
			if (lfi != null) {
				file = new File(lfi.path);
			} else {
				ContentResolver cr = context.getContentResolver();
				Cursor cursor = null;
				
				try {
					if (TypeUtils.isImageFile(name)) {
						String[] IMAGE_COLUMNS = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
								MediaStore.Images.ImageColumns.SIZE };
						
						cursor = cr.query (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS,
								MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[] { name }, null);
					} else if (TypeUtils.isVideo(name)) {
						String[] VIDEO_COLUMNS = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
								MediaStore.Images.ImageColumns.SIZE };
						cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, 
								MediaStore.Video.Media.DISPLAY_NAME + " = ?", new String[] { name }, null);
					}
					
					if (null != cursor && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
						cursor.close();
						file = new File(path);
						if (file.exists()) {
							// 小于1M的文件校验md5，否则只比较文件大小
							if (size < 1048576L) {
								if (md5.equals(Digest.md5sum(file.getPath()))) {
									return file;
								}
							} else {
								if (file.length() == size) {
									return file;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor may already have been closed after its first row was read, so it
					// is closed here only if it is still open.
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				file = null;
			}
		}
		return file;
	}
	
	/**
	 * The open time is recorded on a separate thread, so the database write does not hold up the
	 * UI. Text files always count as handled. Music or video that no app can show and that has no
	 * stream URL, and any other type, falls through to openWithIntent with the not-supported
	 * handling enabled.
	 */
	public static void openFile(final File file, boolean fromLocalFav, final Activity activity, Entry downloadEntry) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				VDiskDB.getInstance(activity).updateLocalFileOpenTime(file.getPath(), 
						String.valueOf(new Date().getTime()));
			}
		}).start();
		
		Logger.d(TAG, "openFile file: " + file + ", entry: " + downloadEntry);
		boolean opened = false;
		
		boolean isImage = TypeUtils.isImageFile(file.getName());
		
		if (isImage) {
			ArrayList<ImageClientRequest> clientRequests = new ArrayList<ImageClientRequest>();
			int currentPosition = 0;
			
			// Non-image entries in orderList are skipped, so the position counts images only.
			// Example: orderList a.jpg, b.txt, c.jpg while opening c.jpg gives two requests and
			// position 1. If the file's path is not in the list, the position stays 0.
			if (null != orderList) {
				for (LocalFileInfo lfi : orderList) {
					boolean isImage2 = TypeUtils.isImageFile(lfi.filename);
					
					if (isImage2) {
						ImageClientRequest imageClientRequest = new ImageClientRequest();
						imageClientRequest.exists = true;
						imageClientRequest.uri = Uri.parse(lfi.path);
						imageClientRequest.name = lfi.filename;
						
						clientRequests.add(imageClientRequest);
						
						if (file.getPath().equals(lfi.path)) {
							currentPosition = clientRequests.indexOf(imageClientRequest);
						}	
					}
				}
				
				orderList = null;
			} else {
				Logger.d(TAG, "openFile file.getPath(): " + file.getPath());
				ImageClientRequest imageClientRequest = new ImageClientRequest();
				imageClientRequest.exists = true;
				imageClientRequest.uri = Uri.parse(file.getPath());
				imageClientRequest.name = file.getName();
				
				clientRequests.add(imageClientRequest);
			}
			
			Intent intent = new Intent(activity, ImagePagerActivity.class);
			intent.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_POSITION, currentPosition);
			intent.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_DOWNLOAD_LOCAL_SOURCE, fromLocalFav);
			sClientRequests.clear();
			sClientRequests.addAll(clientRequests);
			activity.startActivity(intent);
			
			opened = true;
		} else if (TypeUtils.isMusic(file.getName()) || TypeUtils.isVideo(file.getName())) {
			// The first attempt suppresses the not-supported message, so a failure can still fall
			// back to streaming and, after that, to the final openWithIntent call.
			opened = openWithIntent(file, activity, false);
			
			/* 流媒体播放 */
            if (!opened
                    && downloadEntry != null
                    && (downloadEntry.existsAudioMp3URL() 
                    		|| downloadEntry.existsVideoMp4URL())) {
            	Intent intent = new Intent(activity, VdiskMediaPlayer.class);
                intent.putExtra("entry", (Serializable) downloadEntry);
                activity.startActivity(intent);
                opened = true;
            }
		} else if (file.getName().toLowerCase(Locale.CHINA).endsWith(".txt")) {
			final SharedPreferences prefs = activity.getSharedPreferences(Constants.READER_PREFS, Context.MODE_PRIVATE);
			boolean useInAppNoHint = prefs.getBoolean("use_inapp_no_hint", false);
			boolean useInApp = prefs.getBoolean("use_inapp", false);
			
			// If the user ticked not to be asked again, the stored choice decides: the in-app
			// reader, or an external viewer with the dialog as a fallback. Otherwise the dialog
			// asks each time.
			if (useInAppNoHint) {
				if (useInApp) {
					new AsyncTask<Void, Void, Bundle>(){
						ProgressDialog mLoading;
						
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							int theme = Prefs.getThemeModePrefs(activity);
							if (theme == 2) {
								mLoading = new ProgressDialog(activity, R.style.dialog);
								
								mLoading.setIndeterminate(true);
								mLoading.setCancelable(false);
								mLoading.setMessage("加载中...");
								
								mLoading.show();
							} else {
								mLoading = ProgressDialog.show(activity, "", "加载中...", true, false);	
							}
						}
						
						@Override
						protected void onPostExecute(Bundle result) {
							super.onPostExecute(result);
							Intent intent = new Intent(activity, ReaderActivity.class);
			                String mimeType = (String) TypeUtils.getMIMEType(activity, file.getName())[0];
			                intent.setDataAndType(Uri.fromFile(file), mimeType);
			                intent.putExtras(result);
			                activity.startActivity(intent);
			                
			                try {
			                	mLoading.dismiss();
			                } catch (Exception e) {
			                	e.printStackTrace();
			                }
						}
						
						@Override
						protected Bundle doInBackground(Void... params) {
							Database mDatabase = new Database(activity);
							String charset = Utils.getFileCharset(file.getAbsolutePath());
							long initPos = mDatabase.getMarkPos(file.getAbsolutePath());
							
							Bundle bundle = new Bundle();
							bundle.putString("charset", charset);
							bundle.putLong("initPos", initPos);
							return bundle;
						}
					}.execute();
				} else {
					if (!openWithIntent(file, activity, false)) {
						showUseInAppReaderDialog(activity, activity, file);
					}
				}
			} else {
				showUseInAppReaderDialog(activity, activity, file);
			}
			opened = true;
		}
		
		if (!opened) {
			openWithIntent(file, activity, true);
		}
	}
	
	private static void showNotSupport(Activity activity) {
		Utils.showToastString(activity, activity.getString(R.string.not_support_file_format), Toast.LENGTH_SHORT);
	}
	
	/**
	 * Starts ACTION_VIEW with the MIME type from TypeUtils and returns true if startActivity did
	 * not throw. On failure with showNotSupport set, a name ending in a listed extension gets a
	 * dialog offering the recommended-reader screen, and other names get a toast. The match is a
	 * case-sensitive endsWith without the dot, so "report.PDF" is not matched, while "xdoc"
	 * matches "doc".
	 */
	private static boolean openWithIntent(File file, Activity activity, boolean showNotSupport) {
		boolean opened = false;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			/* 在intent中加入FLAG_ACTIVITY_NEW_TASK flag */
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.putExtra("fromVdisk", true);
			
			String type = (String) TypeUtils.getMIMEType(activity, file.getName())[0];
			intent.setDataAndType(Uri.fromFile(file), type);
			Logger.i(TAG, "types - " + type);
			activity.startActivity(intent);
			opened = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (showNotSupport) {
					String all = "bmp,chm,csv,doc,docx,dot,dotx,ebk,epub,gif,html,iwork,jpg,log,mp3,mp4,mov,m4a,pdb,pdf,png,ppt,pptx,pps,ppsx,pot,potx,rar,rtf,txt,umd,xls,xlsx,xlt,xltx,zip";
					String[] splits = all.split(",");
					boolean show = false;
					for (String s: splits) {
						if (file.getName().endsWith(s)) {
							show = true;
							break;
						}
					}
					if (show) {
		        		DialogUtils.showNormalDialog(activity,
								R.string.download_file_open_title,
								activity.getResources().getString(R.string.download_file_open_msg),
								activity.getResources().getString(R.string.download_file_open_yes),
								activity.getResources().getString(R.string.download_file_open_no),
								new OnPositiveClickListenerInterface() {
									
									@Override
									public void onClick() {
										Intent intent = new Intent(activity, VDiskRecommonedReaderAppActivity.class);
										activity.startActivity(intent);
									}
								});
					} else {
						showNotSupport(activity);
					}
			}
		}
		return opened;
	}
	

	/**
	 * Each request uses the local path when the element exists locally and the remote path
	 * otherwise. The position is the index of currentElt in the input list, which is -1 if
	 * currentElt is absent. The private-source flag is set for the pager.
	 */
	public static void openThumbnailFile(Context ctx, FileListElt currentElt, List<FileListElt> multiFilterImageList, boolean fromLocalFav) {
		ArrayList<ImageClientRequest> clientRequests = new ArrayList<ImageClientRequest>();
		
		for (FileListElt elt : multiFilterImageList) {
			ImageClientRequest imageClientRequest = new ImageClientRequest();
			imageClientRequest.path = elt.entry.path;
			imageClientRequest.exists = elt.isLocalExits;
			if (elt.isLocalExits) {
				imageClientRequest.uri = Uri.parse(elt.localPath);
			} else {
				imageClientRequest.uri = Uri.parse(elt.entry.path);
			}
			imageClientRequest.name = elt.entry.getFileName();
			imageClientRequest.md5 = elt.entry.md5;
			imageClientRequest.sha1 = elt.entry.sha1;
			imageClientRequest.size = elt.entry.size;
			imageClientRequest.bytes = elt.entry.bytes;
			
			clientRequests.add(imageClientRequest);
		}
		
		int currentPosition = multiFilterImageList.indexOf(currentElt);
		
		Intent intent = new Intent(ctx, ImagePagerActivity.class);
		intent.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_POSITION, currentPosition);
		intent.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_DOWNLOAD_LOCAL_SOURCE, false);
		intent.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_PRIVATE_SOURCE, true);
		sClientRequests.clear();
		sClientRequests.addAll(clientRequests);
		ctx.startActivity(intent);
	}
	
	/**
	 * A one-character path gets the file name appended to it, and the current element is then
	 * matched by file name; longer paths are matched by full path. The last match wins, and the
	 * position defaults to 0. A local URI is used only when the element exists locally and has a
	 * non-empty localPath.
	 */
	public static void openShareFriendThumbnailFile(Context ctx, ShareFriendListElt currentElt, List<ShareFriendListElt> multiFilterImageList, boolean fromLocalFav) {
		ArrayList<ImageClientRequest> clientRequests = new ArrayList<ImageClientRequest>();
		
		int currentPosition = 0;
		for (ShareFriendListElt elt : multiFilterImageList) {
			ImageClientRequest imageClientRequest = new ImageClientRequest();
			if (elt.entry.path.length() == 1) {
				imageClientRequest.path = elt.entry.path + elt.entry.getFileName();				
			} else {
				imageClientRequest.path = elt.entry.path;
			}
			
			imageClientRequest.friendCopyRef = elt.entry.copy_ref;
			imageClientRequest.exists = elt.isLocalExits;
			if (elt.isLocalExits && !TextUtils.isEmpty(elt.localPath)) {
				imageClientRequest.uri = Uri.parse(elt.localPath);
			} else {
				imageClientRequest.uri = Uri.parse(elt.entry.path);
			}
			imageClientRequest.name = elt.entry.getFileName();
			imageClientRequest.md5 = elt.entry.md5;
			imageClientRequest.sha1 = elt.entry.sha1;
			imageClientRequest.size = elt.entry.size;
			imageClientRequest.bytes = elt.entry.bytes;
			
			clientRequests.add(imageClientRequest);
			
			if (elt.entry.path.length() == 1) {
				if (currentElt.entry.getFileName().equals(elt.entry.getFileName())) {
					currentPosition = clientRequests.indexOf(imageClientRequest);
				}
			} else {
				if (currentElt.entry.path.equals(elt.entry.path)) {
					currentPosition = clientRequests.indexOf(imageClientRequest);
				}
			}
		}
		
		Intent intent = new Intent(ctx, ImagePagerActivity.class);
		intent.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_POSITION, currentPosition);
		intent.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_DOWNLOAD_LOCAL_SOURCE, false);
		intent.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_SHARE_FRIEND_SOURCE, true);
		sClientRequests.clear();
		sClientRequests.addAll(clientRequests);
		ctx.startActivity(intent);
	}
	
	/**
	 * Both buttons store use_inapp and the checkbox state in use_inapp_no_hint, which openFile
	 * reads to decide later opens. Accepting loads the charset and mark position in the background
	 * and opens ReaderActivity. Declining opens an external viewer with the not-supported handling
	 * enabled.
	 */
	private static void showUseInAppReaderDialog(final Context ctx, final Activity mActivity, final File file) {
		final SharedPreferences prefs = mActivity.getSharedPreferences(Constants.READER_PREFS, Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.reader_alert_dialog, null);
        final CheckBox ch_exit = (CheckBox) v.findViewById(R.id.cb_no_more_appear);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_title.setText("正在打开txt文件，是否使用微盘阅读器？");
        DialogUtils.showCustomDialog(ctx, R.string.network_notify_title, v, 
        		new OnPositiveClickListenerInterface() {
		
					@Override
					public void onClick() {
						prefs.edit()
            			.putBoolean("use_inapp", true)
            			.putBoolean("use_inapp_no_hint", ch_exit.isChecked())
            			.commit();
						
						new AsyncTask<Void, Void, Bundle>(){
							ProgressDialog mLoading;
							
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								int theme = Prefs.getThemeModePrefs(ctx);
								if (theme == 2) {
									mLoading = new ProgressDialog(ctx, R.style.dialog);
									
									mLoading.setIndeterminate(true);
									mLoading.setCancelable(false);
									mLoading.setMessage("加载中...");
									
									mLoading.show();
								} else {
									mLoading = ProgressDialog.show(ctx, "", "加载中...", true, false);	
								}
							}
							
							@Override
							protected void onPostExecute(Bundle result) {
								super.onPostExecute(result);
								Intent intent = new Intent(mActivity, ReaderActivity.class);
				                String mimeType = (String) TypeUtils.getMIMEType(ctx, file.getName())[0];
				                intent.setDataAndType(Uri.fromFile(file), mimeType);
				                intent.putExtras(result);
				                mActivity.startActivity(intent);
				                
				                try {
				                	mLoading.dismiss();
				                } catch (Exception e) {
				                	e.printStackTrace();
				                }
							}
							
							@Override
							protected Bundle doInBackground(Void... params) {
								Database mDatabase = new Database(ctx);
								String charset = Utils.getFileCharset(file.getAbsolutePath());
								long initPos = mDatabase.getMarkPos(file.getAbsolutePath());
								
								Bundle bundle = new Bundle();
								bundle.putString("charset", charset);
								bundle.putLong("initPos", initPos);
								return bundle;
							}
						}.execute();
					}
				},
				new OnNegativeClickListenerInterface() {
					@Override
					public void onClick() {
						prefs.edit()
            			.putBoolean("use_inapp", false)
            			.putBoolean("use_inapp_no_hint", ch_exit.isChecked())
            			.commit();
						
						openWithIntent(file, mActivity, true);
					}
				});
        return;
	}
	
}
