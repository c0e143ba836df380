/*
 * Lets the user choose people from recent contacts and a paged fans list, share a file with them,
 * and send each one a private message holding the share link. Data comes from the intent extras
 * (the file and the people who already have it), the local recent-contact table, and service
 * requests for fan pages and keyword searches, all of which return through handleServiceResult.
 * mListData backs the main list, mSavedList keeps the non-search list so it can be restored after
 * a search, and mSelectedFriends backs the horizontal grid of chosen people. Sharing calls
 * shareFriends, then a background thread messages each receiver and reports to handler, which
 * finishes with RESULT_OK once no selected person is left unsent.
 */
package com.sina.weipan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.sina.VDisk.R;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.Event;
import com.sina.weipan.domain.FansInfo;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.util.prefs.Prefs;
import com.sina.weipan.view.TwoWayAdapterView;
import com.sina.weipan.view.TwoWayGridView;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;

public class FansListActivity extends BaseActivity implements VDFetchDataEventHandler, View.OnClickListener,
        AbsListView.OnScrollListener {

    /**
     * Request codes passed to service calls and matched again in handleServiceResult to tell the
     * replies apart.
     */
    private static final int REQUEST_SEARCH_FANS = 0;
    private static final int REQUEST_GET_FANS_LIST = 1;
    private static final int REQUEST_SHARE_FRIENDS = 2;

    /**
     * Message code the send thread posts after it has tried every receiver; handler treats it as
     * the end of one share round.
     */
    public static final int SEND_PRIVATE_SHARE_COMPLETE = 3;

    /**
     * Fans per page; with currentPage it decides whether more pages remain, e.g. page 2 covers
     * 400, which is below a total of 450, so page 3 is still due.
     */
    private static final int PAGE_SIZE = 200;
    /**
     * Result cap for a search, passed to SearchFansTask as a string.
     */
    private static final String SEARCH_SIZE = "100";
    private static final int MAX_FRIENDS_ALLOWED_SHARED = 50;

    private Button btnShare;
    private ListView listView;
    private TwoWayGridView mGridView;
    private FansListAdapter mAdapter;
    private HorizontialListViewAdapter mSelectedAdapter;
    /**
     * The adapter holds this same list, so changing it and calling notifyDataSetChanged redraws
     * the rows.
     */
    private ArrayList<FansInfo> mListData = new ArrayList<FansInfo>();
    /**
     * Snapshot of the non-search list; searchCancel copies it back, and pages that arrive during a
     * search are appended here only.
     */
    private ArrayList<FansInfo> mSavedList = new ArrayList<FansInfo>();
    /**
     * Shared with the grid adapter, which reads it live, so every change must be followed by
     * updateGridView.
     */
    private ArrayList<FansInfo> mSelectedFriends = new ArrayList<FansInfo>();
    /**
     * Receivers whose message went out; returned to the caller as "addList" and filtered out of
     * every list.
     */
    private ArrayList<FansInfo> mSuccessFriends = new ArrayList<FansInfo>();

    /**
     * People who already have the file, from the "fans" extra; they are hidden from the lists and
     * count toward the 50-person cap.
     */
    private ArrayList<FansInfo> mFansList;
    /**
     * Recent contacts from the database, minus the people in mFansList.
     */
    private ArrayList<FansInfo> mRecentList;
    private FileListElt mFileInfo;
    /**
     * Set by a successful share; leavePage returns a result only when it is non-null.
     */
    private VDiskAPI.ShareFriendEntry mSharedEntry;

    /**
     * Assigned by FansListAdapter.getView; the item click handler acts only once at least one row
     * has set it.
     */
    private ViewHolder holder;
    private View mFooterView;
    private TextView footText;
    private ProgressBar footBar;
    /**
     * Stays -1 until afterServiceConnected sets it to 1; onScroll pages only while it is positive.
     */
    private int currentPage = -1;
    /**
     * Visible row range recorded during a search, used to look up avatars only for the rows on
     * screen.
     */
    private int mStartIndex;
    private int mEndIndex;

    private long mTotalCount = 0;
    /**
     * List length at the last end-of-list trigger, so the same length does not request the next
     * page twice.
     */
    private int mLastSavedTotalCount = -1;
    /**
     * While true the list shows search results and onScroll does not page.
     */
    private boolean isSearching = false;
    private String mSearchKey;

    private SearchView mSvSearch; // sdk >= 8
    private ViewStub mVSSearch;
    private Button mBtnClear, mBtnSearch;
    private EditText mEtSearch;

    /**
     * Both tasks are kept so a new one can cancel the one still running.
     */
    private GetUserInfoTask task;
    private VDiskEngine.SearchFansTask mSearchFansTask;

    private static final String TAG = FansListActivity.class.getSimpleName();

    private ProgressDialog mPdLoading;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {

        // Builds the views and reads the intent and recent contacts; the fans request waits for
        // afterServiceConnected.
        setTitle(R.string.private_share_fans_list_label);
        VDiskApplication.getInstance().addActivity(this);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.weibo_fans_list);
        btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);

        mVSSearch = (ViewStub) findViewById(R.id.vs_search);
        // From API 8 the stub becomes a SearchView that searches on every text change; older
        // devices get the plain text bar, which searches on Enter, the search key or the button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mVSSearch.setLayoutResource(R.layout.search_view);
            mVSSearch.inflate();
            mSvSearch = (SearchView) findViewById(R.id.sv_search);
            mSvSearch.setIconifiedByDefault(false);
            mSvSearch.setQueryHint(getString(R.string.search_fans));

            mSvSearch.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    searchCancel();
                    return true;
                }
            });
            mSvSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting adds nothing, because onQueryTextChange has already searched on
                    // each change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Clearing the text ends the search, since performSearch treats an empty key
                    // as a cancel.
                    performSearch(newText);
                    return false;
                }
            });
        } else {
            initPrivateSearchView();
        }
        // The adapter is created before initData, which calls notifyDataSetChanged on it.
        mAdapter = new FansListAdapter(this, mListData);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(mAdapter);
        listView.setItemsCanFocus(false);
        // Check state is also kept in FansInfo.isChecked, which getView copies back into each
        // row's checkbox.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mGridView = (TwoWayGridView) findViewById(R.id.gridview);

        mSelectedAdapter = new HorizontialListViewAdapter(this);
        mGridView.setAdapter(mSelectedAdapter);
        mGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                /**
                 * Remove friend in the mSelectedFriends Deselect this friend in
                 * the list
                 */
                if (mListData.contains(mSelectedFriends.get(position))) {
                    // Tapping a chosen person in the grid unchecks that person in all three lists,
                    // matched by FansInfo equality, before removing them from the selection.
                    mListData.get(mListData.indexOf(mSelectedFriends.get(position))).isChecked = false;
                }
                if (mSavedList.contains(mSelectedFriends.get(position))) {
                    mSavedList.get(mSavedList.indexOf(mSelectedFriends.get(position))).isChecked = false;
                }
                if (mRecentList.contains(mSelectedFriends.get(position))) {
                    mRecentList.get(mRecentList.indexOf(mSelectedFriends.get(position))).isChecked = false;
                }
                mAdapter.notifyDataSetChanged();
                // Removal comes after the flags are cleared because the lookups above read
                // mSelectedFriends at this position.
                mSelectedFriends.remove(position);
                updateGridView();
            }

        });

        initData();

        // The footer shows either a loading spinner or the empty-search text; disabling it keeps
        // it from acting as a tappable row.
        mFooterView = getLayoutInflater().inflate(R.layout.recommend_hotfile_list_foot, null);
        mFooterView.setEnabled(false);
        footText = (TextView) mFooterView.findViewById(R.id.tv_foot_view);
        footBar = (ProgressBar) mFooterView.findViewById(R.id.pb_recommend_hotfile_list_foot);
        hideFooterView();

        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the data is the footer. With recent contacts shown and no
                // search, rows are header, recent people, header, fans, so with 3 recent people
                // the headers sit at 0 and 4 and are ignored.
                if (position >= mListData.size()) {
                    return;
                } else if (!mRecentList.isEmpty() && !isSearching
                        && (position == 0 || position == mRecentList.size() + 1)) {
                    // group header rows are not selectable
                    return;
                }
                if (holder != null && holder.checkbox != null) {
                    // The tapped row's checkbox is toggled and its state copied into the model, so
                    // the list and selection stay in step.
                    holder = (ViewHolder) view.getTag();
                    holder.checkbox.toggle();

                    FansInfo user = mListData.get(position);
                    user.isChecked = holder.checkbox.isChecked();
                    if (user.isChecked) {
                        // The cap counts chosen people plus those who already have the file; with
                        // 10 already shared and 40 chosen, the next tick is undone and a toast
                        // shown.
                        if ((mSelectedFriends.size() + (mFansList == null ? 0 : mFansList.size())) >= 50) {
                            Toast.makeText(FansListActivity.this, "最多允许分享给50个好友", Toast.LENGTH_SHORT).show();
                            user.isChecked = false;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mSelectedFriends.add(user);
                        }
                    } else {
                        mSelectedFriends.remove(user);
                    }
                    updateGridView();
                }
            }
        });

        // Night mode uses a themed dialog style.
        if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
            mPdLoading = new ProgressDialog(this, R.style.dialog);
        } else {
            mPdLoading = new ProgressDialog(this);
        }
        mPdLoading.setCanceledOnTouchOutside(false);
        // Back can dismiss the dialog, but a touch outside cannot.
        mPdLoading.setCancelable(true);
        mPdLoading.setIndeterminate(true);

        return super._onCreate(savedInstanceState);
    }

    private void initPrivateSearchView() {
        // Shows the plain search bar used before API 8 and wires its keys and buttons.
        findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        /* Definition */
        mBtnClear = (Button) findViewById(R.id.btn_search_clear);
        mEtSearch = (EditText) findViewById(R.id.et_search);

        /* Event Listeners */

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text.
                if (s.toString().length() == 0) {
                    mBtnClear.setVisibility(View.GONE);
                } else {
                    mBtnClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Enter or the search key starts a search with the trimmed text and consumes the
                // key.
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                    Logger.d(TAG, "keyCode:" + keyCode);
                    String key = mEtSearch.getText().toString().trim();
                    performSearch(key);
                    result = true;
                }
                return result;
            }
        });

        Logger.d(TAG, "boolean:" + mEtSearch.isFocusable());
        mBtnSearch = (Button) findViewById(R.id.btn_search_confirm);

        mBtnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String key = mEtSearch.getText().toString().trim();
                performSearch(key);
            }
        });

        mBtnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing empties the field and restores the normal list.
                mEtSearch.setText("");
                searchCancel();
            }
        });

    }

    /**
     * An empty key restores the saved list; otherwise the list is cleared, the loading footer
     * shown, and a new search started whose reply arrives as REQUEST_SEARCH_FANS.
     */
    private void performSearch(String key) {

        if (TextUtils.isEmpty(key)) {
            searchCancel();
        } else {
            mSearchKey = key;
            isSearching = true;
            mListData.clear();
            showFooterView();
            // Only one search runs at a time; the running one is cancelled before the new one
            // starts.
            if (mSearchFansTask != null && mSearchFansTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
                mSearchFansTask.cancel(true);
            }
            mSearchFansTask = mFDService.new SearchFansTask(FansListActivity.this, REQUEST_SEARCH_FANS, null, key,
                    SEARCH_SIZE);
            mSearchFansTask.execute();
        }

    }

    /**
     * Receives per-receiver results from the send thread on the thread that created it, the main
     * thread, so the lists and views can be touched here.
     */
    Handler handler = new Handler() {

        // Collects receivers counted as delivered (codes 7009 and 20019) until the next
        // SEND_PRIVATE_SHARE_COMPLETE moves them to the successes.
        ArrayList<FansInfo> tempList = new ArrayList<FansInfo>();

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SEND_PRIVATE_SHARE_COMPLETE:

                /**
                 * update friends list config
                 */
                mSelectedFriends.removeAll(tempList);
                // Delivered receivers leave the selection and join the successes, so a retry sends
                // only to the rest.
                mSuccessFriends.addAll(tempList);
                tempList.clear();
                updateGridView();

                String copyRef = msg.getData().getString("copy_ref");
                if (mPdLoading != null && mPdLoading.isShowing()) {
                    mPdLoading.dismiss();
                }
                // An empty selection means every receiver was delivered: the successes and
                // copy_ref go back to the caller and the screen closes.
                if (mSelectedFriends.isEmpty()) {
                    Logger.d(TAG, "share SUCCESS!");
                    Toast.makeText(FansListActivity.this, "分享成功, 文件将在好友的微盘页面提示", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent();
                    intent.putExtra("addList", mSuccessFriends);
                    intent.putExtra("copy_ref", copyRef);
                    FansListActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Otherwise the checks are rebuilt from the people still selected, and
                    // doDataFilter drops those now in mSuccessFriends from the list.
                    for (FansInfo user : mListData) {
                        user.isChecked = false;
                    }

                    for (FansInfo user : mSelectedFriends) {
                        if (mListData.contains(user)) {
                            mListData.get(mListData.indexOf(user)).isChecked = true;
                        }
                    }
                    doDataFilter(mListData, false);
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(FansListActivity.this, "部分好友分享失败, 请重试!", Toast.LENGTH_LONG).show();
                }
                break;
            // Posted when a message went out without an exception; the person is also written to
            // the recent-contact table.
            case 7009:
                FansInfo user = (FansInfo) msg.obj;
                tempList.add(user);
                VDiskDB.getInstance(FansListActivity.this).updateRecentContactList(user);
                break;
            // Posted on a failed send; the person stays selected and the error text the thread
            // stored under "toast" is shown.
            case 7010:
                user = (FansInfo) msg.obj;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String toast = bundle.getString("toast");
                    Utils.showToastString(FansListActivity.this, toast, Toast.LENGTH_SHORT);
                } else {
                    Utils.showToastString(FansListActivity.this, user.screen_name
                            + getString(R.string.private_share_file_send_failure_label), Toast.LENGTH_SHORT);
                }
                break;
            // Posted when the mapped error code is 20019; the person is counted as delivered but
            // not added to recent contacts.
            case 20019:
                user = (FansInfo) msg.obj;
                tempList.add(user);
                break;
            default:
                break;
            }
        }

    };

    /**
     * Redraws the grid and scrolls to the last chosen person, who was added at the end.
     */
    private void updateGridView() {
        mSelectedAdapter.notifyDataSetChanged();
        if (!mSelectedFriends.isEmpty()) {
            mGridView.smoothScrollToPosition((mSelectedFriends.size() - 1));
        }
    }

    /**
     * Reads the file and the people who already have it from the intent, then builds the recent
     * section: a label row, the recent people and a second label row before the fans, the layout
     * the click handler's header check expects.
     */
    private void initData() {
        Intent intent = getIntent();
        mFileInfo = (FileListElt) intent.getSerializableExtra("fileInfo");
        mFansList = (ArrayList<FansInfo>) intent.getSerializableExtra("fans");

        mRecentList = VDiskDB.getInstance(this).getRecentContactList();
        if (mFansList != null) {
            for (FansInfo user : mFansList) {
                mRecentList.remove(user);
            }
        }
        if (!mRecentList.isEmpty()) {
            mListData.add(new FansInfo(getString(R.string.recent_peopel)));
            mListData.addAll(mRecentList);
            mListData.add(new FansInfo(getString(R.string.select_receiver)));
            mAdapter.notifyDataSetChanged();
            mSavedList.clear();
            mSavedList.addAll(mListData);
        }
    }

    /**
     * Filter the file receivers. Removes fans that already received the file
     * and fans shared successfully, marks selected fans as checked, and for the
     * full fans list removes recent contacts from the data, deleting recent
     * contacts that are no longer fans.
     * 
     * @param data
     * @param isAllFans
     */
    private void doDataFilter(ArrayList<FansInfo> data, boolean isAllFans) {
        // For example, if fans A and B are in the data and A already has the file, only B remains;
        // if B is selected it shows as checked.
        if (mFansList != null) {
            for (FansInfo user : mFansList) {
                data.remove(user);
            }
        }
        if (mSuccessFriends != null) {
            for (FansInfo user : mSuccessFriends) {
                data.remove(user);
            }
        }
        // Selection is matched by equality, so a fresh copy of someone already chosen still shows
        // as checked.
        for (FansInfo user : mSelectedFriends) {
            if (data.contains(user)) {
                data.get(data.indexOf(user)).isChecked = true;
            }
        }
        // Full fan pages skip recent contacts because those already appear in the recent section.
        if (isAllFans) {
            for (FansInfo user : mRecentList) {
                if (data.contains(user)) {
                    data.remove(user);
                } else {
                    VDiskDB.getInstance(FansListActivity.this).deleteRecentContact(user);
                }
            }
        }
    }

    @Override
    protected void afterServiceConnected() {
        // Starts paging at page 1. If the application-wide fans cache holds data it is reused
        // without a request; otherwise page 1 is requested.
        currentPage = 1;
        if (!VDiskApplication.sFansList.isEmpty()) {
            for (FansInfo user : VDiskApplication.sFansList) {
                // Cached objects are shared across visits and may still carry checks from an
                // earlier screen, so the flags are reset.
                user.isChecked = false;
            }
            // Filtering works on a copy so the cached list keeps every fan.
            ArrayList<FansInfo> tempList = new ArrayList<FansInfo>();
            tempList.addAll(VDiskApplication.sFansList);
            doDataFilter(tempList, true);
            mListData.addAll(tempList);
            mAdapter.notifyDataSetChanged();
            mTotalCount = VDiskApplication.sTotalFansNum;
            mSavedList.clear();
            mSavedList.addAll(mListData);
            // The footer appears only when more than one page exists, e.g. a total of 450 against
            // 200 per page.
            if (mTotalCount > PAGE_SIZE) {
                showFooterView();
            }
        } else {
            initFansList();
            showFooterView();
        }

    }

    private void initFansList() {
        // Requests page currentPage of PAGE_SIZE fans; the reply arrives as REQUEST_GET_FANS_LIST.
        mFDService.getFansList(this, REQUEST_GET_FANS_LIST, null, PAGE_SIZE, currentPage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.private_share_fans, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void finish() {
        // Hides the keyboard before the window closes.
        hideInputMethod();
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up behaves like back, so both return any share result.
        case android.R.id.home:
            leavePage();
            break;
        case R.id.refresh:
            refresh();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Once a share has succeeded, even partly, the successes and copy_ref are returned so the
     * caller learns about them.
     */
    private void leavePage() {
        if (mSharedEntry != null) {
            Intent intent = new Intent();
            intent.putExtra("addList", mSuccessFriends);
            intent.putExtra("copy_ref", mSharedEntry.copy_ref);
            FansListActivity.this.setResult(RESULT_OK, intent);
        }
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed here so leavePage can set the result first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leavePage();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void refresh() {
        // Outside a search the recent section is rebuilt and the current page requested again;
        // during a search with a key the search reruns; otherwise the search is ended.
        if (!isSearching) {
            mListData.clear();
            if (mRecentList == null) {
                mRecentList = VDiskDB.getInstance(this).getRecentContactList();
            }
            if (mFansList != null) {
                for (FansInfo user : mFansList) {
                    mRecentList.remove(user);
                }
            }
            if (!mRecentList.isEmpty()) {
                mListData.add(new FansInfo(getString(R.string.recent_peopel)));
                mListData.addAll(mRecentList);
                mListData.add(new FansInfo(getString(R.string.select_receiver)));
                mAdapter.notifyDataSetChanged();
                mSavedList.clear();
                mSavedList.addAll(mListData);
            }
            initFansList();
            showFooterView();
        } else if (!TextUtils.isEmpty(mSearchKey)) {
            mListData.clear();
            showFooterView();
            if (mSearchFansTask != null && mSearchFansTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
                mSearchFansTask.cancel(true);
            }
            mSearchFansTask = mFDService.new SearchFansTask(FansListActivity.this, REQUEST_SEARCH_FANS, null,
                    mSearchKey, SEARCH_SIZE);
            mSearchFansTask.execute();
        } else {
            searchCancel();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_share:
            // Sharing needs at least one chosen person and the file info from the intent.
            if (mSelectedFriends.size() == 0) {
                Utils.showToastString(this, getString(R.string.private_share_file_no_fans_added_label), Toast.LENGTH_SHORT);
                return;
            }
            if (mFileInfo != null) {
                mPdLoading.setMessage(getString(R.string.init_share_toast));
                mPdLoading.show();
                // Shares the file path with the comma-joined ids; the reply arrives as
                // REQUEST_SHARE_FRIENDS.
                VDiskEngine.getInstance(this).shareFriends(this, REQUEST_SHARE_FRIENDS, mFileInfo.entry.path,
                        makeUids(mSelectedFriends), null);
            }
        }

    }

    /**
     * Joins ids with commas and strips the last one, e.g. ids 1, 2, 3 give "1,2,3"; an empty list
     * gives "".
     */
    private String makeUids(ArrayList<FansInfo> list) {
        if (!list.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (FansInfo user : list) {
                sb.append(user.id + ",");
            }
            String rlt = sb.toString();
            return rlt.substring(0, rlt.length() - 1);
        } else {
            return "";
        }
    }

    /**
     * Maps the receiver ids returned by the share back to selected people; ids not in the
     * selection are skipped, e.g. ids 2 and 9 with 1, 2, 3 chosen give person 2.
     */
    private ArrayList<FansInfo> makeFansList(String[] uids) {
        ArrayList<FansInfo> list = new ArrayList<FansInfo>();
        if (uids != null) {
            for (String id : uids) {
                FansInfo user = new FansInfo();
                user.id = id;
                if (mSelectedFriends.contains(user)) {
                    list.add(mSelectedFriends.get(mSelectedFriends.indexOf(user)));
                }
            }
        }
        return list;
    }

    /**
     * Draws label rows and person rows for mListData, the same list it was given.
     */
    private class FansListAdapter extends BaseAdapter {

        private ArrayList<FansInfo> list;
        private LayoutInflater inflater;
        private ImageFetcher mImageWorker;

        public FansListAdapter(Context context, ArrayList<FansInfo> newList) {
            list = newList;
            inflater = LayoutInflater.from(context);
            mImageWorker = new ImageFetcher(context, 80);
            // Avatars are fetched with a disk cache, showing the default icon until each loads.
            mImageWorker.setImageCache(new ImageCache(context, "vdisk_thumnail"));
            mImageWorker.setLoadingImage(R.drawable.icon_vdisk);
            mImageWorker.setImageFadeIn(false);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fans_list_item, null);
                // Also stores the holder in the activity's holder field, which the click handler
                // reads.
                holder = new ViewHolder();

                holder.fansIcon = (ImageView) convertView.findViewById(R.id.iv_fans_icon);
                holder.fansName = (TextView) convertView.findViewById(R.id.iv_fans_name);
                holder.tagName = (TextView) convertView.findViewById(R.id.group_list_item_text);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.cb_selected);

                holder.llGroup = (LinearLayout) convertView.findViewById(R.id.ll_fans_list_group);
                holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_fans_list_item);

                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();

            FansInfo user = list.get(position);
            // Rows with a groupTag are labels; the person layout is hidden for them.
            if (user.groupTag != null) {
                holder.llGroup.setVisibility(View.VISIBLE);
                holder.llItem.setVisibility(View.GONE);

                holder.tagName.setText(user.groupTag);
            } else {
                holder.llGroup.setVisibility(View.GONE);
                holder.llItem.setVisibility(View.VISIBLE);

                holder.fansName.setText(user.screen_name);
                holder.checkbox.setChecked(user.isChecked);
                // A blank avatar address shows the default icon; GetUserInfoTask fills the address
                // in for visible search results.
                if (user.profile_image_url == null || user.profile_image_url.trim().equals("")) {
                    holder.fansIcon.setImageResource(R.drawable.icon_vdisk);
                } else {
                    mImageWorker.loadImage(user.profile_image_url, holder.fansIcon, R.drawable.icon_vdisk, true);
                }
            }

            return convertView;
        }
    }

    private static final class ViewHolder {

        public ImageView fansIcon;
        public TextView fansName;
        public CheckBox checkbox;

        public TextView tagName;

        public LinearLayout llGroup;
        public LinearLayout llItem;
    }

    private void hideInputMethod() {
        // Only the SearchView branch sets mSvSearch, so the plain search bar is left alone.
        if (mSvSearch != null) {
            mSvSearch.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSvSearch.getWindowToken(), 0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once per list length when the last row is visible outside a search. Pages stop
        // once page times 200 reaches the total, e.g. with 450 fans page 3 is the last request.
        if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount != mLastSavedTotalCount && !isSearching) {
            mLastSavedTotalCount = totalItemCount;
            Logger.i(TAG, "currentPage---->" + currentPage + "/" + mTotalCount);
            if (currentPage > 0 && (long) currentPage * PAGE_SIZE < mTotalCount) {
                currentPage++;
                initFansList();
            }
        }
        // During a search the visible range is recorded and clamped to the item count for avatar
        // lookups.
        if (isSearching) {
            mStartIndex = firstVisibleItem;
            mEndIndex = firstVisibleItem + visibleItemCount;
            if (mEndIndex >= totalItemCount) {
                mEndIndex = totalItemCount;
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops, any running avatar task is cancelled and a new one started for the
        // recorded range.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (task != null && task.getStatus() == VdiskAsyncTask.Status.RUNNING) {
                task.cancel(true);
            }

            task = new GetUserInfoTask(mStartIndex, mEndIndex);
            task.execute();
        }

    }

    private void hideFooterView() {
        Logger.i(TAG, "hide footer view called");
        // Removes the footer if present; both views must already exist.
        if (listView != null && mFooterView != null) {
            listView.removeFooterView(mFooterView);
        }
    }

    private void showFooterView() {
        if (mFooterView != null) {
            // The footer is removed and added again with the loading text, then the adapter is set
            // again, because before API 19 ListView only accepts footers added before setAdapter.
            listView.removeFooterView(mFooterView);
            footText.setText(R.string.more_data_loading);
            footBar.setVisibility(View.VISIBLE);
            listView.addFooterView(mFooterView);
            listView.setAdapter(mAdapter);
        }
    }

    /**
     * Same footer, now showing the empty-search text without the spinner.
     */
    private void showEmptyView() {
        if (mFooterView != null) {
            listView.removeFooterView(mFooterView);
            footText.setText(R.string.search_empty);
            footBar.setVisibility(View.GONE);
            listView.addFooterView(mFooterView);
            listView.setAdapter(mAdapter);
        }
    }

    private void searchCancel() {
        // Leaving a search stops avatar lookups and restores the saved list, filtered again so new
        // successes and selections show.
        isSearching = false;
        if (task != null && task.getStatus() == VdiskAsyncTask.Status.RUNNING) {
            task.cancel(true);
        }

        if (mSavedList != null) {
            mListData.clear();
            mListData.addAll(mSavedList);
            doDataFilter(mListData, false);
            mAdapter.notifyDataSetChanged();
        }

        hideFooterView();
        // The loading footer is shown again while pages remain. With 450 fans, pages 1 and 2 hold
        // 400, so on page 1 or 2 it is shown.
        if ((long) currentPage * PAGE_SIZE < mTotalCount) {
            showFooterView();
        }
    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        switch (requestCode) {
        // A fan page: the total is refreshed, the first page refills the app-wide cache, and the
        // filtered page is appended.
        case REQUEST_GET_FANS_LIST:
            if (errCode == 0) {
                hideFooterView();
                VDiskAPI.Pager<FansInfo> result = (VDiskAPI.Pager<FansInfo>) data;
                Logger.i(TAG, "get fans list suceed!");
                mTotalCount = result.total;
                ArrayList<FansInfo> mlist = result.data;
                Logger.i(TAG, "mTotalCount-->" + mTotalCount + ";currentPage-->" + currentPage);
                Logger.i(TAG, "mlist.size-->" + mlist.size());
                // With 200 fans, page 1 already covers all 200, so page 1 is the last page and the
                // footer goes away.
                if ((long) currentPage * PAGE_SIZE >= mTotalCount) {
                    hideFooterView();
                }
                // Page 1 is cached before filtering, so the cache holds the full page for the next
                // visit.
                if (currentPage == 1) {
                    VDiskApplication.sFansList.clear();
                    VDiskApplication.sFansList.addAll(mlist);
                    VDiskApplication.sTotalFansNum = mTotalCount;
                }

                /* filter fans, fans list, cannot add again */
                doDataFilter(mlist, true);
                // A page is shown when the total is non-zero and either the page or the recent
                // section has people; otherwise an empty-list toast appears.
                if (mTotalCount != 0 && (!mlist.isEmpty() || !mRecentList.isEmpty())) {

                    // During a search the page goes only to mSavedList, so it appears once the
                    // search ends.
                    if (!isSearching) {
                        mListData.addAll(mlist);
                        mAdapter.notifyDataSetChanged();
                        mSavedList.clear();
                        mSavedList.addAll(mListData);
                    } else {
                        mSavedList.addAll(mlist);
                    }
                } else {
                    Utils.showToast(this, R.string.fans_list_empty_label, Toast.LENGTH_LONG);
                    hideFooterView();
                }
            } else {
                hideFooterView();
                VDiskException.toastErrMessage(this, errCode);
            }
            break;

        case REQUEST_SHARE_FRIENDS:
            // The reply lists the receiving ids; they are mapped back to chosen people and
            // messaged. An empty id list counts as a failed share.
            if (errCode == 0) {
                mSharedEntry = (VDiskAPI.ShareFriendEntry) data;
                Logger.d(TAG, "receiver uids-->" + mSharedEntry.receiver_sina_uids);
                if (!TextUtils.isEmpty(mSharedEntry.receiver_sina_uids)) {
                    String[] uids = mSharedEntry.receiver_sina_uids.split(",");
                    sendPrivateMessage(makeFansList(uids), mSharedEntry);
                } else {
                    Toast.makeText(this, "分享失败!", Toast.LENGTH_SHORT).show();
                    if (mPdLoading != null && mPdLoading.isShowing()) {
                        mPdLoading.dismiss();
                    }
                }
            } else {
                VDiskException.toastErrMessage(this, errCode);
                if (mPdLoading != null && mPdLoading.isShowing()) {
                    mPdLoading.dismiss();
                }
            }
            break;
        case REQUEST_SEARCH_FANS:
            // A reply that arrives after the search has ended is ignored.
            if (errCode == 0) {
                if (isSearching) {
                    hideFooterView();
                    ArrayList<FansInfo> slist = (ArrayList<FansInfo>) data;
                    if (slist != null) {
                        Logger.i(TAG, "search fans list succeed!");
                        mListData.clear();
                        mListData.addAll(slist);
                        doDataFilter(mListData, false);
                        if (!mListData.isEmpty()) {
                            mAdapter.notifyDataSetChanged();
                            if (task != null && task.getStatus() == VdiskAsyncTask.Status.RUNNING) {
                                task.cancel(true);
                            }
                            // Avatar lookups start for the first rows, at most 10, e.g. 4 results
                            // give the range 0 to 4.
                            if (mAdapter.getCount() < 10) {
                                mEndIndex = mAdapter.getCount();
                                task = new GetUserInfoTask(mStartIndex, mEndIndex);
                                task.execute();
                            } else {
                                mEndIndex = 10;
                                task = new GetUserInfoTask(mStartIndex, mEndIndex);
                                task.execute();
                            }

                        } else {
                            showEmptyView();
                        }
                    } else {
                        // A null result list is reported as no network.
                        Utils.showToast(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
                    }
                }
            } else {
                VDiskException.toastErrMessage(this, errCode);
            }
            break;

        }

    }

    /**
     * The message text is the formatted share label with the file name, a space and the share URL.
     */
    private void sendPrivateMessage(final ArrayList<FansInfo> list, final VDiskAPI.ShareFriendEntry entry) {
        String status = String.format(getString(R.string.private_share_file_content_label), mFileInfo.name) + " "
                + entry.url;
        final String text = status;
        new Thread() {
            @Override
            public void run() {
                // One direct message per receiver; each outcome is posted to handler in order, so
                // the completion message always arrives last.
                for (FansInfo user : list) {
                    Message msg = new Message();
                    msg.obj = user;
                    try {
                        Logger.d("UID", user.id);
                        VDiskEngine.getInstance(FansListActivity.this).getApi(FansListActivity.this)
                                .sendWeiBoDirectMessage(user.id, text, null);
                        msg.what = 7009;
                    } catch (VDiskException e) {
                        e.printStackTrace();
                        // The error is mapped to an Event so its errCode decides between code
                        // 20019 and a failure toast.
                        Event updateEvent = VDiskEngine.updateEvent(FansListActivity.this, e, null);
                        if (updateEvent.errCode == 20019) {
                            msg.what = 20019;
                        } else {
                            msg.what = 7010;
                            Bundle bundle = new Bundle();
                            bundle.putString("toast",
                                    VDiskException.getErrMsgByErrCode(updateEvent.errCode, FansListActivity.this));
                            msg.setData(bundle);
                        }

                    }
                    handler.sendMessage(msg);
                }
                // The completion message carries copy_ref for the result intent.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("copy_ref", entry.copy_ref);
                msg.setData(data);
                msg.what = SEND_PRIVATE_SHARE_COMPLETE;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Fetches avatar addresses for a slice of the list off the main thread and redraws after each
     * person.
     */
    public class GetUserInfoTask extends VdiskAsyncTask<Object[], Void, String> {

        int mStartIndex;
        int mEndIndex;
        private final ArrayList<FansInfo> mItems = new ArrayList<FansInfo>();

        public GetUserInfoTask(int start, int end) {
            mStartIndex = start;
            mEndIndex = end;
            // The rows are copied when the task is built on the main thread, bounded by the list
            // size, so the background loop never reads mListData.
            for (int i = start; i < end && i < mListData.size(); i++) {
                mItems.add(mListData.get(i));
            }
        }

        @Override
        protected void onPostExecute(String url) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(Object[]... params) {
            try {
                for (FansInfo mFansInfo : mItems) {
                    try {
                        Logger.d("FansInfo", mFansInfo.id + "-->" + mFansInfo.screen_name);
                        VDiskAPI.WeiBoUserEntry weiBoUserEntry = VDiskEngine.getInstance(FansListActivity.this).mApi
                                .getWeiBoUsersShow(mFansInfo.id);
                        // The fetched address is stored on the shared FansInfo, so later getView
                        // calls load the real avatar; a failed lookup leaves that person
                        // unchanged.
                        mFansInfo.profile_image_url = weiBoUserEntry.profile_image_url;
                    } catch (VDiskException e) {
                        e.printStackTrace();
                    }

                    publishProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws one avatar per chosen person, reading mSelectedFriends live.
     */
    class HorizontialListViewAdapter extends BaseAdapter {
        Context ctx;
        private ImageFetcher mImageWorker;

        public HorizontialListViewAdapter(Context context) {
            ctx = context;
            mImageWorker = new ImageFetcher(ctx, 80);
            mImageWorker.setImageCache(new ImageCache(ctx, "vdisk_thumnail"));
            mImageWorker.setLoadingImage(R.drawable.icon_vdisk);
            mImageWorker.setImageFadeIn(false);
        }

        @Override
        public int getCount() {
            return mSelectedFriends.size();
        }

        @Override
        public Object getItem(int position) {
            return mSelectedFriends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            public ImageView mImageView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return super.areAllItemsEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.friends_horizontial_list_item, null);
                holder = new ViewHolder();
                holder.mImageView = (ImageView) convertView.findViewById(R.id.mImageView);
                convertView.setTag(holder);
            }
            // A binding error is printed and the row is returned as it is.
            try {
                holder = (ViewHolder) convertView.getTag();
                FansInfo user = mSelectedFriends.get(position);
                if (user.profile_image_url == null || user.profile_image_url.trim().equals("")) {
                    holder.mImageView.setImageResource(R.drawable.icon_vdisk);
                } else {
                    mImageWorker.loadImage(user.profile_image_url, holder.mImageView, R.drawable.icon_vdisk, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Runs the same search steps as performSearch on the whole text after each edit, without
     * storing mSearchKey.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                searchCancel();
            } else {
                isSearching = true;
                mListData.clear();
                showFooterView();
                if (mSearchFansTask != null && mSearchFansTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
                    mSearchFansTask.cancel(true);
                }
                mSearchFansTask = mFDService.new SearchFansTask(FansListActivity.this, REQUEST_SEARCH_FANS, null,
                        s.toString(), SEARCH_SIZE);
                mSearchFansTask.execute();
            }
        }

    };
}
