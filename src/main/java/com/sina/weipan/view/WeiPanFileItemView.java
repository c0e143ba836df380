/*
 * Renders one row of the main file list for a file or folder. The constructor inflates the row
 * layout and keeps its child views, and update fills them from the element's VDiskEntry. Each time
 * the row is bound, update sets the name, modified time and size. It also chooses between the
 * checkbox and the enter button in edit mode and shows the radio button when single select is on.
 * It then picks an icon, thumbnail or special folder icon, and sets the public-share and
 * friend-share markers. The resolved type icon is cached on the element through drawableId, so
 * getFileIconRes runs once per element.
 */
package com.sina.weipan.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageWorker;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.VDiskAPI;

public class WeiPanFileItemView extends RelativeLayout {

	private static final String TAG = WeiPanFileItemView.class.getSimpleName();
	private Context mContext;
	private ImageView mFileIconView;
	private ImageView mDownloadedMarkView;
	private ImageView mShareFriend;
	private ImageView mSharePublic;
	private ImageButton mEnterMarkView;
	private TextView mFileNameView;
	private TextView mFileSizeView;
	private TextView mLastModifyText;
	public CheckBox mCheckBox;
	private RadioButton mLinkRadioButton;

	public WeiPanFileItemView(Context context, FileListElt e) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.file_list_item, this);
		mFileIconView = (ImageView) view.findViewById(R.id.file_icon);
		mDownloadedMarkView = (ImageView) view.findViewById(R.id.downloaded);
		mFileNameView = (TextView) view.findViewById(R.id.fileDirName);
		mFileSizeView = (TextView) view.findViewById(R.id.fileSize);
		mLastModifyText = (TextView) view.findViewById(R.id.lastModifyTime);
		mEnterMarkView = (ImageButton) view.findViewById(R.id.enterBtn);
		mCheckBox = (CheckBox) view.findViewById(R.id.uploadCheckBox);
		mLinkRadioButton = (RadioButton) view
				.findViewById(R.id.linkRadioButton);
		mShareFriend = (ImageView) view.findViewById(R.id.iv_tag_share_friend);
		mSharePublic = (ImageView) view.findViewById(R.id.iv_tag_share_public);
	}

	/**
	 * A null ele.entry leaves the row unchanged.
	 */
	public void update(FileListElt ele, ImageWorker iw) {
		VDiskAPI.VDiskEntry entry = ele.entry;
		if (entry != null) {
			mFileNameView.setText(ele.name);
			// formatTime is computed only while it is null and is stored on the element, but the
			// label below is formatted again on every bind with getSMFormateTime.
			if (ele.formatTime == null) {
				ele.formatTime = Utils.getFormateTime(RESTUtility
						.parseDate(ele.entry.modified));
			}
			mLastModifyText
					.setText(Utils.getSMFormateTime(RESTUtility
							.parseDate(ele.entry.modified)));
			// INVISIBLE keeps the checkbox's space, so the row does not shift between normal and
			// edit mode.
			mCheckBox.setVisibility(View.INVISIBLE);
			if (ele.isEdit) {
				mEnterMarkView.setVisibility(View.INVISIBLE);
				mCheckBox.setVisibility(View.VISIBLE);
				mCheckBox.setChecked(ele.isChecked);
			} else {
				mEnterMarkView.setVisibility(View.VISIBLE);
			}

			// The radio button also uses INVISIBLE when off, which keeps the row layout stable
			// across modes.
			if (ele.mSupportSingleSelect) {
				mLinkRadioButton.setVisibility(VISIBLE);
			} else {
				mLinkRadioButton.setVisibility(INVISIBLE);
			}

			// The download mark is reset first, so folder rows never show a mark left from a
			// recycled file row.
			mDownloadedMarkView.setVisibility(View.GONE);
			if (!entry.isDir) {
				mEnterMarkView.setVisibility(View.VISIBLE);
				// entry.bytes is a string parsed to a long, which Utils.formatSize turns into
				// display text.
				mFileSizeView.setText(Utils.formatSize(Long
						.valueOf(entry.bytes).longValue()));
				mFileSizeView.setVisibility(View.VISIBLE);
				if (ele.isEdit) {
					mEnterMarkView.setVisibility(View.INVISIBLE);
				} else {
					mEnterMarkView.setVisibility(View.VISIBLE);
				}
				// isLocalExits is read as already stored on the element; this row does not look up
				// the file itself.
				if (ele.isLocalExits) {
					mDownloadedMarkView.setVisibility(View.VISIBLE);
				}

				// Image files start with the picture icon; when thumbExists is set, the worker
				// loads the image by entry.path into the same view.
				if (TypeUtils.isImageFile(ele.entry.fileName())) {
					mFileIconView.setImageBitmap(BitmapUtils.getFileIcon(
							mContext, Utils.getResIdFromAttribute(mContext,
									R.attr.picture_icon)));
					if (entry.thumbExists) {
						iw.loadImage(entry.path, mFileIconView, true);
					}
				} else {
					// A drawableId of 0 means not yet resolved. After the first bind the cached id
					// is reused.
					if (ele.drawableId == 0) {
						ele.drawableId = getFileIconRes(mContext,
								ele.entry.fileName());
					}
					mFileIconView.setImageResource(ele.drawableId);
					// Only a video thumbnail is tried here. The load needs a non-empty URL and a
					// positive drawableId, and that id goes to the worker with the URL.
					String url = "";
					if (entry.existsVideoThumbnail()) {
						url = entry.video_thumbnail;
					}
					if (!TextUtils.isEmpty(url) && ele.drawableId > 0) {
						iw.loadImage(url, mFileIconView, ele.drawableId, true);
					}
				}
			} else {
				mFileSizeView.setVisibility(View.GONE);
				if (ele.isEdit) {
					mEnterMarkView.setVisibility(View.INVISIBLE);
				} else {
					mEnterMarkView.setVisibility(View.VISIBLE);
				}
				// A folder whose name exactly matches one of three localized strings gets a
				// dedicated icon; any other folder gets the generic directory icon.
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

			// The public marker shows only when share_status equals "public" exactly. Null or any
			// other value hides it.
			if (ele.entry.share_status == null) {
				mSharePublic.setVisibility(View.GONE);
			} else {
				if (ele.entry.share_status.equals("public")) {
					mSharePublic.setVisibility(View.VISIBLE);
				} else {
					mSharePublic.setVisibility(View.GONE);
				}
			}
			// The friend-share marker shows for any non-empty sharefriend value. Both null and ""
			// hide it.
			if (ele.entry.sharefriend == null) {
				mShareFriend.setVisibility(View.GONE);
			} else {
				if (!TextUtils.isEmpty(ele.entry.sharefriend)) {
					mShareFriend.setVisibility(View.VISIBLE);
				} else {
					mShareFriend.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The second slot of the array from TypeUtils.getMIMEType holds the icon resource. A null slot
	 * or a null name falls back to the themed unknown-file icon.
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

}
