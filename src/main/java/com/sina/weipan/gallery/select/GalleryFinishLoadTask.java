/*
 * Fills the finished-uploads grid. On the UI thread it first clears the adapter and adds a hidden
 * empty-state label beside the grid. In the background it then walks the list from
 * UploadObjectInfo.getUploadedData and publishes each item whose fileType equals the application's
 * mType (0 or 1), and each published item is added to the adapter on the UI thread. When loading
 * ends it either shows the empty label or starts ImageFinishLoadTask or VideoFinishLoadTask to
 * fetch thumbnails for at most the first 18 adapter items.
 */
package com.sina.weipan.gallery.select;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.activity.upload.UploadGalleryListFinishAdapter;
import com.sina.weipan.domain.UploadObjectInfo;
import com.sina.weipan.global.VDiskApplication;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.File;
import java.util.ArrayList;

public class GalleryFinishLoadTask extends VdiskAsyncTask<String, FileItem, Void> {

    private static final String TAG = GalleryFinishLoadTask.class.getSimpleName();

    private Context context;
    private UploadGalleryListFinishAdapter adapter;
    private ImageFinishLoadTask task;
    private VideoFinishLoadTask videoTask;
    private GridView mGridView;
    private TextView mEmptyView;

    private static final FolderFilter folderFilter = new FolderFilter();
    private static final ImageFilter imageFilter = new ImageFilter();
    private static final VideoFilter videoFilter = new VideoFilter();
    
    public GalleryFinishLoadTask(Context _context, UploadGalleryListFinishAdapter _adapter, GridView _gridView) {
    	Logger.i(TAG, "GalleryLoadTask()");
		context = _context;
		adapter = _adapter;
		mGridView = _gridView;
	}
	
	@Override
	protected void onPreExecute() {
	    Logger.i(TAG, "onPreExecute()");
	    // Clearing here, before the background pass, keeps a rerun from appending the same items a
	    // second time.
	    adapter.clear();
	    
	    mEmptyView = new TextView(context);
	    mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	            ViewGroup.LayoutParams.FILL_PARENT));
	    mEmptyView.setGravity(Gravity.CENTER);
	    mEmptyView.setTextColor(context.getResources().getColor(R.color.black));
	    mEmptyView.setText(R.string.empty_uploaded);
	    mEmptyView.setVisibility(View.GONE);
	    ((ViewGroup) mGridView.getParent()).addView(mEmptyView);
	}

	@Override
	protected Void doInBackground(String... path) {

	    Logger.i(TAG, "doInBackground()");

		new File(path[0]);
		// The cast requires the returned list to actually be an ArrayList.
		ArrayList<FileItem> data = (ArrayList<FileItem>) UploadObjectInfo.getUploadedData();
        int size = data.size();
        // mType decides which fileType is published. Any value other than 0 or 1 publishes
        // nothing, which leaves the adapter empty so the empty label is shown.
        if (VDiskApplication.getInstance().mType == 0) {

            for (int i = 0; i < size; ++i) {
                // Checked before each item so that a cancel stops the scan promptly.
                if (isCancelled()) {
                    break;
                }
                FileItem bean = data.get(i);
                if (bean.fileType == 0) {

                    publishProgress(bean);

                }
            }
        } else if (VDiskApplication.getInstance().mType == 1) {
            for (int i = 0; i < size; ++i) {
                if (isCancelled()) {
                    break;
                }
                FileItem bean = data.get(i);
                if (bean.fileType == 1) {

                    publishProgress(bean);

                }
            }
        }
		return null;
	}
	
	@Override
	public void onProgressUpdate(FileItem... files) {
        Logger.i(TAG, "onProgressUpdate()");
        // Items published just before a cancel are dropped here and never reach the adapter.
        if (!isCancelled()) {
            FileItem bean = files[0];
            adapter.add(bean);
            adapter.notifyDataSetChanged();
        }

    }
	@Override
    protected void onPostExecute(Void result) {
        Logger.i(TAG, "onPostExecute()");

        if (task != null && task.getStatus() == Status.RUNNING) {
            task.cancel(true);
        }
        Logger.e("adaptersize", adapter.getCount() + "");
        if (videoTask != null && videoTask.getStatus() == Status.RUNNING) {
            videoTask.cancel(true);
        }
        // At most 18 items get thumbnails now, and the end index is exclusive. For example, with 7
        // items the range is 0 to 7, and with 40 items it is 0 to 18.
        if(adapter.getCount() < 18){
            if(adapter.getCount() == 0){
                // With the empty view set, the grid hides itself and shows the label while the
                // adapter has no items.
                mGridView.setEmptyView(mEmptyView);
            }else if(VDiskApplication.getInstance().mType == 0) {
                task = new ImageFinishLoadTask(context, adapter, 0, adapter.getCount());

                // The params array is empty because the thumbnail task works only from the indices
                // given to its constructor.
                task.execute(new Object[][] {});
            } else if(VDiskApplication.getInstance().mType == 1){
                videoTask = new VideoFinishLoadTask(context, adapter, 0, adapter.getCount());

                videoTask.execute(new Object[][] {});
            }
        } else {
            if(VDiskApplication.getInstance().mType == 0) {
                task = new ImageFinishLoadTask(context, adapter, 0, 18);

                task.execute(new Object[][] {});
            } else if(VDiskApplication.getInstance().mType == 1){
                videoTask = new VideoFinishLoadTask(context, adapter, 0, 18);

                videoTask.execute(new Object[][] {});
            }
        }
    }
}
