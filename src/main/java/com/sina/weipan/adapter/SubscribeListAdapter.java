/*
 * Shows the user's followed sharers as rows with a name, a public share count, the latest shared
 * file name, an avatar and a subscribe toggle. Tapping the button sends a follow or unfollow
 * request through VDiskEngine, with this adapter as the handler and the row position and user id
 * stored in a session Bundle. When the reply arrives, handleServiceResult finds the entry again,
 * updates its following flag from the result and refreshes the list so that getView redraws the
 * button.
 */
package com.sina.weipan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI.FollowingEntry;
import com.ixsalix.net.VDiskAPI.FollowingStateEntry;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅列表adapter
 */
public class SubscribeListAdapter extends BaseAdapter implements View.OnClickListener, VDFetchDataEventHandler{
	
	/**
	 * Context used for inflation, resources, toasts, usage reports and the engine.
	 */
	Context mContext;
	
	/**
	 * Rows in display order; the add, set and clear methods change this list and then call
	 * notifyDataSetChanged.
	 */
	List<FollowingEntry> data = new ArrayList<FollowingEntry>();
	
	ImageFetcher fetcher;
	LayoutInflater inflater;
	
	public SubscribeListAdapter(Context context){
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		
		//初始化缓存图片
		fetcher = new ImageFetcher(context, 80);
		// Avatars are loaded through an image cache, with the app icon shown while an image loads
		// and fade-in turned off.
		fetcher.setImageCache(new ImageCache(context, "vdisk_thumnail"));
		fetcher.setLoadingImage(R.drawable.icon_vdisk);
		fetcher.setImageFadeIn(false);
	}
	
	public void addAll(ArrayList<FollowingEntry> data) {
		this.data.addAll(data);
		notifyDataSetChanged();
	}
	
	public void clear() {
		this.data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.data.size();
	}
	
	/**
	 * Replaces the contents in one step, so the list is notified once rather than after both a
	 * clear and an add.
	 */
	public void setAll(ArrayList<FollowingEntry> data) {
		this.data.clear();
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public FollowingEntry getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled one is given; every text field below is set on
		// each bind, so a reused row shows no text from its previous entry.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.subscribe_sharer_item, null);
		}
		FollowingEntry user = this.getItem(position);
		
		TextView tvUserName = (TextView)convertView.findViewById(R.id.tv_user_name);
		tvUserName.setText(user.weiboUser.screen_name);
		
		TextView tvShareCount = (TextView)convertView.findViewById(R.id.tv_share_count);
		tvShareCount.setText(String.format("分享文件: %d", user.weiboUser.count_public));
		
		//最新的分享的文件
		TextView tvLatest = (TextView)convertView.findViewById(R.id.tv_latest);
		if(user.shareEntry != null){
				tvLatest.setText(user.shareEntry.name);
		}else{
			tvLatest.setText("");
		}
		
		ImageView ivAvatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
		fetcher.loadImage(user.weiboUser.avatar_large, ivAvatar, true);
		
		//订阅按钮
		Button btnSubscribe = (Button)convertView.findViewById(R.id.btn_subscribe);
		// The position tag is how onClick learns which row's button was tapped.
		btnSubscribe.setTag(position);
		
		// 设置TouchDelegate扩大按钮的点击区域
		int top = ((View)btnSubscribe.getParent()).getHeight();
		int bottom = btnSubscribe.getHeight();
		int margin = (top - bottom) / 2;
		int padding = Utils.dip2px(mContext, 10);
		Utils.expandViewTouchDelegate(btnSubscribe, margin, margin, padding * 2, padding);
		
		//根据是否订阅设置按钮
		if(user.weiboUser.following){
			btnSubscribe.setText("已订阅");
			btnSubscribe.setTextColor(Color.parseColor("#acabab"));
			btnSubscribe.setBackgroundResource(R.drawable.subscribe_recomend_btn_remove);
			btnSubscribe.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else{
			btnSubscribe.setText("订阅");
			btnSubscribe.setTextColor(Color.parseColor("#03a51a"));
			btnSubscribe.setBackgroundResource(Utils.getResIdFromAttribute(mContext, R.attr.subscribe_recomend_btn_add));
			btnSubscribe.setPadding(Utils.dip2px(mContext, 6), 0, Utils.dip2px(mContext, 4), 0);	//为了图标与文字左右居中需要调整pedding值
			btnSubscribe.setCompoundDrawablesWithIntrinsicBounds(R.drawable.subscribe_recomend_icon_add, 0, 0, 0);
		}
		btnSubscribe.setOnClickListener(this);
		
		return convertView;
	}

