/*
 * Feeds a grid or list of thumbnails for picking files to upload. Each row shows a FileItem's
 * bitmap, a checkbox set from that item's own selected flag, and a video badge whose visibility
 * follows the app-wide mType. Callers fill items through add, then may call init to build the
 * parallel mData and isSelected tables, which use the same positions as items.
 */
package com.sina.weipan.activity.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sina.VDisk.R;
import com.sina.weipan.gallery.select.FileItem;
import com.sina.weipan.global.VDiskApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadGalleryListAdapter extends BaseAdapter {
	private final String TAG = UploadGalleryListAdapter.class.getSimpleName();

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView image;
        CheckBox mCheckBox;
        ImageView video;
    }

    private LayoutInflater inflater;
    public ArrayList<FileItem> items;
    private ArrayList<HashMap<String, FileItem>> mData;

	public HashMap<Integer, Boolean> isSelected;

	/**
	 * Snapshots items into mData, one map per item under the key "fileitem", and marks every index
	 * false in isSelected. It must run after items is filled, because items added later get no
	 * entry in either table.
	 */
	public void init(){
		mData = new ArrayList<HashMap<String, FileItem>>();
		int i;
		/*将items中的内容复制到mData里*/
		for(i = 0; i < items.size(); i++){
			HashMap<String, FileItem> map = new HashMap<String ,FileItem>();
			map.put("fileitem", items.get(i));
			mData.add(map);
		}
		
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		for (i = 0; i < mData.size(); i++) {
			isSelected.put(i, false);
		}
	}

    public UploadGalleryListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<FileItem>();
    }

    /**
     * Empties items and redraws; mData and isSelected keep their old contents until init runs
     * again.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying the list, so the new row appears only after a later
     * notifyDataSetChanged.
     */
    public void add(FileItem bean) {
        items.add(bean);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.thumbnail_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageview_item);
            holder.video = (ImageView) convertView.findViewById(R.id.videoImageView);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.mCheckBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.mCheckBox.setVisibility(View.VISIBLE);
        // 设置类型
		if (VDiskApplication.getInstance().mType == 0) {
            holder.video.setVisibility(View.GONE);
		} else if (VDiskApplication.getInstance().mType == 1) {
            holder.video.setVisibility(View.VISIBLE);
        }

        holder.mCheckBox.setChecked(items.get(position).isSelected); /* 检查CheckBox状态是否选中，避免滚动列表时错乱 */

        final FileItem bean = items.get(position);
		holder.image.setImageBitmap(bean.image);

        return convertView;
    }
}
