/*
 * List row for one archive entry. The constructor inflates the row and caches the icon, name and
 * size views, and update fills them from a FileListElt, using an ImageWorker for thumbnails. Files
 * show their size and a type or picture icon, with an asynchronous thumbnail load when one exists;
 * directories hide the size and show the directory icon. Unlike the grid cell, non-image files
 * consult only the video thumbnail, and no padding is adjusted.
 */
package com.sina.weipan.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageWorker;
import com.ixsalix.net.VDiskAPI;

public class ArchiveFileListItemView extends RelativeLayout {

	private static final String TAG = ArchiveFileListItemView.class.getSimpleName();
	private Context mContext;
	private ImageView mFileIconView;
	private TextView mFileNameView;
	private TextView mFileSizeTextView;

	public ArchiveFileListItemView(Context context) {
		super(context);
		this.mContext = context;

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dialogLayout = layoutInflater.inflate(R.layout.archive_file_list_item, this);

		mFileIconView = (ImageView) dialogLayout.findViewById(R.id.file_icon);
		mFileNameView = (TextView) dialogLayout.findViewById(R.id.fileName);
		mFileSizeTextView = (TextView) dialogLayout.findViewById(R.id.tv_file_size);
	}

	public void update(FileListElt element, ImageWorker mImageWorker) {
		VDiskAPI.VDiskEntry metadata = element.entry;
		if (metadata != null) {
			mFileNameView.setText(element.entry.fileName());

			// Size visibility is set in both branches, so a row reused for a directory after a
			// file, or the reverse, shows the right state.
			if (!metadata.isDir) {
				mFileSizeTextView.setText(element.entry.size);
				mFileSizeTextView.setVisibility(View.VISIBLE);

				if (TypeUtils.isImageFile(metadata.fileName())) {
					mFileIconView.setImageBitmap(BitmapUtils.getFileIcon(mContext, Utils.getResIdFromAttribute(mContext, R.attr.picture_icon)));

					// Image files load their thumbnail by entry path over the picture-icon
					// placeholder; without a thumbnail the placeholder stays.
					if (metadata.thumbExists) {
						mImageWorker.loadImage(metadata.path, mFileIconView, true);
					}
				} else {
					mFileIconView.setImageResource(getFileIconRes(mContext, metadata.fileName()));

					// Only the video thumbnail is checked here; an empty url leaves the type icon
					// in place.
					String url = "";
					if (metadata.existsVideoThumbnail()) {
						url = metadata.video_thumbnail;
					}

					if (!TextUtils.isEmpty(url)) {
						mImageWorker.loadImage(url, mFileIconView, getFileIconRes(mContext, metadata.fileName()), true);
					}
				}

			} else {
				mFileSizeTextView.setVisibility(View.GONE);
				mFileIconView.setImageResource(Utils.getResIdFromAttribute(mContext, R.attr.directory_icon));
			}
		}
	}

	/**
	 * Same lookup as the grid cell: a non-null element 1 from the MIME lookup is the icon
	 * resource; otherwise the theme's unknown-file icon is used.
	 */
	public static int getFileIconRes(Context ctx, String fileName) {
		int result;
		if (fileName != null) {
			Object[] mimetype = TypeUtils.getMIMEType(ctx, fileName);
			if (mimetype[1] == null) {
				result = Utils.getResIdFromAttribute(ctx, R.attr.unknow_file_icon);
			} else {
				result = (Integer) mimetype[1];
			}
		} else {
			result = Utils.getResIdFromAttribute(ctx, R.attr.unknow_file_icon);
		}
		return result;
	}
}