	/**
	 * 点击订阅或取消订阅事件
	 */
	private static final int REQUEST_DO_FOLLOW_NEW = 1;
	private static final int REQUEST_DO_FOLLOW_DELETE = 2;
	@Override
	public void onClick(View v) {
		// Reads the position that getView stored on the button and takes the entry currently at
		// that position.
		int position = (Integer)v.getTag();
		FollowingEntry user = this.getItem(position);
		Bundle session = new Bundle();
		// The result handler finds the entry by this position and the user id. If the list changes
		// before the reply arrives, the entry is looked up by id instead.
		session.putInt("position", position);	//将所点击的条目序号放进session中，接口回调时使用
		session.putString("userId", String.valueOf(user.weiboUser.id));
		
		// The current flag decides the request: a followed user gets an unfollow request, anyone
		// else a follow request, and a usage event is reported before either one.
		if(user.weiboUser.following){
			//取消订阅
			UserReport.onEvent(mContext, "hot_share_recommend_cancel", "friend");
			VDiskEngine.getInstance(mContext).doFollowDelete(this, REQUEST_DO_FOLLOW_DELETE,
	    			session, user.weiboUser.id);
		}else{
			//订阅
			UserReport.onEvent(mContext, "hot_share_recommend_follow", "friend");
			VDiskEngine.getInstance(mContext).doFollowNew(this, REQUEST_DO_FOLLOW_NEW,
	    			session, user.weiboUser.id);
		}
	}

	@Override
	public void handleServiceResult(int requestCode, int errCode, Object data,
			Bundle session) {
		int position = session.getInt("position");
		// Runs before the request code is checked. If the entry is no longer in the list, the
		// result is ignored.
		FollowingEntry user = findEntry(position, session.getString("userId"));
		if (user == null) {
			return;
		}
		
		// A request code other than the two handled here leaves the entry unchanged.
		switch (requestCode) {
		case REQUEST_DO_FOLLOW_NEW:
			//新增订阅
			if(errCode == 0){
				FollowingStateEntry result = (FollowingStateEntry)data;
				if(result.success){
					Utils.showToastString(mContext, "订阅成功", Toast.LENGTH_SHORT);
					user.weiboUser.following = true;
				}else{
					user.weiboUser.following = false;
				}
				this.notifyDataSetChanged();
			}else{
				VDiskException.toastErrMessage(mContext, errCode);
			}
			break;
			
		case REQUEST_DO_FOLLOW_DELETE:
			//取消订阅
			if(errCode == 0){
				FollowingStateEntry result = (FollowingStateEntry)data;
				if(result.success){
					Utils.showToastString(mContext, "取消订阅成功", Toast.LENGTH_SHORT);
					user.weiboUser.following = false;
				}else{
					user.weiboUser.following = true;
				}
				this.notifyDataSetChanged();
			}else{
				VDiskException.toastErrMessage(mContext, errCode);
			}
			break;
		}
		
	}

	/**
	 * Tries the stored position first, when it is in range and its id matches; otherwise it scans
	 * for the first entry with that id, and returns null if none has it. Ids are compared as
	 * strings because the session stores them that way. Example: the user was at position 3 when
	 * tapped but is now at 2, so position 3 fails the check and the scan returns the entry at 2.
	 */
	private FollowingEntry findEntry(int position, String userId) {
		if (position >= 0 && position < this.data.size()
				&& String.valueOf(this.data.get(position).weiboUser.id).equals(userId)) {
			return this.data.get(position);
		}
		for (FollowingEntry entry : this.data) {
			if (String.valueOf(entry.weiboUser.id).equals(userId)) {
				return entry;
			}
		}
		return null;
	}

	
}
