/*
 * Fills the upload gallery grid with FileItem entries from one of three sources, chosen by the
 * constructor's type: a scan of one directory for images or videos, the stored uploaded list, or
 * the stored full list. onPreExecute clears the adapter, prepares a hidden empty-state text view
 * and shows a progress dialog. doInBackground publishes items one at a time, and onProgressUpdate
 * decides for each item whether it enters the adapter. onPostExecute dismisses the dialog and
 * starts an ImageLoadTask or VideoLoadTask for the first thumbnails, or attaches the empty view
 * when nothing was added. VDiskApplication's mType picks images (0) or videos (1) throughout.
 */
package com.sina.weipan.gallery.select;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.activity.upload.UploadGalleryListActivity;
import com.sina.weipan.activity.upload.UploadGalleryListAdapter;
import com.sina.weipan.domain.UploadObjectInfo;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.util.SortUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.File;
import java.util.ArrayList;

/**
 * The String parameter is the directory path, used only by TYPE_UN_UPLOAD; each FileItem progress
 * value is one entry for the grid.
 */
public class GalleryLoadTask extends VdiskAsyncTask<String, FileItem, Void> {
	
	private static final String TAG = GalleryLoadTask.class.getSimpleName();
	
	private static final ImageFilter imageFilter = new ImageFilter();
	
	private static final VideoFilter videoFilter = new VideoFilter();
	
	private UploadGalleryListAdapter adapter;
	private GridView mGridView;
	private Context context;
	private int mType;
	private ProgressDialog pbProgress;
    private ImageLoadTask task;
    private VideoLoadTask videoTask;
    private TextView mEmptyView;
    
    /**
     * Selects both the data source in doInBackground and the empty-state text; any other value
     * loads nothing and leaves the text unset.
     */
    public static final int TYPE_UN_UPLOAD = 0;
    public static final int TYPE_UPLOADED = 1;
    public static final int TYPE_ALL = 2;
    
    public GalleryLoadTask(Context context, UploadGalleryListAdapter adapter, GridView view, int type){
    	
    	Logger.i(TAG, "GalleryLoadTask()");
    	
    	this.context = context;
    	this.adapter = adapter;
    	this.mGridView = view;
    	this.mType = type;
    	
    }
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onPreExecute() {
		
		Logger.i(TAG, "onPreExecute()");
		
		// Clears the adapter first so a rerun does not append to the entries of an earlier run.
		adapter.clear();
		
		mEmptyView = new TextView(context);
		mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setTextColor(Utils.getResDataFromAttribute(context,
                R.attr.themeMainTextColor));

		switch(mType){
			case TYPE_UN_UPLOAD:
				mEmptyView.setText(R.string.empty_unupload);
				break;
			case TYPE_UPLOADED:
				mEmptyView.setText(R.string.empty_uploaded);
				break;
			case TYPE_ALL:
				mEmptyView.setText(R.string.empty_upload_all);
				break;
		
		}
		
		mEmptyView.setVisibility(View.GONE);
		// Removes the empty view of an earlier run from the layout so views do not pile up; the
		// new one stays GONE and becomes the grid's empty view only in onPostExecute when the
		// adapter is empty.
		if (mGridView.getEmptyView() != null) {
			((ViewGroup) mGridView.getParent()).removeView(mGridView.getEmptyView());
			mGridView.setEmptyView(null);
		}
		((ViewGroup) mGridView.getParent()).addView(mEmptyView);
		
		// The night theme needs its own dialog style; otherwise the default dialog is used.
		if (Prefs.getThemeModePrefs(context) == Prefs.THEME_MODE_NIGHT) {
			pbProgress = new ProgressDialog(context, R.style.dialog);
		} else {
			pbProgress = new ProgressDialog(context);
		}
		
		pbProgress.setMessage("正在加载,请稍候...");
		pbProgress.setCancelable(true);
		pbProgress.setCanceledOnTouchOutside(false);
		pbProgress.setIndeterminate(true);
		pbProgress.show();
    	
	}
	
