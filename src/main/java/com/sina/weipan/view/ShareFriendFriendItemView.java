/*
 * Renders one row in the list of friends who have shared files. The constructor inflates the row
 * layout and keeps its child views, and update fills in the sender name, last update time, unread
 * count and avatar from the element's ShareFriendFriendEntry. The element's isEdit and isChecked
 * flags switch the row between a checkbox in edit mode and an enter button otherwise.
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
import com.sina.weipan.domain.ShareFriendFriendListElt;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageWorker;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.VDiskAPI;

public class ShareFriendFriendItemView extends RelativeLayout {

	private static final String TAG = ShareFriendFriendItemView.class
			.getSimpleName();
	private Context mContext;
	private ImageView mFileIconView;
	private ImageButton mEnterMarkView;
	private TextView mShareSenderNameView;
	private TextView mShareUpdateTimeTextView;
	private TextView mUnReadedMarkView;
	public CheckBox mCheckBox;

	public ShareFriendFriendItemView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.share_friend_friend_list_item, this);
		mFileIconView = (ImageView) view.findViewById(R.id.file_icon);
		mUnReadedMarkView = (TextView) view.findViewById(R.id.tv_unreaded);
		mShareSenderNameView = (TextView) view.findViewById(R.id.tv_share_sender_screen_name);
		mShareUpdateTimeTextView = (TextView)view.findViewById(R.id.tv_share_sender_update_time);
		mEnterMarkView = (ImageButton) view.findViewById(R.id.enterBtn);
		mCheckBox = (CheckBox) view.findViewById(R.id.cb_edit_select);
	}

	/**
	 * When ele.entry is null the row is left unchanged.
	 */
	public void update(ShareFriendFriendListElt ele, ImageWorker iw) {
		VDiskAPI.ShareFriendFriendEntry entry = ele.entry;
		if (entry != null) {
			mCheckBox.setVisibility(View.GONE);
			// In edit mode the checkbox replaces the enter button and mirrors ele.isChecked; the
			// same isEdit choice is applied to the enter button again further down.
			if(ele.isEdit){
				mEnterMarkView.setVisibility(View.GONE);
				mCheckBox.setVisibility(View.VISIBLE);
				mCheckBox.setChecked(ele.isChecked);
			}
			else{
				mEnterMarkView.setVisibility(View.VISIBLE);
			}
			mShareSenderNameView.setText(ele.entry.screen_name);
			// With an empty ltime the update-time text is not touched, so it keeps any earlier
			// value.
			if(!TextUtils.isEmpty(entry.ltime)){
				mShareUpdateTimeTextView
				.setText(String.format(mContext.getString(R.string.share_update_time),Utils.getSMFormateTime(RESTUtility.parseDate(entry.ltime))));
			}
			mEnterMarkView.setVisibility(View.VISIBLE);
			if(ele.isEdit){
				mEnterMarkView.setVisibility(View.GONE);
			}
			else{
				mEnterMarkView.setVisibility(View.VISIBLE);
			}
			// unreaded is a numeric string, and values above 99 are capped for display: "150"
			// shows "99+", "7" shows "7", and an empty string hides the badge.
			if(!TextUtils.isEmpty(ele.entry.unreaded)){
				mUnReadedMarkView.setVisibility(View.VISIBLE);
				if(Integer.parseInt(ele.entry.unreaded) > 99){
					mUnReadedMarkView.setText("99+");
				}
				else{
					mUnReadedMarkView.setText(ele.entry.unreaded);
				}
			}
			else{
				mUnReadedMarkView.setVisibility(View.GONE);
			}
			
			// The default icon is set before any avatar load and stays in place when avatar_large
			// is empty.
			mFileIconView.setImageBitmap(BitmapUtils.getFileIcon(mContext,
					R.drawable.icon_vdisk));
			if (!TextUtils.isEmpty(entry.avatar_large)) {
				iw.loadImage(entry.avatar_large, mFileIconView, true);
			}
		}
	}
}
