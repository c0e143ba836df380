/*
 * Renders one cell of the home file grid for a file or folder. The constructor inflates the cell
 * layout, keeps its child views, shows the edit button and converts two paddings to pixels. update
 * then sets the name and chooses between the selection checkbox and the edit button in edit mode.
 * It also sets the download mark and picks the icon: a picture icon or thumbnail for images, a
 * cached type icon with an optional video or read thumbnail for other files, and named special
 * icons for folders. The padding helpers switch the icon frame between a wide inset for plain
 * icons and a narrow one for thumbnails.
 */
package com.sina.weipan.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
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

public class WeiPanFileGridItemView extends RelativeLayout {

	private static final String TAG = WeiPanFileGridItemView.class
			.getSimpleName();
	private Context mContext;
	private ImageView mFileIconView;
	private ImageView mDownloadedMarkView;
	private ImageButton mEditImageButton;
	private TextView mFileNameView;
	/**
	 * These are pixel insets converted from 15 and 3 dp in the constructor. Plain icons get the
	 * larger one, and loaded thumbnails get the smaller one so they fill more of the cell.
	 */
	private int mPaddingIcon;
	private int mPaddingThumb;
	public CheckBox mCheckBox;
	private RelativeLayout mFileIconLayout;

	public WeiPanFileGridItemView(Context context, FileListElt e) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.weipan_home_file_grid_item, this);
		mFileIconView = (ImageView) view.findViewById(R.id.imageview);
		mDownloadedMarkView = (ImageView) view.findViewById(R.id.downloaded);
		mFileNameView = (TextView) view.findViewById(R.id.tv_file_name);
		mEditImageButton = (ImageButton) view.findViewById(R.id.ib_edit);
		// The edit button starts visible, with its touch delegate expanded, before any data is
		// bound.
		showOptionView();
		mCheckBox = (CheckBox) view.findViewById(R.id.uploadCheckBox);
		mFileIconLayout = (RelativeLayout) view.findViewById(R.id.rl_img);
		mPaddingIcon = Utils.dip2px(mContext, 15.0F);
		mPaddingThumb = Utils.dip2px(mContext, 3.0F);
	}

	/**
	 * A null ele.entry leaves the cell unchanged.
	 */
	public void update(FileListElt ele, ImageWorker iw) {
		VDiskAPI.VDiskEntry entry = ele.entry;
		if (entry != null) {
			mFileNameView.setText(ele.name);

			// INVISIBLE rather than GONE keeps the checkbox's space in the layout, so the cell
			// does not shift when edit mode toggles.
			mCheckBox.setVisibility(View.INVISIBLE);
			if (ele.isEdit) {
				hideOptionView();
				mCheckBox.setVisibility(View.VISIBLE);
				mCheckBox.setChecked(ele.isChecked);
			} else {
				showOptionView();
			}

			// The download mark is cleared first, so folders and recycled cells never keep a stale
			// mark.
			mDownloadedMarkView.setVisibility(View.GONE);
			if (!entry.isDir) {
				showOptionView();
				if (ele.isEdit) {
					hideOptionView();
				} else {
					showOptionView();
				}
				// isLocalExits is read as stored on the element; this view never computes it.
				if (ele.isLocalExits) {
					mDownloadedMarkView.setVisibility(View.VISIBLE);
				}

				// Image files start with the picture icon at icon padding. When the server reports
				// a thumbnail, the padding narrows and the worker loads the image by entry.path.
				if (TypeUtils.isImageFile(ele.entry.fileName())) {
					setIconPadding(mPaddingIcon);
					mFileIconView.setImageBitmap(BitmapUtils.getFileIcon(
							mContext, Utils.getResIdFromAttribute(mContext,
									R.attr.picture_icon)));
					if (entry.thumbExists) {
						setIconPadding(mPaddingThumb);
						Logger.i(TAG, "3_" + entry.path);
						iw.loadImage(entry.path, mFileIconView, true);
					}
				} else {
					// A drawableId of 0 means no icon has been resolved yet. The result is stored
					// on the element, so getMIMEType runs once per element rather than on every
					// bind.
					if (ele.drawableId == 0) {
						ele.drawableId = getFileIconRes(mContext,
								ele.entry.fileName());
					}
					setIconPadding(mPaddingIcon);
					mFileIconView.setImageResource(ele.drawableId);
					// A video thumbnail takes priority over a read thumbnail. A load starts only
					// with a non-empty URL and a positive drawableId, and that icon id goes to the
					// worker along with the URL.
					String url = "";
					if (entry.existsVideoThumbnail()) {
						url = entry.video_thumbnail;
					} else if (entry.existsReadThumbnail()) {
						url = entry.read_thumbnail;
					}
					if (!TextUtils.isEmpty(url) && ele.drawableId > 0) {
						setIconPadding(mPaddingThumb);
						Logger.i(TAG, "4_" + url);
						iw.loadImage(url, mFileIconView, ele.drawableId, true);
					}
				}
			} else {
				if (ele.isEdit) {
					hideOptionView();
				} else {
					showOptionView();
				}
				setIconPadding(mPaddingIcon);
				// A folder whose name exactly equals one of three localized strings gets a
				// dedicated icon; String.equals makes the match case-sensitive. Any other folder
				// gets the generic directory icon.
				if (mContext.getString(R.string.button_image_text).equals(
						entry.fileName())) {
					mFileIconView.setImageResource(Utils
							.getResIdFromAttribute(mContext,
									R.attr.folder_picture));
				} else if (mContext.getString(R.string.button_document_text)
						.equals(entry.fileName())) {
					mFileIconView.setImageResource(Utils
							.getResIdFromAttribute(mContext,
									R.attr.folder_document));
				} else if (mContext.getString(R.string.backup_mkdir_vdisk)
						.equals(entry.fileName())) {
					mFileIconView
							.setImageResource(Utils
									.getResIdFromAttribute(mContext,
											R.attr.folder_auto_backup));
				} else {
					mFileIconView.setImageResource(Utils
							.getResIdFromAttribute(mContext,
									R.attr.directory_icon));
				}
			}
		}
	}

	/**
	 * Resolves an icon from the second slot of the array from TypeUtils.getMIMEType. A null slot
	 * or a null name gives the themed unknown-file icon.
	 */
	public int getFileIconRes(Context context, String fileName) {
		int resid;
		Object[] mimeInfo;
		if (fileName != null) {
			mimeInfo = TypeUtils.getMIMEType(context, fileName);
			if (mimeInfo[1] == null) {
				resid = Utils.getResIdFromAttribute(context,
						R.attr.unknow_file_icon);
			} else {
				resid = (Integer) mimeInfo[1];
			}
		} else {
			resid = Utils.getResIdFromAttribute(context,
					R.attr.unknow_file_icon);
		}
		return resid;
	}

	private void setIconPadding(int padding) {
		mFileIconLayout.setPadding(padding, padding, padding, padding);
	}

	/**
	 * Utils.expandViewTouchDelegate gets the arguments 0, 100, 0, 100 here, and hideOptionView
	 * calls Utils.restoreViewTouchDelegate on the same button.
	 */
	private void showOptionView() {
		mEditImageButton.setVisibility(View.VISIBLE);
		Utils.expandViewTouchDelegate(mEditImageButton, 0, 100, 0, 100);
	}

	private void hideOptionView() {
		mEditImageButton.setVisibility(View.GONE);
		Utils.restoreViewTouchDelegate(mEditImageButton);
	}

}
