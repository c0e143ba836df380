/*
 * Searches user accounts by keyword and shows the results as a paged list, with a stored search
 * history shown in a second list in the same area. A query from the keyboard, the search button, a
 * history row or the launching intent goes through performSearch and startSearch, which ask the
 * inherited mFDService for page 1. handleServiceResult then fills SubscribeListAdapter and
 * advances mPageIndex, and onScroll asks for each later page when the last row shows. The flags
 * mRefreshing and mLoadNext allow one search request at a time. History is loaded from VDiskEngine
 * after the service connects, is saved to VDiskDB on each search, and is mirrored in
 * mCurrentHistoryDataItems.
 */
package com.sina.weipan.activity.hotfiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.SharePublicListActivity;
import com.sina.weipan.adapter.SearchHistoryAdapter;
import com.sina.weipan.adapter.SubscribeListAdapter;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.SearchType;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.DialogUtils.OnItemClickListenerInterface;
import com.sina.weipan.util.DialogUtils.OnNegativeClickListenerInterface;
import com.sina.weipan.util.DialogUtils.OnPositiveClickListenerInterface;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI.FollowingEntry;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;

/**
 * Receives service results, result-row clicks and scroll events; the scroll events drive paging.
 */
public class WeiboUserSearchActivity extends BaseActivity implements
		VDFetchDataEventHandler, OnItemClickListener, OnScrollListener {

	/**
	 * Sent as the sort parameter of the search request; sort option index 1 or higher selects it.
	 */
	private static final String SEARCH_SORT_ORDER_WEIBO = "weibo";

	/**
	 * Default sort parameter, selected by sort option index 0.
	 */
	private static final String SEARCH_SORT_ORDER_COUNT_PUBLIC = "count_public";
	private static  final String TAG = WeiboUserSearchActivity.class.getSimpleName();
	private static final int PAGE_SIZE = 20; // 默认分页大小
	/**
	 * Request codes tell handleServiceResult which response arrived; REQUEST_SHARER_ITEM_DETAIL is
	 * instead the activity request code for the detail screen.
	 */
	private static final int SERVICE_REQUSET_SEARCH_WEIBO_USER = 1;
	private static final int REQUEST_SHARER_ITEM_DETAIL = 2;
	/**
	 * Passed to getSearchHistoryData as the size of the initial history load.
	 */
	private static final int SEARCH_HISTORY_LIMIT_COUNT = 8;
	private static final int REQUEST_SEARCH_HISTORY_INIT = 3;
	private String mSearchSortOrder = SEARCH_SORT_ORDER_COUNT_PUBLIC;
	private Button mBtnSearch;
	private Button mBtnClear;
	private TextView mSearchInfo;
	
	/**
	 * Last trimmed query sent as page 1; paging and re-sorting reuse it.
	 */
	private String mCurrentQuery = "";
	
	/**
	 * One-based page to request next; it moves on only when a non-empty page arrives.
	 */
	private int mPageIndex = 1;
	private ListView mListView;
	private View mFooterView;
	
	/**
	 * Cleared when a page comes back empty, which stops onScroll from asking for more; startSearch
	 * sets it again.
	 */
	private boolean mHasMoreData = true;
	
	private boolean mFooterViewRemoved;
	private TextView mFooterTextView;
	private ProgressBar mFooterProgressBar;
	/**
	 * mRefreshing is true while page 1 is pending and mLoadNext while a later page is pending;
	 * both are cleared in handleServiceResult.
	 */
	private boolean mRefreshing = false;
	private boolean mLoadNext = false;
	private EditText mEtSearch;
	private SubscribeListAdapter mAdapter;
	private View mEmptyView;
	/**
	 * Total row count at the last bottom hit, so each list size triggers at most one page request;
	 * -1 lets the first hit count.
	 */
	private int mLastSavedTotalCount = -1;

	private ListView mHistoryListView;
	private SearchHistoryAdapter mSearchHistoryAdapter = null;
	/**
	 * Backing list handed to SearchHistoryAdapter, newest query first; each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> mCurrentHistoryDataItems = new ArrayList<String>();
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.weibo_user_search);
		VDiskApplication.getInstance().addActivity(this);
		mBtnClear = (Button) findViewById(R.id.btn_search_clear);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mEtSearch.setHint("输入微博昵称关键字");
		mEtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the box holds text.
				if (s.length() == 0) {
					mBtnClear.setVisibility(View.GONE);
				} else {
					mBtnClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEtSearch.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey is called for both key down and key up, so one press can reach
				// performSearch twice; the second call is ignored by startSearch because
				// mRefreshing is already true.
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						|| (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String query = mEtSearch.getText().toString();
					performSearch(query);
					return true;
				}
				return false;
			}
		});
		// Touching the box swaps the result list for the history list and clears the results
		// unless a later page is still loading, so the sort item disappears. Returning false lets
		// the EditText still take focus and place the cursor.
		mEtSearch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!mLoadNext) {
					mAdapter.clear();
				}
				invalidateOptionsMenu();
				Logger.d(TAG, "onTouch");
				mEmptyView.setVisibility(View.GONE);
				mListView.setEmptyView(null);
				mListView.setVisibility(View.GONE);
				mHistoryListView.setVisibility(View.VISIBLE);
				hideFooterView();
				
				// The history footer holds the clear-history control, so it is added only when
				// there is history.
				if (!mCurrentHistoryDataItems.isEmpty()) {
					showHistoryFooterView();
				}
				mSearchHistoryAdapter.notifyDataSetChanged();
				return false;
			}
		});
		mBtnSearch = (Button) findViewById(R.id.btn_search_confirm);
		mBtnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String query = mEtSearch.getText().toString();
				performSearch(query);
			}
		});

		mBtnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtSearch.setText("");
			}
		});
		mSearchInfo = (TextView) findViewById(R.id.searchinfo);
		mSearchInfo.setVisibility(View.GONE);
		
		// init history views
		initHistoryViews();

		mListView = (ListView) findViewById(R.id.listview);
		// One footer view is reused for loading, more and no-more states; show and hide only
		// attach or detach it.
		mFooterView = getLayoutInflater().inflate(
				R.layout.recommend_hotfile_list_foot, null);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.tv_foot_view);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.pb_recommend_hotfile_list_foot);
		
		// 搜索结果数据列表适配器
		mAdapter = new SubscribeListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		
		// 为数据列表视图设置空视图显示
		mEmptyView = getLayoutInflater().inflate(
				R.layout.vdisk_error_info_view, null);
		// Added as a sibling of the list in the same parent so setEmptyView can swap between them;
		// it starts hidden with the no-network look until a result sets its icon and title.
		mEmptyView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		((ViewGroup) mListView.getParent()).addView(mEmptyView);
		
		mEmptyView.setVisibility(View.GONE);
		
		// 数据列表视图空数据时的处理逻辑
		mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.d(TAG, "EmptyView onClick");
					}
				});
		((ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon))
				.setImageResource(Utils.getResIdFromAttribute(this,
						R.attr.super_man_no_network));
		((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle1))
				.setVisibility(View.GONE);
		((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_title))
				.setText(R.string.tv_vdisk_error_info_title_no_network);

		// An optional "search" extra starts a search at once, bypassing performSearch's blank-text
		// check.
		String preSearch = getIntent().getStringExtra("search");
		if (!TextUtils.isEmpty(preSearch)) {
			mEtSearch.setText(preSearch);
			this.startSearch(preSearch);
		}
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("搜索微博用户");
		return super._onCreate(savedInstanceState);
	}

	private void initHistoryViews() {
		mSearchHistoryAdapter = new SearchHistoryAdapter(this, mCurrentHistoryDataItems);
		mHistoryListView = (ListView) findViewById(R.id.historylistview);
		mHistoryListView.setAdapter(mSearchHistoryAdapter);
		mHistoryListView.setTextFilterEnabled(true);

		// Inflated once here and attached only through showHistoryFooterView.
		mHistoryFooterView = getLayoutInflater().inflate(R.layout.search_history_foot_view, null);
		mHistoryFooterView.findViewById(R.id.ll_search_history_footer).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.showNormalDialog(
						WeiboUserSearchActivity.this,
						R.string.search_history_clear_tips,
						WeiboUserSearchActivity.this
								.getString(R.string.search_history_clear_confirm),
						WeiboUserSearchActivity.this
								.getString(R.string.ok_label),
						WeiboUserSearchActivity.this
								.getString(R.string.cancel_label),
				new OnPositiveClickListenerInterface() {

					@Override
					public void onClick() {
						// On confirmation, the stored history for the SUBSCRIBE source is erased,
						// then the footer and the in-memory list are cleared.
						VDiskDB.getInstance(
								WeiboUserSearchActivity.this)
								.clearSearchHistoryRecordBySource(
										SearchType.SUBSCRIBE.getSearchType());hideHistoryFooterView();
						mCurrentHistoryDataItems.clear();
						mSearchHistoryAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		
		mHistoryListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				String historyText = mCurrentHistoryDataItems.get(position);
				Logger.d(TAG, "historyText:" + historyText);
				mEtSearch.setText(historyText);
				// Show the search result list instead of the history list
				mListView.setVisibility(View.VISIBLE);
				mHistoryListView.setVisibility(View.GONE);
				
				showFooterView();
				hideHistoryFooterView();
				// The text is trimmed before searching, so the history entry matches the one
				// stored earlier.
				performSearch(historyText.trim());
			}
		});

	}

	protected void onResume() {
		super.onResume();
		UserReport.onResume(this, "hot_share_search_duration");
	};

	protected void onPause() {
		super.onPause();
		UserReport.onPause(this, "hot_share_search_duration");
		hideInputMethod();
	};
	
	/**
	 * Removing first keeps the footer from being added twice. Re-setting the adapter makes the
	 * list wrap it again with the footer, which older platform versions require when a footer is
	 * added after setAdapter.
	 */
	private void showFooterView() {
		if (mFooterView != null) {
			mListView.removeFooterView(mFooterView);
			mListView.addFooterView(mFooterView);
			mListView.setAdapter(mAdapter);
		}
	}
	
	private void hideFooterView() {
		if (mListView != null && mFooterView != null) {
			mListView.removeFooterView(mFooterView);
		}
	}

	private View mHistoryFooterView;

	/**
	 * Same remove, add and re-set steps as showFooterView, for the history list.
	 */
	private void showHistoryFooterView() {
		if (mHistoryFooterView != null) {
			mHistoryListView.removeFooterView(mHistoryFooterView);
			mHistoryListView.addFooterView(mHistoryFooterView);
			mHistoryListView.setAdapter(mSearchHistoryAdapter);
		}
	}
	
	private void hideHistoryFooterView() {
		if (mHistoryListView != null && mHistoryFooterView != null) {
			mHistoryListView.removeFooterView(mHistoryFooterView);
		}
	}
	
	

	/**
	 * Does nothing while any page request is pending, so a new query cannot mix its rows with a
	 * late response. Otherwise it resets paging to page 1 and switches the area from history to
	 * results.
	 */
	private void startSearch(String text) {
		text = text.trim();
		if (!mRefreshing && !mLoadNext) {
			mHasMoreData = true;
			mRefreshing = true;
			mLoadNext = false;
			mCurrentQuery = text;
			mPageIndex = 1;
			mSearchInfo.setText(R.string.hot_file_searching);
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
			mEmptyView.setVisibility(View.GONE);
			mListView.setEmptyView(null);
			showFooterView();
			mListView.setVisibility(View.VISIBLE);
			mHistoryListView.setVisibility(View.GONE);
			hideHistoryFooterView();
			// The result arrives in handleServiceResult under SERVICE_REQUSET_SEARCH_WEIBO_USER.
			mFDService.getWeiboUsers(this, SERVICE_REQUSET_SEARCH_WEIBO_USER,
					text, mSearchSortOrder, mPageIndex, PAGE_SIZE, null);
			
			// History is written before the result returns, so even a failed search is recorded.
			boolean insert = VDiskDB.getInstance(WeiboUserSearchActivity.this)
					.insertOrUpdateSearchHistory(text, SearchType.SUBSCRIBE.getSearchType());
			Logger.d(TAG, "insert:" + insert);
			// Removing the old copy keeps one entry per query: with history [x, abc, y], searching
			// "abc" gives [abc, x, y].
			if (mCurrentHistoryDataItems.contains(text)) {
				mCurrentHistoryDataItems.remove(text);
			}
			mCurrentHistoryDataItems.add(0, text);
			mSearchHistoryAdapter.notifyDataSetChanged();
			
			mFooterTextView.setTextSize(18);
			mFooterTextView.setText(getString(R.string.more_data_loading));
			mFooterProgressBar.setVisibility(View.VISIBLE);
			hideInputMethod();
		}
	}

	private void performSearch(String text) {
		Logger.d(TAG, "performSearch text: " + text);
		// Whitespace-only text such as "   " trims to empty, so a toast appears instead of a
		// request.
		if (text != null && TextUtils.isEmpty(text.trim())) {
			Toast.makeText(this, R.string.input_search_text,
					Toast.LENGTH_SHORT).show();
			hideInputMethod();
		} else {
			startSearch(text);
		}
	}

	MenuItem mMenuSort;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.weibo_user_search, menu);
		mMenuSort = menu.findItem(R.id.menu_weibo_user_search_sort);
		// The sort item shows only when results are loaded; invalidateOptionsMenu in onTouch and
		// handleServiceResult makes this run again.
		mMenuSort.setVisible(mAdapter.getCount() != 0);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_weibo_user_search_sort:
			UserReport.onEvent(this, "hot_share_search_sort");
			ArrayList<String> chooseList = new ArrayList<String>();
			String[] array = getResources().getStringArray(
					R.array.weibo_user_search_orderby_type_array);
			for (int i = 0; i < array.length; i++) {
				chooseList.add(array[i]);
			}
			// Row clicks change type while the dialog is open, so the snapshot lets cancel restore
			// the earlier choice.
			final int preType = type;
			DialogUtils.showChooseListDialog(this, R.string.dialog_title_weipan_orderby, chooseList, new OnPositiveClickListenerInterface() {
				@Override
				public void onClick() {
					// Confirming reruns the current query from page 1 with the new order; if a
					// request is pending, startSearch ignores it, but the new order still applies
					// to the next search.
					if (type == 0) {
						mSearchSortOrder = SEARCH_SORT_ORDER_COUNT_PUBLIC;
						performSearch(mCurrentQuery);
					} else {
						mSearchSortOrder = SEARCH_SORT_ORDER_WEIBO;
						performSearch(mCurrentQuery);
					}
				}
			}, new OnNegativeClickListenerInterface() {
				@Override
				public void onClick() {
					type = preType;
				}
			}, new OnItemClickListenerInterface() {
				
				@Override
				public void onClick(int position) {
					type = position;
					Logger.d(TAG, "type:" + type);
				}
			}, type);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Index of the chosen sort option; it persists between dialog openings and is passed back as
	 * the initial selection.
	 */
	protected int type = 0;

	private void hideInputMethod() {
		// Focus is cleared first so the box does not keep focus once the keyboard is hidden.
		mEtSearch.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@SuppressWarnings("unused")
	private void showInputMethod() {
		mEtSearch.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(mEtSearch.getWindowToken(),
				InputMethodManager.SHOW_FORCED);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row's position equals getCount(), so with 20 results a tap on position 20 is
		// ignored.
		if (position >= 0 && position < mAdapter.getCount()) {
			Logger.d(TAG, "onItemClick");
			Logger.i(TAG, "position = " + position);
			FollowingEntry followingEntity = mAdapter.getItem(position);
			Intent intent = new Intent(this, SharePublicListActivity.class);
			intent.putExtra("sina_uid",
					followingEntity.weiboUser.id);
			intent.putExtra("weibo_name",
					followingEntity.weiboUser.screen_name);
			intent.putExtra("fans_count",
					followingEntity.weiboUser.followers_count);
			intent.putExtra("weibo_head",
					followingEntity.weiboUser.avatar_large);
			intent.putExtra("count_public",
					followingEntity.weiboUser.count_public);
			intent.putExtra("following",
					followingEntity.weiboUser.following);
			// The position is sent to the detail screen and returned, so onActivityResult can find
			// the same row.
			intent.putExtra("position", position);
			intent.putExtra("isVip", followingEntity.weiboUser.isVip);
			startActivityForResult(intent, REQUEST_SHARER_ITEM_DETAIL);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "onActivityResult: requestCode: " + requestCode);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_SHARER_ITEM_DETAIL) {
			// -1 is the default when the extra is missing; the bounds check also skips the update
			// if the list shrank while the detail screen was open.
			int pos = data.getIntExtra("position", -1);
			if (pos >= 0 && pos < mAdapter.getCount()) {
				FollowingEntry followingEntity = mAdapter.getItem(pos);
				// Only the following flag is copied back; the rest of the row keeps its loaded
				// values.
				followingEntity.weiboUser.following = data
						.getBooleanExtra("following", false);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last row is visible when first plus visible equals total: with 20 rows plus the
		// footer, 15 + 6 == 21. The total counts the footer.
		if (visibleItemCount > 0
				&& (firstVisibleItem + visibleItemCount) == totalItemCount) {
			// After a page is appended the total grows, so reaching the bottom again triggers the
			// next request.
			if (totalItemCount != mLastSavedTotalCount) {
				mLastSavedTotalCount = totalItemCount;
				Logger.d(TAG, "onScroll mRefreshing: " + mRefreshing
						+ ", mHasMoreData: " + mHasMoreData + ", mFDService: "
						+ mFDService);
				if (!mRefreshing && !mLoadNext && mHasMoreData
						&& mFDService != null) {
					mRefreshing = false;
					mLoadNext = true;
					// mPageIndex already points past the last loaded page, because
					// handleServiceResult increments it.
					mFDService.getWeiboUsers(this,
							SERVICE_REQUSET_SEARCH_WEIBO_USER, mCurrentQuery,
							mSearchSortOrder, mPageIndex, PAGE_SIZE, null);
					Utils.showToast(this, R.string.more_data_loading,
							Toast.LENGTH_SHORT);
					if (mFooterViewRemoved) {
						mFooterTextView.setTextSize(18);
						mFooterTextView.setText(getString(R.string.more));
						mListView.removeFooterView(mFooterView);
						mListView.addFooterView(mFooterView);
						mFooterViewRemoved = false;
					}
				}
			}
		}
	}

	@Override
	public void handleServiceResult(int requestCode, int errCode,
			Object response, Bundle session) {
		switch (requestCode) {
		case SERVICE_REQUSET_SEARCH_WEIBO_USER:
			mListView.setVisibility(View.VISIBLE);
			mHistoryListView.setVisibility(View.GONE);
			if (errCode == 0) {
				// A page 1 response replaces all rows instead of appending.
				if (mPageIndex == 1) {
					mAdapter.clear();
				}
				@SuppressWarnings("unchecked")
				ArrayList<FollowingEntry> list = (ArrayList<FollowingEntry>) response;
				// Each non-empty page re-attaches the footer, appends the rows and advances the
				// page: after pages 1 and 2 arrive, mPageIndex is 3.
				if (!list.isEmpty()) {
					mListView.removeFooterView(mFooterView);
					mListView.addFooterView(mFooterView);
					mFooterViewRemoved = false;
					mAdapter.addAll(list);
					mPageIndex++;
					Logger.d(TAG, "entries.size: " + list.size());
				} else {
					// An empty page ends paging. On page 1 the empty view shows the empty icon; on
					// a later page the footer shows the no-more text and the loaded rows stay.
					mHasMoreData = false;
					if (mPageIndex == 1) {
						mListView.removeFooterView(mFooterView);
						mEmptyView.setVisibility(View.VISIBLE);
						((ImageView) mEmptyView
								.findViewById(R.id.iv_vdisk_error_info_icon))
								.setImageResource(Utils.getResIdFromAttribute(
										this, R.attr.super_man_empty));
						((TextView) mEmptyView
								.findViewById(R.id.iv_vdisk_error_info_title))
								.setText(R.string.hot_file_search_empty);
						mListView.setEmptyView(mEmptyView);
					} else {
						if (mFooterView != null) {
							mFooterTextView.setTextSize(16);
							mFooterTextView.setText(getString(R.string.no_more_user));
							mFooterProgressBar.setVisibility(View.GONE);
							mListView.removeFooterView(mFooterView);
							mListView.addFooterView(mFooterView);
							mAdapter.notifyDataSetChanged();
							mFooterViewRemoved = false;
						}
					}
				}
			} else {
				// On failure the footer is dropped, and only a page 1 failure shows the empty
				// view, with the no-network icon. mHasMoreData is unchanged, so the same page can
				// be requested again after a failed later page.
				VDiskException.toastErrMessage(this, errCode);
				mListView.removeFooterView(mFooterView);
				if (mPageIndex == 1) {
					mEmptyView.setVisibility(View.VISIBLE);
					((ImageView) mEmptyView
							.findViewById(R.id.iv_vdisk_error_info_icon))
							.setImageResource(Utils.getResIdFromAttribute(this,
									R.attr.super_man_no_network));
					((TextView) mEmptyView
							.findViewById(R.id.iv_vdisk_error_info_title))
							.setText(R.string.hot_file_search_empty);
					mListView.setEmptyView(mEmptyView);
				}
			}
			// Both flags are cleared for every outcome, so startSearch and onScroll can send the
			// next request.
			mRefreshing = false;
			mLoadNext = false;
			invalidateOptionsMenu();
			break;
			
		case REQUEST_SEARCH_HISTORY_INIT:
			// The history list replaces the result area only when stored history is non-empty;
			// otherwise the views are left as they are.
			if (errCode == 0 && response != null) {
				@SuppressWarnings("unchecked")
				ArrayList<String> arrayList = (ArrayList<String>) response;
				Logger.d(TAG, "arrayList:" + arrayList.size());
				if (!arrayList.isEmpty()) {
					mListView.setVisibility(View.GONE);
					mHistoryListView.setVisibility(View.VISIBLE);
					showHistoryFooterView();
					mCurrentHistoryDataItems.clear();
					mCurrentHistoryDataItems.addAll(arrayList);
					mSearchHistoryAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
		
	}

	@Override
	protected void afterServiceConnected() {
		// Runs once the inherited service connects; the response comes back through
		// handleServiceResult under REQUEST_SEARCH_HISTORY_INIT.
		VDiskEngine.getInstance(this).getSearchHistoryData(this, REQUEST_SEARCH_HISTORY_INIT, SEARCH_HISTORY_LIMIT_COUNT, SearchType.SUBSCRIBE.getSearchType(), null);
	}
}
