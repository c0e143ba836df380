/*
 * Backs a sticky-header upload list whose rows are the auto-backup status, the in-progress upload
 * tasks and the finished uploads. Control rows for start/pause/cancel all and clear history sit
 * between the sections. Positions are mapped onto two lists, mUploadingList and mUploadedList,
 * which the owning screen replaces through the setters and reloads through
 * UpdateUploadViewCallback. Bulk and single-row actions write task state to VDiskDB, cancel or
 * refill the UploadManager queue shared through the queue field, then ask the callback to reload.
 * Selection state lives on the entries themselves, with mCheckedCount mirroring how many are
 * checked.
 */
package com.sina.weipan.activity.upload;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.sina.VDisk.R;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.SimpleUploadTask;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Row layout, for u uploading and d uploaded entries: row 0 is auto-backup. With u > 0, row 1 is
 * the control row, rows 2..u+1 are tasks, row u+2 is clear-history and uploaded entries follow
 * from u+3. With u == 0 and d > 0, row 1 is clear-history and uploaded entries start at 2. For
 * example, u=2 and d=3 gives 8 rows: 0 backup, 1 control, 2–3 tasks, 4 clear, 5–7 uploaded.
 */
public class UploadListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	/**
	 * Item view types; the first three also index mHeaderNames and serve as header ids.
	 */
	public static final int TYPE_AUTO_BACKUP = 0;
	public static final int TYPE_UPLOADING = 1;
	public static final int TYPE_UPLOADED = 2;
	public static final int TYPE_UPLOAD_CONTROL = 3;
	public static final int TYPE_CLEAR_UPLOAD_HISTORY = 4;
	
	/**
	 * Ids passed to showAlertDialog to choose which confirmation dialog to show.
	 */
	private static final int ALERT_CLEAR_UPLOAD_HISTORY = 5;
	private static final int ALERT_CANCEL_ALL = 6;
	private final String TAG = "UploadListAdapter";
	
	private Context mContext;
	private UpdateUploadViewCallback mUploadViewCallback;
	
	private LayoutInflater mInflater;
	
	/**
	 * Indexed by TYPE_AUTO_BACKUP, TYPE_UPLOADING and TYPE_UPLOADED; the last two are format
	 * templates filled with the section's entry count in getHeaderView.
	 */
	String[] mHeaderNames;
	
	private boolean isEditMode = false;
	
	ArrayList<UploadTask> mUploadingList;
	ArrayList<UploadedEntry> mUploadedList;
	private ImageFetcher mImageWorker;
	
	/**
	 * Number of entries whose isChecked is true; kept in step by checkAll, removeSelection and
	 * toggleChecked rather than recounted.
	 */
	private int mCheckedCount;
	/**
	 * Remaining auto-backup item count shown in row 0; zero or less hides the counter and progress
	 * bar.
	 */
	private int mBackupLeft;
	
	/**
	 * Upload queue taken from UploadManager; the comments below treat index 0 as the task
	 * currently being worked on.
	 */
	private LinkedList<UploadTask> queue;
	
	public UploadListAdapter(Context context,	UpdateUploadViewCallback callback) {
		mContext = context;
		mUploadViewCallback = callback;
		mHeaderNames = new String[]{
			context.getString(R.string.tv_upload_header_auto_backup),
			context.getString(R.string.tv_upload_header_uploading),
			context.getString(R.string.tv_upload_header_uploaded)
		};
		
		mInflater = LayoutInflater.from(context);
		// The adapter adds to and clears this queue directly, so it must be the manager's live
		// queue for startAll and pauseAll to affect uploads.
		queue = UploadManager.getInstance(context).getUploadQueue();
		
		mImageWorker = new ImageFetcher(context, 80);
        mImageWorker.setImageCache(new ImageCache(context, "vdisk_thumnail"));
        mImageWorker.setLoadingImage(Utils.getResIdFromAttribute(mContext, R.attr.picture_icon));
        mImageWorker.setImageFadeIn(false);

		// Starts both lists empty, so getCount and the type lookups work before the setters are
		// called.
		initData() ;
	}
	
	private void initData() {
		 mUploadingList = new ArrayList<UploadTask>();
		 
		 UploadTask info = new SimpleUploadTask();
		 
		 info.filename = "正在上传......";
		 mUploadedList = new ArrayList<UploadedEntry>();
		 
		 UploadedEntry finishedInfo = new UploadedEntry();
		 finishedInfo.fileName = "已经上传.....";
	}
	
	public void setUploadingList(ArrayList<UploadTask> uploadingList) {
		mUploadingList = uploadingList;
	}
	
	public void setUploadedList(ArrayList<UploadedEntry> uploadedList) {
		mUploadedList = uploadedList;
	}

	public ArrayList<UploadTask> getUploadingList() {
		return mUploadingList;
	}
	
	public ArrayList<UploadedEntry> getUploadedList() {
		return mUploadedList;
	}
	
	/**
	 * Follows the row layout described on the class. Returns -1 only for positions outside that
	 * layout.
	 */
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_AUTO_BACKUP;
		}
		if (!mUploadingList.isEmpty()) {
			if (position == 1) {
				return TYPE_UPLOAD_CONTROL;
			} else if (position > mUploadingList.size() + 1) {
				if (position == mUploadingList.size() + 2) {
					return TYPE_CLEAR_UPLOAD_HISTORY;
				} else {
					return TYPE_UPLOADED;
				}
			} else {
				return TYPE_UPLOADING;
			}
		}
		
		if (!mUploadedList.isEmpty()) {
			if (position == 1) {
				return TYPE_CLEAR_UPLOAD_HISTORY;
			} else {
				return TYPE_UPLOADED;
			}
		}
		
	return -1;
	}
	
	/**
	 * Groups rows under headers: row 0 under auto-backup, the control row and task rows under
	 * uploading, and everything after under uploaded. With u=2, positions 0..3 map to headers
	 * 0,1,1,1 and position 4 onward maps to 2.
	 */
	public int getHeaderViewType(int position) {
		if (position == 0) {
			return TYPE_AUTO_BACKUP;
		}
		if (!mUploadingList.isEmpty()) {
			if (position <= mUploadingList.size() + 1) {
				return TYPE_UPLOADING;
			} else {
				return TYPE_UPLOADED;
			}
		} else if(!mUploadedList.isEmpty()) {
			return TYPE_UPLOADED;
		}
		return -1;
	}
	
	public int getViewTypeCount() {
		// One type for each of the five TYPE_ constants, which getItemViewType returns as 0 to 4.
		return 5;
	}
	
	@Override
	public int getCount() {
		// Data rows plus the non-data rows from getUploadControlSize; e.g. u=2, d=0 gives 2+0+2 =
		// 4 rows.
		return mUploadingList.size() + mUploadedList.size() + getUploadControlSize();
	}
	
	/**
	 * Non-data rows: the backup row always, plus one control row per non-empty section
	 * (start/pause/cancel for uploading, clear-history for uploaded).
	 */
	private int getUploadControlSize() {
		if (!mUploadingList.isEmpty() && !mUploadedList.isEmpty()) {
			return 3;
		} else if(mUploadingList.isEmpty() && mUploadedList.isEmpty()) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return null;
		}
		
		if (!mUploadingList.isEmpty()) {
			if (position == 1) {
				return null;
			}
			if (position <= mUploadingList.size() + 1) {
				// Task rows start at position 2, after the backup and control rows.
				return mUploadingList.get(position - 2);
			}
			
			if (position == mUploadingList.size() + 2) {
				return null;
			}
			
			// Subtracts the backup, control and clear-history rows plus the u task rows; with u=2,
			// position 5 maps to uploaded index 0.
			return mUploadedList.get(position - mUploadingList.size() - 3);
		}
		
		if (!mUploadedList.isEmpty()) {
			if (position == 1) {
				return null;
			}
			return mUploadedList.get(position - 2);
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = this.getItemViewType(position);
		
		Log.d("Test", "getView position-->" + position + "; type-->" + type);
		
		ViewHolder holder;
		// Each row type builds its own view kind; the recycled convertView passed back is assumed
		// to match the type, since getViewTypeCount keeps the pools apart.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_AUTO_BACKUP:
				convertView = mInflater.inflate(R.layout.upload_auto_backup_item, parent, false);
				holder.tvAutoBackup = (TextView)convertView.findViewById(R.id.tv_upload_auto_backup_state);
				holder.tvAutoBackupLeft = (TextView)convertView.findViewById(R.id.tv_upload_auto_backup_left);
				holder.ivDiver = (ImageView) convertView.findViewById(R.id.iv_diver);
				holder.pbAutoBackup = (ProgressBar) convertView.findViewById(R.id.pb_backup);
				break;
			case TYPE_UPLOADING:
				convertView = new UploadTaskItemView(mContext, mImageWorker);
				break;
				
			case TYPE_UPLOADED:
				convertView = new UploadedItemView(mContext, mImageWorker);
				break;
			case TYPE_UPLOAD_CONTROL:
			// The control and clear-history rows share one layout and listeners; the binding step
			// below only toggles which buttons are visible.
			case TYPE_CLEAR_UPLOAD_HISTORY:
				convertView = mInflater.inflate(R.layout.upload_control_item, parent, false);
				holder.btnCancelAll = (Button)convertView.findViewById(R.id.bt_uploading_cancel_all);
				holder.btnChangeAll = (Button)convertView.findViewById(R.id.bt_uploading_change_all);
				holder.btnClearHistory = (Button)convertView.findViewById(R.id.bt_uploaded_clear_history);
				
				holder.btnClearHistory.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showAlertDialog(ALERT_CLEAR_UPLOAD_HISTORY);
					}
				});
				
				holder.btnChangeAll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final View btn = v;
						Button button = (Button)btn;
						// The button's current label decides the action: the start-all label opens
						// the start confirmation, any other label opens the pause one.
						if (button.getText().equals(mContext.getString(R.string.button_upload_start_all))) {
				        	DialogUtils.showNormalDialog(mContext, 
				        			R.string.network_notify_title, 
				        			mContext.getResources().getString(R.string.dialog_consist_transfer_start_all), 
				        			new DialogUtils.OnPositiveClickListenerInterface() {
										
										@Override
										public void onClick() {
											startAll(btn, true);
										}
									});
				        	
				        } else {
				        	DialogUtils.showNormalDialog(mContext, 
				        			R.string.network_notify_title, 
				        			mContext.getResources().getString(R.string.dialog_consist_transfer_pause_all), 
				        			new DialogUtils.OnPositiveClickListenerInterface() {
										
										@Override
										public void onClick() {
											pauseAll(btn);
										}
									});
				        }
					}
				});
				
				holder.btnCancelAll.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						UserReport.onEvent(mContext, "upload_list_cancel_all");
						showAlertDialog(ALERT_CANCEL_ALL);
					}
				});
				
				break;
			default:
				break;
			}
			
			// A holder is attached to every new row, even item views that use none of its fields.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		switch (type) {
		case TYPE_AUTO_BACKUP:
			Log.d("Test", "auto backup.......");
			holder.tvAutoBackup.setText(Prefs.getBackupPrefs(mContext) ? 
					mContext.getString(R.string.tv_upload_auto_backup_state_on) : 
						mContext.getString(R.string.tv_upload_auto_backup_state_off));
			
			// The count and progress bar appear only when backup is enabled and items remain.
			if (!Prefs.getBackupPrefs(mContext) || mBackupLeft <= 0) {
				holder.tvAutoBackupLeft.setVisibility(View.INVISIBLE);
				holder.pbAutoBackup.setVisibility(View.GONE);
			} else {
				holder.tvAutoBackupLeft.setVisibility(View.VISIBLE);
				holder.tvAutoBackupLeft.setText("(" + "剩余"+mBackupLeft + "个" + ")");
				
				holder.pbAutoBackup.setVisibility(View.VISIBLE);
			}
			
			if (mUploadedList.isEmpty() && mUploadingList.isEmpty()) {
				holder.ivDiver.setVisibility(View.GONE);
			} else {
				holder.ivDiver.setVisibility(View.GONE);
			}
			break;

		case TYPE_UPLOADING:
			Log.d("Test", "uploading.......");
			// getItem may return null for a non-data row, so the instanceof check guards the cast.
			if (this.getItem(position) instanceof UploadTask) {
				((UploadTaskItemView) convertView).update((UploadTask) this.getItem(position), isEditMode);
				ImageButton btnCancel = (ImageButton) convertView.findViewById(R.id.bt_uploading_cancel);
				// The row position is stored on the cancel button so mUploadCancelListener can
				// find the task when clicked.
				btnCancel.setTag(Integer.valueOf(position));
				btnCancel.setOnClickListener(mUploadCancelListener);
			}
			break;

		case TYPE_UPLOADED:
			Log.d("Test", "uploaded.......");
			if (this.getItem(position) instanceof UploadedEntry) {
				((UploadedItemView) convertView).update((UploadedEntry) this.getItem(position), isEditMode);
			}
			break;
			
		case TYPE_UPLOAD_CONTROL:
			holder.btnCancelAll.setVisibility(View.VISIBLE);
			holder.btnChangeAll.setVisibility(View.VISIBLE);
			holder.btnClearHistory.setVisibility(View.GONE);
			
			// Shows pause-all if any task is in state 1 or 2 (working or queued, per the cancel
			// listener's comments); otherwise shows start-all.
			boolean isShowStart = true;
			//显示哪一个
			for (UploadTask uploadTask : mUploadingList) {
				if (Integer.parseInt(uploadTask.state) == 2
						|| Integer.parseInt(uploadTask.state) == 1) {
					isShowStart = false;
					break;
				}
			}
			
			holder.btnChangeAll.setText(isShowStart ? 
					mContext.getString(R.string.button_upload_start_all) : 
						mContext.getString(R.string.button_upload_pause_all));
			
			break;
			
		case TYPE_CLEAR_UPLOAD_HISTORY:
			holder.btnCancelAll.setVisibility(View.GONE);
			holder.btnChangeAll.setVisibility(View.GONE);
			holder.btnClearHistory.setVisibility(View.VISIBLE);
			
			break;
			
		default:
			break;
		}
		
		return convertView;
	}
	
	//全部开始，全部停止，重置文件信息，恢复队列，重新发起列表
	private void startAll(View btn, boolean insistTransfer) {
		btn.setEnabled(false);
		UserReport.onEvent(mContext, "upload_list_continue_all");
		// Without a network the method stops before touching the database or queue, re-enabling
		// the button first.
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			// 当前网络不可用，给用户提示，此操作中断
			Utils.showToastString(mContext, mContext.getString(R.string.no_network_connection_toast),
					Toast.LENGTH_SHORT);
			btn.setEnabled(true);
			return;
		}
		
		try {
			VDiskDB db = VDiskDB.getInstance(mContext);
			List<UploadTask> newEntries = new ArrayList<UploadTask>();
			for (UploadTask task : mUploadingList) {
				// Works on copies made through valueOf; the list's contents are then replaced so
				// the adapter holds the same objects that were saved and queued.
				UploadTask newEntry = task.valueOf(task);
				newEntry.state = String.valueOf(2);
				newEntry.is3GAllowed = insistTransfer;
				newEntries.add(newEntry);
			}
			db.batchUpdateUploadTable(newEntries);
			mUploadingList.clear();
			mUploadingList.addAll(newEntries);
			
			queue.addAll(newEntries); 
			
			mUploadViewCallback.initUploadingList(false);
			// The manager is started only when something was queued; an empty uploading list
			// leaves it idle.
			if (queue.size() > 0) {
				UploadManager.getInstance( mContext).startUpload();
			}
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		btn.setEnabled(true);
		
	}
	
	private NotificationManager notificationManager;
	/**
	 * Marks every listed task with state 9, which the cancel listener's comments group with error
	 * or paused. Stops the head task and empties the queue, then reloads the list from the
	 * database.
	 */
	private void pauseAll(View btn) {
		btn.setEnabled(false);
		UserReport.onEvent(mContext, "upload_list_pause_all");
		VDiskDB db = VDiskDB.getInstance(mContext);
		try {
			List<UploadTask> newEntries = new ArrayList<UploadTask>();
			for (UploadTask task : mUploadingList) {
				UploadTask newEntry = task.valueOf(task);
				newEntry.state = String.valueOf(9);
				newEntries.add(newEntry);
			}
			Logger.d(TAG, "uploading list size:" + mUploadingList.size());
			db.batchUpdateUploadTable(newEntries);
			mUploadingList.clear();
			mUploadingList.addAll(newEntries);

			int mQueueSize = UploadManager.getInstance(mContext).queueSize();
			// Queue size comes from UploadManager; when positive, the head task is cancelled
			// before the whole queue is dropped.
			if (mQueueSize > 0) {
				UploadTask uploader = queue.get(0); // 正在工作的总在队列头部
				uploader.cancel(); // 针对处理中的task cancel
				queue.clear(); // 清空队列
			}
			mUploadViewCallback.initUploadingList(true); // 重新获取当前上传队列列表
			
			// Once the queue is empty the ongoing upload notification is removed.
			if (null != queue && queue.isEmpty()) {
				notificationManager = (NotificationManager) mContext.
						getSystemService(Context.NOTIFICATION_SERVICE);
				if (null != notificationManager) {
					notificationManager.cancel(UploadManager.UPLOAD_NOTIFY_ID);
				}
			}
			
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		btn.setEnabled(true);
	}
	
	
	//取消某个，是要删除数据库记录，取消队列，去初始化列表
	private void deleteRecode(UploadTask info, boolean isWorking, boolean needSearchDb) {
		VDiskDB db = VDiskDB.getInstance(mContext);
		// A working task is the queue head and was already cancelled by the caller, so it is left
		// for the queue's own handling.
		if (!isWorking) {
			if (null != queue && !queue.isEmpty()) {
				queue.remove(info);
			}
		}
		
		notificationManager = (NotificationManager) mContext.
				getSystemService(Context.NOTIFICATION_SERVICE);
		if (null != notificationManager) {
			notificationManager.cancel(UploadManager.UPLOAD_NOTIFY_ID);
		}
		
		db.deleteRecordById(Integer.parseInt(info.taskid));
		db.deleteUploadFileInfo(info.taskid);
		
		// needSearchDb is passed through unchanged; the caller decides whether the reload queries
		// the database.
		mUploadViewCallback.initUploadingList(needSearchDb);
	}
	
	/*
	 * 当前上传中部分 取消上传事件
	 */
	View.OnClickListener mUploadCancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_uploading_cancel:
				Integer position = (Integer)v.getTag();
				Logger.d(TAG, "button " + position + " canceled!"); 
				// Positions below 2 are the backup and control rows and never carry a task.
				if (position >= 2) {
					//删除记录，如果正在工作就取消，不正在工作就只删除记录
					ArrayList<UploadTask> uploadingList = mUploadingList;
					int pos = position - 2;
					// The list may have shrunk since the tag was set, so a stale index is ignored
					// rather than read out of range.
					if (pos < uploadingList.size()) {
						UploadTask info = uploadingList.get(pos);
						Logger.d(TAG, "file " + info.filename + " canceled!"); 
						boolean isWorking = false;
						int state = Integer.parseInt(info.state);
						if (state == 1 
							|| state == 7
							|| state == 8
							|| state == 6
							|| state == 5) { //正在工作
							isWorking = true;
						}
						
						Logger.d(TAG, "file " + info.filename + " canceled! isworking-->" + isWorking); 
						// A working task is cancelled through the queue head; if the queue is
						// empty nothing is cancelled or deleted.
						if (isWorking) {//如果正在工作：entry是队列的头
					        if (null != queue && !queue.isEmpty()) {
					            UploadTask uploader = queue.get(0);    // 正在工作的总在队列头部
					            uploader.cancel();		// 针对处理中的task cancel
					            deleteRecode(info, true, true);
					        }
					    } else {
					    	if (state == 2) {
							//如果只是队列当中，不正在工作
					        	deleteRecode(info, false, false);
					    	} else if (state == 4 
					    			|| state == 9) {//错误或暂停
					    		VDiskDB db = VDiskDB.getInstance(mContext);
				    			db.deleteRecordById(Integer.parseInt(info.taskid));
								db.deleteUploadFileInfo(info.taskid);
								mUploadViewCallback.initUploadingList(false);
							}
					    }
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Caches child views of the backup and control layouts; fields that a row type does not use
	 * stay null.
	 */
	class ViewHolder {
		TextView tvAutoBackup;
		TextView tvAutoBackupLeft;
		Button btnCancelAll;
		Button btnChangeAll;
		Button btnClearHistory;
		ImageView ivDiver;
		ProgressBar pbAutoBackup;
	}
	
	/**
	 * ------------------------------------------------
	 * ------------------------------------------------
	 * 一些header的东西
	 * ------------------------------------------------
	 * ------------------------------------------------
	 */
	
	private String mNetSpeed;
	
	/**
	 * Last bound uploading-header views, kept so updateNetworkStateView and updateSpeedView can
	 * refresh them outside getHeaderView.
	 */
	RelativeLayout rlUploadState;
	TextView tvCurrentSpeed;
	TextView tvNetworkSate;
	
	class HeaderViewHolder {
		TextView tvHeaderName;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
	    if (convertView == null) {
	    	holder = new HeaderViewHolder();
	        convertView = mInflater.inflate(R.layout.upload_header_item, parent, false);
	        holder.tvHeaderName = (TextView) convertView.findViewById(R.id.tv_header_name);
	        if (getHeaderId(position) == TYPE_UPLOADING) {
	        	tvCurrentSpeed = (TextView) convertView.findViewById(R.id.tv_upload_current_speed);
	        	tvNetworkSate = (TextView) convertView.findViewById(R.id.tv_upload_network_state);
	        }
	        rlUploadState = (RelativeLayout) convertView.findViewById(R.id.rl_upload_state_bar);
	        convertView.setTag(holder);
	    } else {
	        holder = (HeaderViewHolder) convertView.getTag();
	    }
	    
	    Logger.d(TAG, "headerId-->" + getHeaderId(position));
	    // Looked up on every bind because a recycled header may have been created for a different
	    // section.
	    rlUploadState = (RelativeLayout) convertView.findViewById(R.id.rl_upload_state_bar);
	    if (getHeaderId(position) == TYPE_UPLOADING) {
	    	rlUploadState.setVisibility(View.VISIBLE);
	    	tvCurrentSpeed = (TextView) convertView.findViewById(R.id.tv_upload_current_speed);
	        tvNetworkSate = (TextView) convertView.findViewById(R.id.tv_upload_network_state);
	    	
	    	holder.tvHeaderName.setText(String.format(mHeaderNames[TYPE_UPLOADING], 
	    				getUploadingList().size()));
	    	// When no speed has been reported yet, the default current-speed text is shown.
	    	if (TextUtils.isEmpty(mNetSpeed)) {
	    		tvCurrentSpeed.setText(mContext.getResources().getString(R.string.current_speed));
	    	} else {
	    		tvCurrentSpeed.setText(mNetSpeed);
	    	}
	    	updateNetworkStateView();
		} else if (getHeaderId(position) == 0) {
			rlUploadState.setVisibility(View.INVISIBLE);
			holder.tvHeaderName.setText(mHeaderNames[0]);
	    } else {
	    	Logger.d(TAG, "netstate invisible!!");
	    	rlUploadState.setVisibility(View.INVISIBLE);
	    	holder.tvHeaderName.setText(String.format(mHeaderNames[TYPE_UPLOADED], 
	    			getUploadedList().size()));
	    }
	    
	    return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
		// Header ids equal getHeaderViewType, so rows with the same value share one sticky header.
		return getHeaderViewType(position);
	}
	
	/**
	 * ----------------------------------------------------
	 * ----------------------------------------------------
	 * 编辑相关操作
	 * ----------------------------------------------------
	 * ----------------------------------------------------
	 */
	
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}
	
	/**
	 * Checks every entry in both lists and sets the count to the number of data rows, i.e.
	 * getCount minus the non-data rows.
	 */
	public void checkAll() {
		for (UploadTask uploadTask : mUploadingList) {
			uploadTask.isChecked = true;
		}
		for (UploadedEntry uploadedEntry : mUploadedList) {
			uploadedEntry.isChecked = true;
		}
		// For u=2, d=3: 8 rows − 3 non-data rows = 5 checked.
		mCheckedCount = getCount() - uploadControlItems();
		this.notifyDataSetChanged();
		mUploadViewCallback.updateActionMenuSelectAllTitle(false);
		mUploadViewCallback.updateCheckedCountShow(mCheckedCount);
	}
	
	//上传当中的控制的item
	private int uploadControlItems() {
		int num = 0;
		if (!mUploadedList.isEmpty() && !mUploadingList.isEmpty()) {
			num = 3;
		} else if(mUploadedList.isEmpty() && mUploadingList.isEmpty()) {
			num = 1;
		} else {
			num = 2;
		}
		return num;		
	}
	
	/**
	 * Clears every entry's check flag, resets the count to zero and tells the callback to show
	 * select-all again.
	 */
	public void removeSelection() {
		for(UploadTask uploadTask : mUploadingList) {
			uploadTask.isChecked = false;
		}
		for (UploadedEntry uploadedEntry : mUploadedList) {
			uploadedEntry.isChecked = false;
		}
		mCheckedCount = 0;
		this.notifyDataSetChanged();
		mUploadViewCallback.updateActionMenuSelectAllTitle(true);
		mUploadViewCallback.updateCheckedCountShow(mCheckedCount);
	}
	
	/**
	 * True when the tracked count equals the number of data rows; it relies on mCheckedCount being
	 * kept in step.
	 */
	public boolean isAllChecked() {
		boolean isAll = false;
		int allItemNum = getCount();
		if (mCheckedCount == allItemNum - uploadControlItems()) {
			isAll = true;
		}
		
		return isAll;
	}
	
	/**
	 * Flips the check on the entry at position and on the CheckBox inside view, which must be that
	 * row's view. The count is then adjusted and the select-all title is updated. Non-data rows
	 * return at once without changes.
	 */
	public void toggleChecked(int position, View view) {
		boolean tempCheck = false;
		CheckBox checkBox;
		
		int viewType = getItemViewType(position);
		Logger.d("Test", "viewType: " + viewType + ", position: " + position);
		switch (viewType) {
		case TYPE_UPLOADING:
			UploadTask item = (UploadTask) getItem(position);
			item.isChecked = !item.isChecked;
			tempCheck = item.isChecked;
			break;
		case TYPE_UPLOADED:
			UploadedEntry item2 = (UploadedEntry) getItem(position);
			item2.isChecked = !item2.isChecked;
			tempCheck = item2.isChecked;
			break;
		default:
			return;
		}
		
		checkBox = (CheckBox) view.findViewById(R.id.cb_upload_check);
		checkBox.setChecked(tempCheck);
		
		if (checkBox.isChecked()) {
			mCheckedCount += 1;
		} else {
			mCheckedCount -= 1;
		}
		
		// Once every data row is checked, the menu is told to offer deselection instead of
		// select-all.
		if (mCheckedCount == getCount() - uploadControlItems()) {
			mUploadViewCallback.updateActionMenuSelectAllTitle(false);
		} else {
			mUploadViewCallback.updateActionMenuSelectAllTitle(true);
		}
		mUploadViewCallback.updateCheckedCountShow(mCheckedCount);
	}

	/*
	 * 更新网络状态以及速度和状态的显示
	 */
	public void updateNetworkStateView() {
		//更新网络状态和网络速度 
		if (null == tvNetworkSate || null == tvCurrentSpeed) {
			return;
		}
		
		// Maps the NetworkUtil type code to a label resource; codes not listed leave the label
		// unchanged.
		int checkNetworkType = NetworkUtil.checkNetworkType(mContext);
		switch (checkNetworkType) {
		case 0: //没有网络
			Log.i("NetType", "================no network");
	        tvNetworkSate.setText(mContext.getResources().getString(R.string.no_network_state_label));
	        // With no network the speed text is also reset to its default.
	        tvCurrentSpeed.setText(mContext.getResources().getString(R.string.current_speed));
			break;
			
		case 4: //wifi
			Log.i("NetType", "================wifi");
			tvNetworkSate.setText(mContext.getResources().getString(R.string.wifi_state_label));
			break;
		case 5:
		case 6:
			tvNetworkSate.setText(mContext.getResources().getString(R.string.china_telecom_3g));
			break;
			
		case 7:
		case 8:
			tvNetworkSate.setText(mContext.getResources().getString(R.string.china_telecom_2g));
			break;
			
		case 9:
		case 10:
			tvNetworkSate.setText(mContext.getResources().getString(R.string.china_mobile_3g));
			break;
			
		case 11:
		case 12:
			tvNetworkSate.setText(mContext.getResources().getString(R.string.china_moblie_2g));
			break;
			
		case 13:
		case 14:
			tvNetworkSate.setText(mContext.getResources().getString(R.string.china_unicom_3g));
			break;
			
		case 15:
		case 16:
			tvNetworkSate.setText(mContext.getResources().getString(R.string.network_2g));
			break;
			
		case 17:
			tvNetworkSate.setText(mContext.getResources().getString(R.string.other_network));
			break;
			
		case 18:
			tvNetworkSate.setText(mContext.getResources().getString(R.string.network_3g));
			break;
		case 19:
			tvNetworkSate.setText(mContext.getResources().getString(R.string.network_2g));
			break;
		default:
			break;
		}
	}
	
	/*
	 * 更新speed
	 */
	public void updateSpeedView(String speed) {
		if (null != tvCurrentSpeed) {
			tvCurrentSpeed.setText(speed);
		}
		
		mNetSpeed = speed;
	}
	
	/**
	 * Stores the count without notifying; it appears the next time row 0 is bound.
	 */
	public void updateAutoBackup(int left) {
		mBackupLeft = left;
	}
	
	/**
	 * Only takes effect while the stored count is zero, and then refreshes the list; e.g. a stored
	 * 0 with left=12 shows 12, while a stored 5 ignores it.
	 */
	public void updateAutoBackupProgress(int left) {
		if (mBackupLeft == 0) {
			mBackupLeft = left;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Implemented by the owning screen; the init methods reload the lists and are expected to push
	 * new data back through the setters.
	 */
	interface UpdateUploadViewCallback {
		void updateActionMenuSelectAllTitle(boolean selectAll);
		void updateCheckedCountShow(int count);
		void initUploadingList(boolean needSearchDb);
		void initRecentUploadedList();
	}
	
	/**
	 * ---------------------------------------------------------
	 * ---------------------------------------------------------
	 * 
	 * show对话框
	 * ---------------------------------------------------------
	 * ---------------------------------------------------------
	 */
	private void showAlertDialog(int id) {
		switch (id) {
		case ALERT_CLEAR_UPLOAD_HISTORY:
			DialogUtils.showNormalDialog(mContext, R.string.button_upload_clear_history, 
					mContext.getString(R.string.alert_upload_clear_history), 
					new DialogUtils.OnPositiveClickListenerInterface() {
						
						@Override
						public void onClick() {
							 // Clears the recent-upload table, then reloads the uploaded section
							 // from it.
							 VDiskDB.getInstance(mContext).clearRecentUploadTable();
							 mUploadViewCallback.initRecentUploadedList();
						}
					});
			break;
			
		case ALERT_CANCEL_ALL:
				DialogUtils.showNormalDialog(mContext, R.string.button_upload_cancel_all, 
						mContext.getString(R.string.upload_clear_all_message), 
						new DialogUtils.OnPositiveClickListenerInterface() {
							
							@Override
							public void onClick() {
								//全部取消
							    Cursor errorObjectCursor = null;
							    try {
							        VDiskDB db = VDiskDB.getInstance(mContext);
							        // First deletes the file info for each upload error row by its
							        // _id, then clears the whole uploading table.
							        errorObjectCursor = db.selectUploadErrorObject();
							        errorObjectCursor.moveToFirst();
							        while (!errorObjectCursor.isAfterLast()) {
							        	String sessionId = errorObjectCursor.getString(errorObjectCursor.getColumnIndexOrThrow("_id"));
							            db.deleteUploadFileInfo(sessionId);
							            errorObjectCursor.moveToNext();
							        }
							        
							        db.clearUploadingList();

							        int mQueueSize = UploadManager.getInstance(mContext).queueSize();
							        if (mQueueSize > 0) {
							            // Cancels the working head task before emptying the queue,
							            // as pauseAll does.
							            UploadTask uploader = queue.get(0); // 正在工作的总在队列头部
							            uploader.cancel(); // 针对处理中的task cancel
							            queue.clear();	// 清空队列
							        }
							        
							        mUploadViewCallback.initUploadingList(false);
							        if (null != queue && queue.isEmpty()) {
							            notificationManager = (NotificationManager) mContext.
							            		getSystemService(Context.NOTIFICATION_SERVICE);
							            if (null != notificationManager) {
							                notificationManager.cancel(UploadManager.UPLOAD_NOTIFY_ID);
							            }
							        }
							    } catch (Exception e) {
							        e.printStackTrace();
							    } finally {
							    	// The cursor is closed whether the deletion succeeded or
							    	// failed.
							    	errorObjectCursor.close();
							    }
							}
						});
				break;
		default:
			break;
		}
	}
}
