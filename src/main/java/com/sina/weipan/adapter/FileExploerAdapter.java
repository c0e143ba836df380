/*
 * Lists local files for browsing, one LocalFileItemView per LocalFileInfo. Each row is updated
 * with a shared ImageFetcher whose thumbnails go through an image cache named "vdisk_thumnail".
 * Every position is declared its own view type, so the list recycles a row only into the position
 * it came from.
 */
package com.sina.weipan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sina.VDisk.R;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.view.LocalFileItemView;
import com.ixsalix.log.Logger;

import java.util.ArrayList;

public class FileExploerAdapter extends BaseAdapter {
    private static final String TAG = FileExploerAdapter.class.getSimpleName();
    private Context ctx;
	private ArrayList<LocalFileInfo> orderList;
    private ImageFetcher mImageWorker;
	
	public FileExploerAdapter(Context ctx, ArrayList<LocalFileInfo> orderList) {
		this.ctx = ctx;
		this.orderList = orderList;
        mImageWorker = new ImageFetcher(ctx, 80);
        mImageWorker.setImageCache(new ImageCache(ctx, "vdisk_thumnail"));
        mImageWorker.setLoadingImage(Utils.getResIdFromAttribute(ctx, R.attr.picture_icon));
        mImageWorker.setImageFadeIn(false);
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		return (orderList == null || orderList.size() == 0) ? 0 : orderList.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Paired with getViewTypeCount, this gives each row its own type. With 3 files there are 3
		// types, and row 2 is only ever handed row 2's old view.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Never below 1, since a list view needs at least one view type even for an empty or null
		// list.
		return (orderList != null && orderList.size() > 1) ? orderList.size() : 1;
	}
	
	@Override
	public LocalFileInfo getItem(int position) {
		return orderList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        try {
            v = convertView == null ? new LocalFileItemView(ctx, orderList.get(position))
                    : convertView;
            ((LocalFileItemView) v).update(orderList.get(position), mImageWorker);
        } catch (Exception e) {

            v = new LocalFileItemView(ctx, orderList.get(position));
            ((LocalFileItemView) v).update(orderList.get(position), mImageWorker);
        }
        return v;
	}

    /**
     * Clears the thumbnail cache held by this adapter's fetcher.
     */
    public void clearThumbnailCache() {
        Logger.d(TAG, "mImageWorker.getImageCache().clearCaches();");
        mImageWorker.getImageCache().clearCaches();
    }
}
