/*
 * Lists recommended reader apps with an icon, name, summary and an install-or-uninstall button.
 * Icons are fetched from each entry's icon_url through an ImageFetcher whose cache stores PNG.
 * Each button carries its row position as a tag. One shared click listener reads that tag, records
 * it as the selected position, and starts either a view intent on the download URL or the system
 * uninstall screen for the package.
 */
package com.sina.weipan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;

import java.util.ArrayList;

public class RecommonedReaderAdapter extends BaseAdapter {
    private static final String TAG = RecommonedReaderAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<VDiskAPI.RecommonedReaderAppEntry> mArrayList;
    private ImageFetcher mImageWorker;

    private int mSelectPos;

	public RecommonedReaderAdapter(Context context, ArrayList<VDiskAPI.RecommonedReaderAppEntry> arrayList) {
		mContext = context;
		mArrayList = arrayList;
		mImageWorker = new ImageFetcher(context, 80);

		ImageCache.ImageCacheParams p = new ImageCache.ImageCacheParams("vdisk_thumnail");
		// PNG keeps an alpha channel, so transparent icon edges survive caching.
		p.compressFormat = Bitmap.CompressFormat.PNG;
		mImageWorker.setImageCache(new ImageCache(context, p));

		mImageWorker.setLoadingImage(Utils.getResIdFromAttribute(mContext, R.attr.picture_icon));
        mImageWorker.setImageFadeIn(false);
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position of the last clicked button, or 0 before any click.
	 */
	public int getSelectPos() {
		return mSelectPos;
	}

	/**
	 * Holds a row's child views in the row's tag so recycled rows skip the lookups.
	 */
	public static class ViewHolder
	{
		public ImageView mIcon;
		public TextView mAppName;
		public TextView mAppDescription;
		public Button mInstallOrNot;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null)
		{
			viewHolder = new ViewHolder();	
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recommoned_reader_app_row, null);

			viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.mAppName = (TextView) convertView.findViewById(R.id.title);
			viewHolder.mAppDescription = (TextView) convertView.findViewById(R.id.description);
			viewHolder.mInstallOrNot = (Button) convertView.findViewById(R.id.btn_install_or_not);

			convertView.setTag(viewHolder);
		}else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.mAppName.setText(mArrayList.get(position).name);
		viewHolder.mAppDescription.setText(mArrayList.get(position).summary);
        mImageWorker.loadImage(mArrayList.get(position).icon_url, viewHolder.mIcon, true);

		// The label follows the entry's installed flag, and the click listener below uses the same
		// flag to choose its action.
		if (mArrayList.get(position).isInstallOrNot == true)
		{
			viewHolder.mInstallOrNot.setText(mContext.getString(R.string.uninstall_app_text));
		}else
		{
			viewHolder.mInstallOrNot.setText(mContext.getString(R.string.install_app_text));
		}

		// Storing the position on the button lets the single shared listener find the entry. The
		// tag is rewritten on each bind, so a recycled button always points at its current row.
		viewHolder.mInstallOrNot.setTag(position);
		viewHolder.mInstallOrNot.setOnClickListener(mOnClickListener);

		return convertView;
	}

	/**
	 * One listener instance serves every row and depends on the Integer tag set in getView.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            Logger.d(TAG, "id:" + v.getId());
            Logger.d(TAG, "position:" + (Integer) v.getTag());

			int position = (Integer) v.getTag();
            mSelectPos = position;

			VDiskAPI.RecommonedReaderAppEntry recommonedReaderAppEntry = mArrayList.get(position);
			// Not installed: opens download_url with ACTION_VIEW, letting the system pick an app
			// for the link.
			if (recommonedReaderAppEntry.isInstallOrNot == false) // 没有安装
			{
				Uri uri = Uri.parse(recommonedReaderAppEntry.download_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
			else // 开始卸载已安装的app
			{
				// Installed: a package: URI with ACTION_DELETE asks the system to uninstall that
				// package.
				Uri uri = Uri.parse("package:" + recommonedReaderAppEntry.package_name);
				Intent intent = new Intent(Intent.ACTION_DELETE, uri);
				mContext.startActivity(intent);
			}		
		}
	};
}
