/*
 * Supplies rows for previewing the entries of an archive, drawing each FileListElt as either a
 * list row or a grid cell depending on a mode flag. It inherits the thumbnail ImageWorker from
 * ShareFriendAdapter and passes it to each item view's update. New item views are built from the
 * hosting fragment's activity. The entries list is held by reference, so changes the caller makes
 * to it show after notifyDataSetChanged.
 */
package com.sina.weipan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.fragment.ArchiveFilePreviewFragment;
import com.sina.weipan.view.ArchiveFileGridItemView;
import com.sina.weipan.view.ArchiveFileListItemView;

import java.util.ArrayList;

public class ArchiveFileListAdapter extends ShareFriendAdapter {
	private static final String TAG = ShareTypeFileAdapter.class
            .getSimpleName();
	/**
	 * The hosting fragment, used only to reach its activity when creating item views.
	 */
	private ArchiveFilePreviewFragment mContext;
	private ArrayList<FileListElt> mCurrentDataItems;
    private boolean mGridModeDisplay;

	public ArchiveFileListAdapter(Context context,
			ArchiveFilePreviewFragment archiveFilePreviewFragment,
			ArrayList<FileListElt> entries) {
		super(context);
		mContext = archiveFilePreviewFragment;
		mCurrentDataItems = entries;
	}

    /**
     * Does not notify the list; views already on screen keep their old form until they are bound
     * again.
     */
    public void setGridModeDisplay(boolean gridModeDisplay) {
        mGridModeDisplay = gridModeDisplay;
    }

	@Override
	public int getCount() {
		return mCurrentDataItems.size();
	}

    /**
	 * 返回一个 FileListElt 对象，用于获取文件的信息
	 */
	@Override
	public Object getItem(int position) {
		return mCurrentDataItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
            FileListElt ele = mCurrentDataItems.get(position);

            // A recycled view is reused only if it is the kind the current mode needs. After a
            // mode switch, every old view fails the instanceof check and is replaced.
            if (!mGridModeDisplay) {
                if (!(convertView instanceof ArchiveFileListItemView)) {
                    // create item view
                    convertView = new ArchiveFileListItemView(mContext.getActivity());
                }
                initListConvertView(convertView, position, ele);
            } else {
                if (!(convertView instanceof ArchiveFileGridItemView)) {
                    // create item view
                    convertView = new ArchiveFileGridItemView(mContext.getActivity());
                }
                initGridConvertView(convertView, position, ele);
            }
        } catch (IndexOutOfBoundsException i) {
            i.printStackTrace();
        }

        return convertView;
	}

    /**
     * Binds the element and the inherited image worker into a list row.
     */
    private void initListConvertView(View convertView, int position, FileListElt ele) {
        try {
            ((ArchiveFileListItemView) convertView).update(ele, mImageWorker);
        } catch (Exception e) {
            convertView = new ArchiveFileListItemView(mContext.getActivity());
            ((ArchiveFileListItemView) convertView).update(ele, mImageWorker);
        }
    }

    private void initGridConvertView(View convertView, int position, FileListElt ele) {
        try {
            ((ArchiveFileGridItemView) convertView).update(ele, mImageWorker);
        } catch (Exception e) {
            convertView = new ArchiveFileGridItemView(mContext.getActivity());
            ((ArchiveFileGridItemView) convertView).update(ele, mImageWorker);
        }
    }
}
