/*
 * Shows the bookmarks saved for one file and returns the chosen one to the caller. The file path
 * and length arrive as intent extras, and the bookmarks are loaded once from Database into a
 * BookmarkAdapter. Tapping an item finishes with RESULT_OK and that bookmark's position. A long
 * press offers either reading the bookmark or deleting it from both the database and the list.
 */
package com.sina.weipan.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.util.Umeng;
import com.ixsalix.log.Logger;

public class BookmarkActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
	private static final String TAG = BookmarkActivity.class.getSimpleName();
	
	ListView mList;
	TextView mEmptyView;
	
	Database mDb;
	BookmarkAdapter mAdapter;
	
	String filePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Must run before setContentView, because the framework rejects window features once
    	// content has been added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bookmark);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		// 初始化图书信息
		filePath = getIntent().getStringExtra("file_path");
		// Falls back to -1 when the caller sends no length; the adapter divides each bookmark's
		// position by this value to show its percentage.
		final int fileLength = getIntent().getIntExtra("fileLength", -1);
		Logger.d(TAG, "BookmarkActivity filePath: " + filePath + ", fileLength: " + fileLength);
		
		mDb = new Database(this);
		mAdapter = new BookmarkAdapter(this, fileLength, filePath);
		// Bookmarks are read only here; later deletions edit the adapter's list directly instead
		// of reloading from the database.
		mAdapter.setData(mDb.getBookMarks(filePath));
		
		mList = (ListView) findViewById(R.id.list);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		mList.setOnItemLongClickListener(this);
		
		mEmptyView = (TextView) findViewById(R.id.empty);
		mList.setEmptyView(mEmptyView);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final BookMark bookmark = mAdapter.getItem(position);
		Logger.d(TAG, "onItemClick bookmark: " + bookmark.position);
		Intent in = new Intent();
		in.putExtra("position", bookmark.position);
		setResult(RESULT_OK, in);
		finish();
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final BookMark bookmark = mAdapter.getItem(position);
		Logger.d(TAG, "onItemLongClick bookmark: " + bookmark.position);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new String[] { "阅读", "删除标签" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Reading reuses the tap path, so it also returns the position and finishes
					// the activity.
					onItemClick(parent, view, position, id);
					break;
					
				case 1:
					// Deletes every row for this file at that position, then drops the entry from
					// the list held in memory.
					mDb.delBookMark(filePath, bookmark.position);
					mAdapter.removeItem(position);
					break;

				default:
					break;
				}						
			}
		});
		builder.show();
		
		return true;
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//umeng
		Umeng.onPageStartAndResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//umeng
		Umeng.onPageEndAndPause(this);
	}
	
}
