/*
 * Binds bookmarks to list rows that show their text, their progress through the file and the time
 * they were added. It also handles the remove button on each row. Data comes in through setData
 * and leaves through removeItem, and both refresh the list. Removal asks for confirmation first,
 * then deletes from the adapter's own Database instance before removing the row from the list.
 */
package com.sina.weipan.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.util.DialogUtils;
import com.ixsalix.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class BookmarkAdapter extends BaseAdapter implements View.OnClickListener {
	private static final String TAG = BookmarkAdapter.class.getSimpleName();

	List<BookMark> data = new ArrayList<BookMark>();
	/**
	 * Formats addTime, read as milliseconds since the epoch, in the default locale and time zone.
	 */
	SimpleDateFormat sFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	LayoutInflater mInflater;
	int mFileLength;
	String mFilePath;
	Database mDb;
	Context mContext;

	public BookmarkAdapter(Context context, int fileLength, String filePath) {
		mInflater = LayoutInflater.from(context);
		mFileLength = fileLength;
		mFilePath = filePath;
		mDb = new Database(context);
		mContext=context;
	}

	public void removeItem(int position) {
		data.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public void setData(List<BookMark> bookMarks) {
		data.clear();
		data.addAll(bookMarks);
		notifyDataSetChanged();
		Logger.d(TAG, "setData bookMarks size: " + bookMarks.size());
	}

	@Override
	public BookMark getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field and the remove button's tag below are set again
		// on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_bookmark, null);
		}

		final BookMark bookmark = getItem(position);
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		tvContent.setText(bookmark.content);

		TextView tvProgress = (TextView) convertView.findViewById(R.id.tv_progress);
		// A zero length would cause a division by zero, so 0% is shown instead.
		if (mFileLength == 0) {
			tvProgress.setText("0%");
		}
		else {
			// Integer math, multiplying first so that small ratios don't truncate to 0. For
			// example, position 2500 in a 10000 file shows 25%. The product is computed as a
			// long so that large positions fit.
			tvProgress.setText((long) bookmark.position * 100 / mFileLength + "%");
		}
		
		TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
		tvDate.setText(sFormat.format(new Date(bookmark.addTime)));
		
		ImageButton btnRemove = (ImageButton) convertView.findViewById(R.id.btn_remove);
		// The tag carries this row's current position; it is rewritten on every bind because a
		// recycled view may have held another position.
		btnRemove.setTag(position);
		btnRemove.setOnClickListener(this);
		
		return convertView;
	}

	@Override
	public void onClick(final View v) {
		
		DialogUtils.showNormalDialog(mContext, "确定删除标签吗？", null, new DialogUtils.OnPositiveClickListenerInterface() {
						
						@Override
						public void onClick() {
							// Reads the tag only when the user confirms, so it uses the position
							// the row was last bound to.
							int position = (Integer) v.getTag();
							final BookMark bookmark = getItem(position);
							mDb.delBookMark(mFilePath, bookmark.position);
							removeItem(position);
							
						}
					});
		
		
	}

}
