/*
 * Shows past search strings, one TextView row per entry.
 */
package com.sina.weipan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.VDisk.R;

import java.util.ArrayList;

/**
 * 搜索历史记录
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mOriginalHistoryData;
	private ArrayList<String> mCurrentHistoryData;

	/**
	 * Both fields refer to the caller's list itself, so edits to that list appear after
	 * notifyDataSetChanged.
	 */
	public SearchHistoryAdapter(Context context, ArrayList<String> data) {
		mContext = context;
		mOriginalHistoryData = data;
		mCurrentHistoryData = data;
	}

	@Override
	public int getCount() {
		return mCurrentHistoryData.size();
	}

	@Override
	public Object getItem(int position) {
		return mCurrentHistoryData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_history_item_view, null);
		}

		// The text view is looked up on every bind, including for reused rows.
		TextView textView = (TextView) convertView.findViewById(R.id.tv_search_history);
		textView.setText(mCurrentHistoryData.get(position));

		return convertView;
	}
}