	@Override
	protected Void doInBackground(String... params) {
		
		Logger.i(TAG, "doInBackground()");
		
		// Spins until the uploaded data has finished loading, because onProgressUpdate asks
		// UploadObjectInfo.isUploaded for each scanned file. When opened from WiFi that check is
		// skipped, so the wait is skipped too.
		while(!UploadObjectInfo.isLoadUploadedDataFinish){
			
			if(UploadGalleryListActivity.mFromWiFi){
				
				break;
				
			}else{
			
				Logger.i(TAG, "waiting for loading uploaded data finish!");
				
			}
			
		}
		
		FileItem bean = null;
		File[] files;
		ArrayList<FileItem> data;
		int count = 0;
		switch(mType){
			case TYPE_UN_UPLOAD:
				// params[0] must be a directory path; a plain file or a missing path adds no
				// items.
				File parent = new File(params[0]);
				if (parent.isDirectory()) {
					if (VDiskApplication.getInstance().mType == 0) {
						//取出所有的图片+过滤已经上传的+排序
						files = parent.listFiles(imageFilter);
						// listFiles returns null on an I/O error, so an empty array stands in for
						// it; with zero files the sort gets the range 0 to -1 and the loop never
						// runs.
						if (files == null) files = new File[0];
						Logger.e("length",files.length+"===>0");
						Logger.d(TAG, "sort start...");
						long _startTime = System.currentTimeMillis();
						File[] _swap = new File[files.length];
						// The scratch array must be at least as long as the file array for
						// mergerSort.
						SortUtils.mergerSort(files, 0, files.length - 1, _swap);
						Logger.d(TAG, "sort end..." + (System.currentTimeMillis()-_startTime));
						Logger.e("length","sort finished...");
						// The loop stops at the next file once the task is cancelled, so a long
						// folder scan can be abandoned partway.
						for (int i = 0; i < files.length && !isCancelled(); i++) {
							File imgFile = files[i];
							bean = new FileItem();
							bean.name = imgFile.getName();
							bean.path = imgFile.getAbsolutePath();
							bean.fileType = FileItem.FILE_IMAGE;
							publishProgress(bean);
						}
					} else if (VDiskApplication.getInstance().mType == 1) {
						files = parent.listFiles(videoFilter);
						if (files == null) files = new File[0];
						Logger.e("length",files.length+"===>1");
						File[] _swap = new File[files.length];
						SortUtils.mergerSort(files, 0, files.length - 1, _swap);
						
						for (int i = 0; i < files.length && !isCancelled(); i++) {
							File imgFile = files[i];
							bean = new FileItem();
							bean.name = imgFile.getName();
							bean.path = imgFile.getAbsolutePath();
							bean.fileType = FileItem.FILE_VIDEO;
							publishProgress(bean);
						}
					}
				}
				break;
			case TYPE_UPLOADED:
				// Stored items are reused rather than rebuilt, so isSelected is reset to clear any
				// earlier selection; only entries whose fileType matches mType are published.
				data = (ArrayList<FileItem>) UploadObjectInfo.getUploadedData();
				count = data.size();
				if(VDiskApplication.getInstance().mType == 0){
					
					for(int i = 0; i < count && !isCancelled() ; i++){
						
						bean = data.get(i);
						if (bean.fileType == FileItem.FILE_IMAGE) {
							bean.isSelected = false;
							publishProgress(bean);
						}

					}
					
				}else if(VDiskApplication.getInstance().mType == 1){
					
					for(int i = 0; i < count && !isCancelled() ; i++){
						
						bean = data.get(i);
						if (bean.fileType == FileItem.FILE_VIDEO) {
							bean.isSelected = false;
							publishProgress(bean);
						}
					}
					
				}
				
				break;
			case TYPE_ALL:
				data = (ArrayList<FileItem>) UploadObjectInfo.getUploadAllData();
				count = data.size();
				if(VDiskApplication.getInstance().mType == 0){
					
					for(int i = 0; i < count && !isCancelled() ; i++){
						
						bean = data.get(i);
						if (bean.fileType == FileItem.FILE_IMAGE) {
							bean.isSelected = false;
							publishProgress(bean);
						}

					}
					
				}else if(VDiskApplication.getInstance().mType == 1){
					
					for(int i = 0; i < count && !isCancelled() ; i++){
						
						bean = data.get(i);
						if (bean.fileType == FileItem.FILE_VIDEO) {
							bean.isSelected = false;
							publishProgress(bean);
						}
					}
					
				}
				
				break;
			
		}
		
		return null;
	}
	
