/*
 * Grid cell for a file shared by a friend. The constructor inflates the cell and caches the icon,
 * downloaded-mark, name, edit-button and icon-frame views plus two padding sizes; update then
 * renders a ShareFriendListElt with an ImageWorker. Icon and thumbnail handling match the archive
 * grid cell. update also records on the element whether a sender entry exists and whether the file
 * is already downloaded, caching the download check there so the disk lookup runs once per
 * element.
 */
package com.sina.weipan.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.domain.ShareFriendListElt;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageWorker;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;

import java.io.File;

public class ShareFriendFileGridItemView extends RelativeLayout {

	private static final String TAG = ShareFriendFileGridItemView.class.getSimpleName();
	private Context mContext;
	private ImageView mFileIconView;
	private ImageView mDownloadedMarkView;
	private TextView mFileNameView;
	private ImageButton mEditImageButton;
	private RelativeLayout mFileIconLayout;

	private int mPaddingIcon;
	private int mPaddingThumb;

	public ShareFriendFileGridItemView(Context context) {
		super(context);
		this.mContext = context;

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dialogLayout = layoutInflater.inflate(R.layout.share_friend_file_grid_item, this);

		mFileIconView = (ImageView) dialogLayout.findViewById(R.id.imageview);
		mDownloadedMarkView = (ImageView) dialogLayout.findViewById(R.id.downloaded);
		mFileNameView = (TextView) dialogLayout.findViewById(R.id.tv_file_name);
		mEditImageButton = (ImageButton) dialogLayout.findViewById(R.id.ib_edit);
		Utils.expandViewTouchDelegate(mEditImageButton, 0, 100, 0, 100);

		mFileIconLayout = (RelativeLayout) dialogLayout.findViewById(R.id.rl_img);

		mPaddingIcon = Utils.dip2px(mContext, 15);
		mPaddingThumb = Utils.dip2px(mContext, 3);
	}

	public void update(ShareFriendListElt element, ImageWorker mImageWorker) {
		VDiskAPI.ShareFriendFileEntry metadata = element.entry;
		if (metadata != null) {
			mFileNameView.setText(element.entry.name);

			// Only ever sets the flag to true; this method never clears it.
			if (metadata.weiboUserEntry != null) {
				element.hasSenderScreenName = true;
			}

			// Hidden first, so directories, which skip the file branch, never show the mark on a
			// reused cell.
			mDownloadedMarkView.setVisibility(View.GONE);

			if (!metadata.isDir) {

				// The local copy is looked up by name, md5 and sha1 through DownloadManager. The
				// result and the cached flag are stored on the element, so this class does not
				// repeat the lookup for that element.
				if (!element.isLocalExitsHasCache) {
					File localFile = DownloadManager.getDonwloadLocalFile(mContext, metadata.name, metadata.md5, metadata.sha1);
					element.isLocalExits = (localFile != null && localFile.exists());
					element.isLocalExitsHasCache = true;
				}

				mDownloadedMarkView.setVisibility(element.isLocalExits ? View.VISIBLE : View.GONE);

				if (TypeUtils.isImageFile(metadata.name)) {
					setIconPadding(mPaddingIcon);
					mFileIconView.setImageBitmap(BitmapUtils.getFileIcon(mContext, Utils.getResIdFromAttribute(mContext, R.attr.picture_icon)));

					// Unlike the archive cell, the thumbnail loads from the entry's thumbnail
					// field rather than its path; it replaces the picture placeholder and shrinks
					// the padding.
					if (metadata.thumbExists) {
						setIconPadding(mPaddingThumb);
						Logger.i(TAG, "1_" + metadata.thumbnail);
						mImageWorker.loadImage(metadata.thumbnail, mFileIconView, true);
					}
				} else {
					setIconPadding(mPaddingIcon);
					mFileIconView.setImageResource(getFileIconRes(mContext, metadata.name));

					// The video thumbnail comes first, then the reading thumbnail; with neither,
					// the empty url keeps the type icon and its wide padding.
					String url = "";
					if (metadata.existsVideoThumbnail()) {
						url = metadata.video_thumbnail;
					} else if (metadata.existsReadThumbnail()) {
						url = metadata.read_thumbnail;
					}

					if (!TextUtils.isEmpty(url)) {
						setIconPadding(mPaddingThumb);
						Logger.i(TAG, "2_" + url);
						mImageWorker.loadImage(url, mFileIconView, getFileIconRes(mContext, metadata.name), true);
					}
				}

			} else {
				setIconPadding(mPaddingIcon);
				mFileIconView.setImageResource(Utils.getResIdFromAttribute(mContext, R.attr.directory_icon));
			}
		}
	}

	/**
	 * A non-null element 1 from TypeUtils.getMIMEType is used as the resource id; a null name or
	 * null element gives the unknown-file icon.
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
	 * Pads the frame holding the icon on all four sides.
	 */
	private void setIconPadding(int padding) {
		mFileIconLayout.setPadding(padding, padding, padding, padding);
	}
}
