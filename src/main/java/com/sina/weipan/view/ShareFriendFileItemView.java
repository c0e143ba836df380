/*
 * Renders one row in the list of files that friends have shared. The constructor inflates the row
 * layout into this view and keeps its child views, and update(ShareFriendListElt, ImageWorker)
 * fills them from the element's ShareFriendFileEntry each time the row is bound. update also
 * writes back into the element: it sets the sender flag and caches the local-download lookup, so
 * later binds of the same element skip the DownloadManager call. Icons come from theme attributes
 * or getFileIconRes, and thumbnail URLs are passed to the ImageWorker to load into the icon view.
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
import com.sina.weipan.domain.ShareFriendListElt;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageWorker;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.VDiskAPI;

import java.io.File;

public class ShareFriendFileItemView extends RelativeLayout {

	private static final String TAG = ShareFriendFileItemView.class
			.getSimpleName();
	private Context mContext;
	private ImageView mFileIconView;
	private ImageView mDownloadedMarkView;
	private ImageButton mEnterMarkView;
	private TextView mFileNameView;
	private TextView mShareByTextView;
	private TextView mShareModifyTimeTextView;
	private TextView mShareSizeTextView;
	public CheckBox mCheckBox;

	public ShareFriendFileItemView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.share_friend_file_list_item, this);
		mFileIconView = (ImageView) view.findViewById(R.id.file_icon);
		mDownloadedMarkView = (ImageView) view.findViewById(R.id.downloaded);
		mFileNameView = (TextView) view.findViewById(R.id.fileDirName);
		mShareByTextView = (TextView)view.findViewById(R.id.tv_share_sender_by);
		mShareModifyTimeTextView = (TextView) view
				.findViewById(R.id.tv_share_sender);
		mShareSizeTextView = (TextView) view.findViewById(R.id.tv_share_time);
		mEnterMarkView = (ImageButton) view.findViewById(R.id.enterBtn);
		mCheckBox = (CheckBox) view.findViewById(R.id.cb_edit_select);
	}

	/**
	 * When ele.entry is null nothing is changed, so the row keeps whatever it showed before.
	 */
	public void update(ShareFriendListElt ele, ImageWorker iw) {
		VDiskAPI.ShareFriendFileEntry entry = ele.entry;
		if (entry != null) {
			mCheckBox.setVisibility(View.GONE);
			mEnterMarkView.setVisibility(View.VISIBLE);
			mFileNameView.setText(ele.entry.name);
			// The flag is only ever set to true here and never cleared, so once any bind saw a
			// sender the element keeps showing the sender line.
			if(entry.weiboUserEntry != null){
				ele.hasSenderScreenName = true;
			}
			// The share time ltime takes priority over the modified time; if both are empty, the
			// time text is left as it was.
			if(!TextUtils.isEmpty(entry.ltime)){
				mShareModifyTimeTextView
				.setText(Utils.getSMFormateTime(RESTUtility.parseDate(entry.ltime)));
			}
			else if(!TextUtils.isEmpty(entry.modified)){
				mShareModifyTimeTextView
				.setText(Utils.getSMFormateTime(RESTUtility.parseDate(entry.modified)));
			}
			if(ele.hasSenderScreenName){
				mShareByTextView.setVisibility(View.VISIBLE);
				// The share_by format string gets the sender's screen name as its single argument.
				mShareByTextView.setText(String.format(
						mContext.getString(R.string.share_by),
						entry.weiboUserEntry.screen_name));
			}
			else{
				mShareByTextView.setVisibility(View.GONE);
			}

			// The download mark is reset before branching, so a directory row never shows a mark
			// left over from an earlier file.
			mDownloadedMarkView.setVisibility(View.GONE);
			
			if (!entry.isDir) {
				mEnterMarkView.setVisibility(View.VISIBLE);
				mShareSizeTextView.setVisibility(View.VISIBLE);
				// The size string is shown exactly as the entry holds it, with no byte formatting.
				mShareSizeTextView.setText(ele.entry.size);
				mEnterMarkView.setVisibility(View.VISIBLE);

				// Look up the local download once and cache the result on the element
				if (!ele.isLocalExitsHasCache) {
					File localFile = DownloadManager.getDonwloadLocalFile(
							mContext, entry.name, entry.md5, entry.sha1);
					// A null result from DownloadManager counts as not downloaded and leaves
					// localPath null. Because of the cache flag, a file downloaded after the first
					// bind is not marked until isLocalExitsHasCache is cleared.
					ele.isLocalExits = localFile != null && localFile.exists();
					ele.isLocalExitsHasCache = true;
					ele.localPath = localFile != null ? localFile.getPath() : null;
				}
				
				if (ele.isLocalExits) {
					mDownloadedMarkView.setVisibility(View.VISIBLE);
				}
				else {
					mDownloadedMarkView.setVisibility(View.GONE);
				}
				
				// Image files first get the generic picture icon; if the server reports a
				// thumbnail, the ImageWorker is asked to load entry.thumbnail into the same view.
				if (TypeUtils.isImageFile(entry.name)) {
					mFileIconView.setImageBitmap(BitmapUtils.getFileIcon(
							mContext, Utils.getResIdFromAttribute(mContext,
									R.attr.picture_icon)));
					if (entry.thumbExists) {
						iw.loadImage(entry.thumbnail, mFileIconView, true);
					}
				} else {
					
					mFileIconView.setImageResource(getFileIconRes(mContext,
							entry.name));
					// For other files only a video thumbnail is considered; with an empty url the
					// type icon set above stays, otherwise that same icon resource is also handed
					// to the worker with the URL.
					String url = "";
					if (entry.existsVideoThumbnail()) {
						url = entry.video_thumbnail;
					} 
					if (!TextUtils.isEmpty(url)) {
						iw.loadImage(url, mFileIconView, getFileIconRes(mContext,
								entry.name), true);
					}
				}
			} else {
				mShareSizeTextView.setVisibility(View.GONE);
				mEnterMarkView.setVisibility(View.VISIBLE);
				mFileIconView
						.setImageResource(Utils.getResIdFromAttribute(mContext,
								R.attr.directory_icon));
			}
		}
	}

	/**
	 * The second slot of the array from TypeUtils.getMIMEType is read as an Integer icon resource.
	 * A null slot or a null name falls back to the themed unknown-file icon. The method is static,
	 * so it needs no view instance.
	 */
	public static int getFileIconRes(Context context, String fileName) {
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
			resid = Utils.getResIdFromAttribute(context, R.attr.unknow_file_icon);
		}
		return resid;
	}

}