	private void sortList(File[] files) {
		for (int i = 0; i < files.length - 1; i++) {
			for (int j = i + 1; j < files.length; j++) {
				if (files[i].lastModified() < files[j].lastModified()) {
					File _temp = files[i];
					files[i] = files[j];
					files[j] = _temp;
				}
			}
		}
	}

	@Override
	public void onProgressUpdate(FileItem... values) {
		
		Logger.i(TAG, "onProgressUpdate()");
		
		if (!isCancelled()) {
			FileItem bean = values[0];
			// From WiFi every item goes straight into the grid, with no uploaded check, matching
			// the skipped wait in doInBackground.
			if(UploadGalleryListActivity.mFromWiFi){
				
				adapter.add(bean);
				
			}else{
				
				switch(mType){
				
					case TYPE_UN_UPLOAD:
						// In the un-uploaded list, a file already uploaded stays out of the grid
						// and is handed to setUploadedData instead. Every scanned file is also
						// passed to setUploadAllData, whether or not it was shown.
						if(!UploadObjectInfo.isUploaded(bean.path)){
							adapter.add(bean);
						}else{
							UploadObjectInfo.setUploadedData(bean);
						}
						UploadObjectInfo.setUploadAllData(bean);
						break;
					case TYPE_UPLOADED:
						adapter.add(bean);
						break;
					case TYPE_ALL:
						adapter.add(bean);
						break;
				
				}
				
			}

			// Refreshes the grid after each single item so entries appear while the scan is still
			// running.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPostExecute(Void result) {

		Logger.i(TAG, "onPostExecute()");
		
		pbProgress.dismiss();
		adapter.notifyDataSetChanged();
		// Thumbnail tasks left running from an earlier run would write into the items that the
		// adapter has just replaced, so they are cancelled before new ones start.
		if (task != null && task.getStatus() == VdiskAsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		Logger.e("adaptersize",adapter.getCount() + "");
		if(videoTask != null && videoTask.getStatus() == VdiskAsyncTask.Status.RUNNING){
			videoTask.cancel(true);
		}
		// Only the first 18 entries get thumbnails here. For example, 5 items start a task over
		// indices 0 to 5, and 40 items start one over 0 to 18.
		if (adapter.getCount() < 18) {
			
			// An empty result shows the prepared message in place of the grid.
			if(adapter.getCount() == 0){
			
				mGridView.setEmptyView(mEmptyView);
			
			}else{
				
				if (VDiskApplication.getInstance().mType == 0) {
		            task = new ImageLoadTask(context, adapter,0,adapter.getCount());
		            task.execute();
				}else if(VDiskApplication.getInstance().mType == 1){
					videoTask = new VideoLoadTask(context,adapter,0,adapter.getCount());
					videoTask.execute();
				}
				
			}
			
	         
		}else{
			
			if (VDiskApplication.getInstance().mType == 0) {
				task = new ImageLoadTask(context, adapter,0,18);
				task.execute();
			}else if(VDiskApplication.getInstance().mType == 1){
				videoTask = new VideoLoadTask(context,adapter,0,18);
				videoTask.execute();
			}
			
		}

	}

}
