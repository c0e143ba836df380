/*
 * Row for one download task. The constructor inflates the layout, configures a circular progress
 * arc and renders the given DownloadEntry at once, and update can be called again later with fresh
 * task data. update switches on the numeric state string and shows one of four things: the running
 * view with arc and byte counter, a waiting label, a failure label, or the paused view. It then
 * sets the name and icon. The ImageWorker is stored before that first update, which needs it for
 * image thumbnails.
 */
package com.sina.weipan.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageWorker;

public class DownloadTaskItemView extends RelativeLayout {
	private static final String TAG = DownloadTaskItemView.class.getSimpleName();

    public ImageView mIvFileIcon;

    public TextView mTvFileName;

    public ProgressBar mPbProgress;
    public TextView mTVPercent;
    public TextView mTvTaskState;
    
    public SeekArcProgress mSeekArc;
    public TextView        mDownloadBytes;
    
    private Context context;
    ImageWorker mImageWorker;

    public DownloadTaskItemView(final Context context,
            DownloadEntry downloadQueue, ImageWorker imageWorker) {
        super(context);
        this.context = context;
        this.mImageWorker = imageWorker;

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = layoutInflater.inflate(R.layout.local_task_item,
                this);

        mIvFileIcon = (ImageView) dialogLayout.findViewById(R.id.iv_file_icon);
        mTvFileName = (TextView) dialogLayout
                .findViewById(R.id.local_task_name);
        mPbProgress = (ProgressBar) dialogLayout
                .findViewById(R.id.localtaskProgress);
        mTVPercent = (TextView) dialogLayout
                .findViewById(R.id.local_task_percent);
        mTvTaskState = (TextView) dialogLayout.findViewById(R.id.tv_task_state);
        
		mSeekArc = (SeekArcProgress) dialogLayout.findViewById(R.id.seekArc);
		// The arc is configured once with a 360 sweep and a 180 start and rotation. Its progress
		// is reset to zero before the first update.
		mSeekArc.setSweepAngle(360);
		mSeekArc.setArcRotation(180);
		mSeekArc.setStartAngle(180);
		// 根据屏幕密度计算圆环的宽度
		mSeekArc.setArcWidth((int) (3 * context.getResources().getDisplayMetrics().density));
		// 根据屏幕密度计算进度条的宽度
		mSeekArc.setProgressWidth((int) (3 * context.getResources().getDisplayMetrics().density));
		mSeekArc.setProgress(0f);
		
        mDownloadBytes = (TextView) dialogLayout.findViewById(R.id.local_task_download_bytes);
        
        update(downloadQueue);
    }

    /**
     * Builds the byte label as progressBytes and bytes, each passed through Utils.formatSize,
     * joined by a slash.
     */
    private String getProgressBytesShow(DownloadEntry downloadEntry) {
    	StringBuilder sb = new StringBuilder();
    	sb.append(Utils.formatSize(downloadEntry.progressBytes)).append("/").append(Utils.formatSize(downloadEntry.bytes));
        return sb.toString();
    }
    
    public void update(DownloadEntry downloadQueue) {

    	// Hidden up front; only state 1 turns the byte counter back on.
    	mDownloadBytes.setVisibility(INVISIBLE);
    	
        // A null state skips all rendering, including the name and icon. Otherwise state must be
        // an integer string, since parseInt throws on anything else. States not matched below
        // change only the byte label, name and icon, and leave the arc and state label as earlier
        // calls set them.
        if (downloadQueue.state != null) {

            if (Integer.parseInt(downloadQueue.state) == 1) {
                mTvTaskState.setVisibility(INVISIBLE);
                mDownloadBytes.setVisibility(VISIBLE);
                mSeekArc.setVisibility(VISIBLE);
                // A non-empty fileProgress must parse as a float and goes to the arc unchanged;
                // empty or null means 0.
                if (!TextUtils.isEmpty(downloadQueue.fileProgress)) {
                	mSeekArc.setProgress(Float.parseFloat(downloadQueue.fileProgress));
                } else {
                	mSeekArc.setProgress(0f);
                }
                mDownloadBytes.setText(getProgressBytesShow(downloadQueue));
            } else if (Integer.parseInt(downloadQueue.state) == 2) {
            	// An empty fileProgress or exactly "0" uses the waiting helper. Any other value,
            	// e.g. "35", goes through the pause helper, which also fills the hidden byte text.
            	// Either way the label ends as the waiting text set just after.
            	if (!TextUtils.isEmpty(downloadQueue.fileProgress) && !"0".equals(downloadQueue.fileProgress)) {
            		updatePause(downloadQueue);
            	} else {
            		updateWaiting(downloadQueue);
            	}
                mTvTaskState.setVisibility(VISIBLE);
                mTvTaskState.setText("等待下载...");
            } else if (Integer.parseInt(downloadQueue.state) == 4) {
                mTvTaskState.setVisibility(VISIBLE);
                mTvTaskState.setText("下载失败");
                                
				// A null or non-numeric errCode throws inside valueOf and is caught, which keeps
				// the generic failure text; code 11 switches it to the network-failure text.
				try {
					if (Integer.valueOf(downloadQueue.errCode) == 11) {
						mTvTaskState.setText("网络连接失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
                if (!TextUtils.isEmpty(downloadQueue.fileProgress)) {
                	mSeekArc.setProgress(Float.parseFloat(downloadQueue.fileProgress));
                } else {
                	mSeekArc.setProgress(0f);
                }
                
            } else if (Integer.parseInt(downloadQueue.state) == 5) {
            	updatePause(downloadQueue);
            }

            
            mTvFileName.setText(downloadQueue.name);

            // The picture icon shows until the worker loads the image from pathOrCopyRef; other
            // types get a static icon from TypeUtils.
            if (TypeUtils.isImageFile(downloadQueue.name)) { // 目前只做图片缩略图
                mIvFileIcon.setImageBitmap(BitmapUtils.getFileIcon(context, Utils.getResIdFromAttribute(context, R.attr.picture_icon)));
				mImageWorker.loadImage(downloadQueue.pathOrCopyRef, mIvFileIcon, true);
            } else {
            	mIvFileIcon.setImageResource(TypeUtils.getFileIconRes(context, downloadQueue.name));
            }
        }
    }

	/**
	 * Paused view: sets the label and arc progress, and fills in the byte text but keeps it
	 * invisible.
	 */
	private void updatePause(DownloadEntry downloadQueue) {
		mTvTaskState.setVisibility(VISIBLE);
		mTvTaskState.setText("下载暂停");
		if (!TextUtils.isEmpty(downloadQueue.fileProgress)) {
			mSeekArc.setProgress(Float.parseFloat(downloadQueue.fileProgress));
		} else {
			mSeekArc.setProgress(0f);
		}
		mDownloadBytes.setVisibility(INVISIBLE);
		mDownloadBytes.setText(getProgressBytesShow(downloadQueue));
	}
    
    /**
     * Waiting view: sets the label and arc only; the byte label is hidden and keeps its old text.
     */
    private void updateWaiting(DownloadEntry downloadQueue) {
    	mTvTaskState.setVisibility(VISIBLE);
        mTvTaskState.setText("等待下载...");
        mDownloadBytes.setVisibility(INVISIBLE);
        
        if (!TextUtils.isEmpty(downloadQueue.fileProgress)) {
        	mSeekArc.setProgress(Float.parseFloat(downloadQueue.fileProgress));
        } else {
        	mSeekArc.setProgress(0f);
        }
	}

}
