/*
 * Grid cell for one archive entry. The constructor inflates the cell layout and caches the icon,
 * name and icon-frame views plus two padding sizes, and update fills them from a FileListElt.
 * Files first get a type or picture icon, then an ImageWorker load into the same ImageView when a
 * thumbnail is available; directories get the directory icon. The frame padding switches between a
 * wide value for static icons and a narrow one once a thumbnail is requested.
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
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;

public class ArchiveFileGridItemView extends RelativeLayout {

	private static final String TAG = ShareFriendFileGridItemView.class.getSimpleName();
	private Context mContext;
	private ImageView mFileIconView;
	private TextView mFileNameView;
	private RelativeLayout mFileIconLayout;

	private int mPaddingIcon;
	private int mPaddingThumb;

	public ArchiveFileGridItemView(Context context) {
		super(context);
		this.mContext = context;

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dialogLayout = layoutInflater.inflate(R.layout.archive_file_grid_item, this);

		mFileIconView = (ImageView) dialogLayout.findViewById(R.id.iv_file_icon);
		mFileNameView = (TextView) dialogLayout.findViewById(R.id.tv_file_name);
		mFileIconLayout = (RelativeLayout) dialogLayout.findViewById(R.id.rl_img);

		// Wide padding frames a static icon and narrow padding is used once a thumbnail load
		// starts; both are given in dip so they scale with screen density.
		mPaddingIcon = Utils.dip2px(mContext, 15);
		mPaddingThumb = Utils.dip2px(mContext, 3);
	}

	public void update(FileListElt element, ImageWorker mImageWorker) {
		VDiskAPI.VDiskEntry metadata = element.entry;
		// An element without an entry leaves the cell untouched, so a reused cell keeps the
		// previous element's name and icon.
		if (metadata != null) {
			mFileNameView.setText(element.entry.fileName());

			if (!metadata.isDir) {

				if (TypeUtils.isImageFile(metadata.fileName())) {
					setIconPadding(mPaddingIcon);
					mFileIconView.setImageBitmap(BitmapUtils.getFileIcon(mContext, Utils.getResIdFromAttribute(mContext, R.attr.picture_icon)));

					// The picture icon and wide padding act as a placeholder; only when the entry
					// reports a thumbnail does the padding shrink and a load by the entry path
					// start.
					if (metadata.thumbExists) {
						setIconPadding(mPaddingThumb);
						mImageWorker.loadImage(metadata.path, mFileIconView, true);
					}
				} else {
					setIconPadding(mPaddingIcon);
					mFileIconView.setImageResource(getFileIconRes(mContext, metadata.fileName()));

					// A video thumbnail wins over a reading thumbnail. If neither exists, the
					// empty url skips the load and the type icon keeps its wide padding; otherwise
					// the type icon resource is also passed to the loader.
					String url = "";
					if (metadata.existsVideoThumbnail()) {
						url = metadata.video_thumbnail;
					} else if (metadata.existsReadThumbnail()) {
						url = metadata.read_thumbnail;
					}

					if (!TextUtils.isEmpty(url)) {
						setIconPadding(mPaddingThumb);
						Logger.i(TAG, "2_" + url);
						mImageWorker.loadImage(url, mFileIconView, getFileIconRes(mContext, metadata.fileName()), true);
					}
				}

			} else {
				setIconPadding(mPaddingIcon);
				mFileIconView.setImageResource(Utils.getResIdFromAttribute(mContext, R.attr.directory_icon));
			}
		}
	}

	/**
	 * Element 1 of the MIME lookup, when non-null, is used as the icon resource id; a null name or
	 * a null element gives the theme's unknown-file icon.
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

	/**
	 * Pads the frame around the icon on all four sides, not the ImageView itself.
	 */
	private void setIconPadding(int padding) {
		mFileIconLayout.setPadding(padding, padding, padding, padding);
	}
}
