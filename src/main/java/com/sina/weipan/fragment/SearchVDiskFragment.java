/*
 * Runs the search screen of the cloud disk: the user types a keyword or picks a saved one, and the
 * fragment checks it, stores it in the local search history and asks VDiskEngine for matching
 * files. Replies arrive later through handleServiceResult, which sorts them by request code:
 * search results fill the inherited mCurrentDataItems, and a follow-up lookup of downloaded files
 * marks which results exist locally. The screen switches between a history list and a result list,
 * each with its own footer view that is removed and added again as the state changes. Rename,
 * move, share and delete replies go to handlers in VDiskListFragment. The rename handler also
 * drops renamed items that no longer contain the current query.
 */
package com.sina.weipan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.HomeVDiskActivity;
import com.sina.weipan.adapter.HomeVDiskListFragmentAdapter;
import com.sina.weipan.adapter.SearchHistoryAdapter;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.SearchType;
import com.sina.weipan.domain.User;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.InputTools;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchVDiskFragment extends VDiskListFragment implements VDFetchDataEventHandler
{

    /**
     * Log tag; it also appears in the startSearch log line.
     */
    private static final String TAG = SearchVDiskFragment.class.getSimpleName();

    /**
     * Shows the search results from mCurrentDataItems; it is only visible while the history list
     * is hidden.
     */
    private ListView mListView = null;

    /**
     * Error or empty placeholder that initViews adds next to the result list; it shows a
     * no-network image until a search comes back empty.
     */
    private View mEmptyView = null;

    private HomeVDiskListFragmentAdapter mDiskListAdapter = null;

    private EditText mEtSearch;

    private Button mBtnSearch;

    private Button mBtnClear;

    /**
     * Keyword of the search that is running or last ran; it is trimmed again when it is sent to
     * the engine.
     */
    private String mKey = "";

    /**
     * Maximum number of results asked for in one search request.
     */
    private static final int SEARCH_LIMIT = 100;

    /**
     * "Loading more" footer shown under the result list while a search request is pending.
     */
    private View mFooterView;

    /**
     * Adapter over mCurrentHistoryDataItems for the history list.
     */
    private SearchHistoryAdapter mSearchHistoryAdapter;

    /**
     * Saved keywords with the most recent first; startSearch moves a repeated keyword to the front
     * instead of adding it twice.
     */
    private ArrayList<String> mCurrentHistoryDataItems = new ArrayList<String>();

    private ListView mHistoryListView;

    /**
     * Footer of the history list whose click offers to clear all saved keywords; it is shown only
     * when the history is not empty.
     */
    private View mHistoryFooterView;

    /**
     * Cap on saved keywords, both when loading from the database and when the list is trimmed on
     * touch.
     */
    private static final int SEARCH_HISTORY_LIMIT_COUNT = 8;

    /**
     * Request code for search replies in handleServiceResult.
     */
    private static final int REQUEST_SEARCH = 0;

    /**
     * True while a search request is pending; initSearch starts no new search until the reply
     * resets it, whether or not that reply succeeds.
     */
    private boolean mSearchClick;

    /**
     * Request code for the history loaded from the database in afterActivityCreated.
     */
    private static final int REQUEST_SEARCH_HISTORY_INIT = 2;

    /**
     * Request code used when a result folder is opened; onActivityResult runs the search again
     * when it sees this code.
     */
    private static final int REQUEST_OPEN_FOLDER_RESULT = 22;
    
    /**
     * Last trimmed keyword the user submitted; it is reused to repeat the search and to filter
     * renamed items.
     */
    private String query;

    /**
     * Root view from onCreateView; initViews looks up every child view through it, so it must be
     * set first.
     */
    private View mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflated without a parent; the system attaches the returned view to the fragment's
        // container.
        mContentView = inflater.inflate(R.layout.search_vdisk_fragment, null);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Must run first: the adapters below attach to list views that initViews looks up.
        initViews();

        // Listener registered here and removed in onDestroy so that download status changes reach
        // this screen's list.
        DownloadManager.getInstance().addDownloadStatusListener(
                mDownloadStatusListener);
        mDiskListAdapter = new HomeVDiskListFragmentAdapter(this,
                mCurrentDataItems, true);
        mListView.setAdapter(mDiskListAdapter);

        mSearchHistoryAdapter = new SearchHistoryAdapter(getActivity(),
                mCurrentHistoryDataItems);
        mHistoryListView.setAdapter(mSearchHistoryAdapter);
        mHistoryListView.setTextFilterEnabled(true);

        // The superclass runs after both adapters exist.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews()
    {
        mBtnClear = (Button) mContentView.findViewById(R.id.btn_search_clear);
        mEtSearch = (EditText) mContentView.findViewById(R.id.et_search);
        // Sets up the soft keyboard for the search box through InputTools.
        InputTools.KeyBoard(mEtSearch, true);
        mEtSearch.addTextChangedListener(new TextWatcher()
        {

            // The clear button is visible only while the box has text, e.g. it appears after the
            // first character and hides again once the text is deleted.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                if (s.length() == 0)
                {
                    mBtnClear.setVisibility(View.GONE);
                }
                else
                {
                    mBtnClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }

        });

        mEtSearch.setOnKeyListener(new View.OnKeyListener()
        {
            // The listener ignores the key action, so it can fire on both press and release; the
            // mSearchClick guard in initSearch keeps a second request from starting while one is
            // pending.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_SEARCH
                        || keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    Logger.d(TAG, "keyCode:" + keyCode);

                    query = mEtSearch.getText().toString().trim();
                    performSearch(query);
                    // Consumes the key so that Enter does not also reach the text box.
                    return true;
                }
                return false;
            }
        });

        // Touching the search box switches back to the history list and hides results, the empty
        // view and the loading footer.
        mEtSearch.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Logger.d(TAG, "onTouch");
                mEmptyView.setVisibility(View.GONE);
                mListView.setEmptyView(null);
                mListView.setVisibility(View.GONE);
                mHistoryListView.setVisibility(View.VISIBLE);
                hideFooterView();
                if (!mCurrentHistoryDataItems.isEmpty())
                {
                    // 超过限定数量则截取到指定数量
                    if (mCurrentHistoryDataItems.size() > SEARCH_HISTORY_LIMIT_COUNT)
                    {
                        // subList is a view of the list, so clearing it removes those entries from
                        // mCurrentHistoryDataItems itself; with 10 saved keywords, indices 8 and 9
                        // go and the first 8 stay.
                        List<String> sub = mCurrentHistoryDataItems.subList(
                                SEARCH_HISTORY_LIMIT_COUNT,
                                mCurrentHistoryDataItems.size());
                        Logger.d(TAG, "sub.size:" + sub.size());
                        sub.clear();
                        Logger.d(TAG, "size:" + mCurrentHistoryDataItems.size());
                    }
                    showHistoryFooterView();
                }
                mSearchHistoryAdapter.notifyDataSetChanged();
                // Returns false so the EditText still gets the touch and can take focus.
                return false;
            }
        });

        Logger.d(TAG, "boolean:" + mEtSearch.isFocusable());

        mBtnSearch = (Button) mContentView.findViewById(R.id.btn_search_confirm);

        // The search button behaves like the search and Enter keys: it takes the trimmed text and
        // runs the same checks.
        mBtnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                query = mEtSearch.getText().toString().trim();
                performSearch(query);
            }
        });

        mBtnClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting empty text triggers the TextWatcher, which hides this button again.
                mEtSearch.setText("");
            }
        });

        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progressBar);

        mFooterView = getActivity().getLayoutInflater().inflate(
                R.layout.recommend_hotfile_list_foot, null);
        // The history footer lives in its own layout and is attached to mHistoryListView only
        // through showHistoryFooterView.
        mHistoryFooterView = getActivity().getLayoutInflater().inflate(
                R.layout.search_history_foot_view, null);

        mHistoryFooterView.findViewById(R.id.ll_search_history_footer)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Asks for confirmation before the saved keywords are wiped; nothing
                        // changes if the user cancels.
                        DialogUtils.showNormalDialog(getActivity(),
                                R.string.search_history_clear_tips,
                                getString(R.string.search_history_clear_confirm),
                                getString(R.string.ok_label),
                                getString(R.string.cancel_label),
                                new DialogUtils.OnPositiveClickListenerInterface()
                                {
                                    @Override
                                    public void onClick()
                                    {
                                        // 清除歷史本地记录
                                        VDiskDB.getInstance(getActivity())
                                                .clearSearchHistoryRecordBySource(
                                                        SearchType.WEIPAN
                                                                .getSearchType());
                                        // On confirm, the database rows for the WEIPAN source go
                                        // first, then the footer, then the in-memory list, and the
                                        // adapter redraws an empty list.
                                        hideHistoryFooterView();
                                        mCurrentHistoryDataItems.clear();
                                        // 清除列表显示
                                        mSearchHistoryAdapter
                                                .notifyDataSetChanged();
                                    }
                                });
                    }
                });
        ((TextView) mFooterView.findViewById(R.id.tv_foot_view))
                .setText(R.string.more_data_loading);
        mListView = (ListView) mContentView.findViewById(R.id.listview);

        mHistoryListView = (ListView) mContentView
                .findViewById(R.id.historylistview);

        // The empty view becomes a full-size sibling of the result list inside the list's parent
        // and starts hidden; handleGetFileListSuccess shows it through setEmptyView.
        mEmptyView = getActivity().getLayoutInflater().inflate(
                R.layout.vdisk_error_info_view, null);
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) mListView.getParent()).addView(mEmptyView);
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Logger.d(TAG, "EmptyView onClick");
                    }
                });
        ((ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon))
                .setImageResource(Utils.getResIdFromAttribute(getActivity(),
                        R.attr.super_man_no_network));
        ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle1))
                .setVisibility(View.GONE);
        ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_title))
                .setText(R.string.tv_vdisk_error_info_title_no_network);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The size check skips the loading footer row: with 5 results the footer sits at
                // position 5 and 5 < 5 fails, so nothing happens.
                if (position < mCurrentDataItems.size()
                        && !mCurrentDataItems.isEmpty())
                {
                    FileListElt ele = mCurrentDataItems.get(position);
                    // Logs a category event first, then passes the item to the shared click
                    // handling.
                    clickSearchListItem(ele, position);
                }
            }
        });

        mListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
                {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id)
                    {
                        if (position < mCurrentDataItems.size()
                                && !mCurrentDataItems.isEmpty())
                        {
                            FileListElt ele = mCurrentDataItems.get(position);
                            // Stores the position for the superclass's item actions (rename, move,
                            // share, delete) that the long-click menu can start.
                            mSingleSelectPostion = position;
                            listItemLongClick(ele, position);
                        }
                        // Always returns true so a long press never also counts as a normal click.
                        return true;
                    }

                });

        mHistoryListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id)
                    {
                        // Fills the box with the chosen keyword, shows the result list and
                        // searches it the same way a typed keyword would be searched.
                        String historyText = mCurrentHistoryDataItems
                                .get(position);
                        Logger.d(TAG, "historyText:" + historyText);
                        mEtSearch.setText(historyText);
                        mListView.setVisibility(View.VISIBLE);
                        mHistoryListView.setVisibility(View.GONE);
                        showFooterView();
                        hideHistoryFooterView();
                        query = historyText.trim();
                        performSearch(historyText.trim());
                    }
                });

    }

    /**
     * Sends one usage event for the kind of item clicked, then calls listItemClick from the
     * superclass, which decides how to open it.
     */
    private void clickSearchListItem(FileListElt ele, int position)
    {
        // For files the checks run in order and the first match wins, so a name that fits two
        // checks is reported under the earlier one; a name that fits none sends no event.
        if (!ele.entry.isDir)
        {
            String name = ele.entry.fileName();
            if (TypeUtils.isDocument(name))
            {
                UserReport.onEvent(getActivity(),
                        "vdisk_search_file_document_click");
            }
            else if (TypeUtils.isImageFile(name))
            {
                UserReport.onEvent(getActivity(),
                        "vdisk_search_file_picture_click");
            }
            else if (TypeUtils.isVideo(name))
            {
                UserReport.onEvent(getActivity(),
                        "vdisk_search_file_video_click");
            }
            else if (TypeUtils.isMusic(name))
            {
                UserReport.onEvent(getActivity(),
                        "vdisk_search_file_music_click");
            }
            else if (TypeUtils.isOthers(name))
            {
                UserReport.onEvent(getActivity(),
                        "vdisk_search_file_others_click");
            }
            else if (TypeUtils.isZipFile(name))
            {
                UserReport.onEvent(getActivity(),
                        "vdisk_search_file_archive_click");
            }
        }
        else
        {
            UserReport.onEvent(getActivity(),
                    "vdisk_search_file_folder_click");
        }
        // Runs for every item, whether or not an event was sent.
        listItemClick(ele, position);
    }

    @Override
    protected void notifyFileListChanged()
    {
        // Called by the superclass after it changes mCurrentDataItems, so the result list redraws.
        mDiskListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void enterFolder(FileListElt ele)
    {
        // Folders are not opened in place: HomeVDiskActivity shows the folder's path and returns
        // with REQUEST_OPEN_FOLDER_RESULT.
        Intent intent = new Intent(getActivity(), HomeVDiskActivity.class)
                .putExtra("com.sina.weipan.action.INTENT_EXTRA_CURRENTPATH",
                        ele.entry.path);
        getActivity().startActivityForResult(intent,
                REQUEST_OPEN_FOLDER_RESULT);
    }

    @Override
    protected void afterActivityCreated()
    {
        // Hides the progress bar, since nothing loads until the user searches.
        mProgressBar.setVisibility(View.GONE);

        // 从本地DB获取历史搜索记录
        VDiskEngine.getInstance(getActivity()).getSearchHistoryData(this,
                REQUEST_SEARCH_HISTORY_INIT, SEARCH_HISTORY_LIMIT_COUNT,
                SearchType.WEIPAN.getSearchType(), null);

        // History loading starts before the superclass step; its reply comes back under
        // REQUEST_SEARCH_HISTORY_INIT.
        super.afterActivityCreated();
    }

    /**
     * Handles a successful search reply: adds the results, then either shows the empty view or
     * asks for the local download list so the results can be marked.
     */
    private void handleGetFileListSuccess(Object data)
    {
        ArrayList<FileListElt> list = (ArrayList<FileListElt>) data;

        // Results are appended; startSearch already cleared the list, so only this search's items
        // remain.
        mCurrentDataItems.addAll(list);
        notifyFileListChanged();
        hideFooterView();

        // Without a logged-in user id the results stay on screen, but the downloaded-file check is
        // skipped.
        if (TextUtils.isEmpty(User.getUid(getActivity())))
        {
            mProgressBar.setVisibility(View.GONE);
            return;
        }
        // Without a mounted SD card a toast is shown and local files are not checked.
        if (!Utils.isMountSdCard(getActivity()))
        {
            Utils.showToast(getActivity(), R.string.please_insert_sdcard,
                    Toast.LENGTH_SHORT);
        }
        else
        {
            // An empty result swaps the no-network image and title for the empty-search ones and
            // hands the view to the list as its empty view.
            if (mCurrentDataItems == null || mCurrentDataItems.isEmpty())
            {
                notifyFileListChanged();
                mEmptyView.setVisibility(View.VISIBLE);
                ((ImageView) mEmptyView
                        .findViewById(R.id.iv_vdisk_error_info_icon))
                        .setImageResource(Utils.getResIdFromAttribute(
                                getActivity(), R.attr.super_man_empty));
                ((TextView) mEmptyView
                        .findViewById(R.id.iv_vdisk_error_info_title))
                        .setText(R.string.hot_file_search_empty);
                mListView.setEmptyView(mEmptyView);
                mProgressBar.setVisibility(View.GONE);
            }
            else
            {
                // REQUEST_GET_DOWNLOADED_FILE looks up the downloaded files. Its result marks which
                // results already exist locally.
                VDiskEngine.getInstance(getActivity()).getLocalFiles(this,
                        REQUEST_GET_DOWNLOADED_FILE, "download", null);
            }
        }
    }

    /**
     * Single entry point for every search trigger: keys, button, history item and return from a
     * folder.
     */
    private void performSearch(String query)
    {
        initSearch(query);
    }

    /**
     * Rules out blank input and keywords over 20 characters before any request is made; callers
     * pass trimmed text, so, for example, a 21-character keyword gets the limit toast and no
     * request.
     */
    private void initSearch(String query)
    {
        Logger.d(TAG, "initSearch:" + query);
        Logger.d(TAG, "initSearch:" + TextUtils.isEmpty(query));
        // 先校验输入搜索关键字是否合法
        if (TextUtils.isEmpty(query.trim()))
        {
            // For invalid input the footer and keyboard are hidden too, so no stale loading row
            // stays on screen.
            Utils.showToastString(getActivity(),
                    getString(R.string.input_search_text), Toast.LENGTH_SHORT);
            Logger.d(TAG, "initSearch");
            hideFooterView();
            hideInputMethod();
        }
        else if (query.length() > 20)
        {
            Utils.showToastString(getActivity(),
                    getString(R.string.search_keyword_exceed_limit),
                    Toast.LENGTH_SHORT);
            hideFooterView();
            hideInputMethod();
        }
        else
        {
            // The event is logged and the empty view cleared on each valid attempt, even when a
            // pending search blocks a new one.
            UserReport.onEvent(getActivity(), "vdisk_search_search");
            mEmptyView.setVisibility(View.GONE);
            mListView.setEmptyView(null);
            if (!mSearchClick)
            {
                mSearchClick = true;
                startSearch(query);
            }
        }
    }

    /**
     * Starts a search: clears old results, shows the loading footer, records the keyword in the
     * database and in memory, then sends the request.
     */
    private void startSearch(String text)
    {
        if (!mCurrentDataItems.isEmpty())
        {
            mCurrentDataItems.clear();
        }
        Logger.e(TAG, TAG + ":startSearch");
        showFooterView();
        mListView.setVisibility(View.VISIBLE);
        mHistoryListView.setVisibility(View.GONE);
        // 隐藏historyfooterview
        hideHistoryFooterView();
        mKey = text;
        // 添加存储本地记录
        boolean insert = VDiskDB.getInstance(getActivity())
                .insertOrUpdateSearchHistory(text,
                        SearchType.WEIPAN.getSearchType());
        Logger.d(TAG, "insert:" + insert);
        // 刷新列表数据
        if (mCurrentHistoryDataItems.contains(text))
        {
            // Moves a repeated keyword to the front: with ["a","b","c"], searching "b" gives
            // ["b","a","c"].
            mCurrentHistoryDataItems.remove(text);
        }
        mCurrentHistoryDataItems.add(0, text);
        mDiskListAdapter.notifyDataSetChanged();

        // Sends the request; its reply comes to handleServiceResult with REQUEST_SEARCH, which
        // clears mSearchClick.
        VDiskEngine.getInstance(getActivity()).searchVDiskFile(this,
                REQUEST_SEARCH, mKey.trim(), SEARCH_LIMIT, null);
        hideInputMethod();
    }

    /**
     * Removes the footer before adding it so the list never holds two copies; setting the adapter
     * again makes the list rebuild with the footer.
     */
    private void showFooterView()
    {
        if (mFooterView != null)
        {
            mListView.removeFooterView(mFooterView);
            mListView.addFooterView(mFooterView);
            mListView.setAdapter(mDiskListAdapter);
        }
    }

    /**
     * Null checks allow calls before initViews has run or after the views are gone.
     */
    private void hideFooterView()
    {
        if (mListView != null && mFooterView != null)
        {
            mListView.removeFooterView(mFooterView);
        }
    }

    /**
     * Does the same remove-then-add and adapter reset for the history list.
     */
    private void showHistoryFooterView()
    {
        if (mHistoryFooterView != null)
        {
            mHistoryListView.removeFooterView(mHistoryFooterView);
            mHistoryListView.addFooterView(mHistoryFooterView);
            mHistoryListView.setAdapter(mSearchHistoryAdapter);
        }
    }

    private void hideHistoryFooterView()
    {
        if (mHistoryListView != null && mHistoryFooterView != null)
        {
            mHistoryListView.removeFooterView(mHistoryFooterView);
        }
    }

    /**
     * Clears focus from the search box and hides the soft keyboard for its window.
     */
    public void hideInputMethod()
    {
        mEtSearch.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onViewCreated.
        DownloadManager.getInstance().removeDownloadStatusListener(
                mDownloadStatusListener);
        mProgressBar.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data,
            Bundle session)
    {
        // The superclass handles the reply first, then this switch handles it again by request
        // code.
        super.handleServiceResult(requestCode, errCode, data, session);
        switch (requestCode)
        {
        case REQUEST_SEARCH:
        {
            // Either way the reply brings back the result list, which error toasts and results are
            // shown over.
            mListView.setVisibility(View.VISIBLE);
            mHistoryListView.setVisibility(View.GONE);
            if (errCode == 0)
            {
                handleGetFileListSuccess(data);
                mSearchClick = false;
            }
            else
            {
                // 失败后允许再次搜索
                mSearchClick = false;
                Context context = getActivity();
                // The fragment may be detached by the time the reply arrives, so the toast is
                // shown only while an Activity exists.
                if (context != null)
                {
                    VDiskException.toastErrMessage(getActivity(), errCode);
                }

            }
            hideFooterView();
            break;
        }
        case REQUEST_RENAME:
            handleRequestRename(requestCode, errCode, data, session);
            hideInputMethod();
            break;
        case REQUEST_MOVE:
            handleRequestMove(requestCode, errCode, data, session, true);
            break;
        case REQUEST_SHARE_LINK:
            handleRequestShareLink(requestCode, errCode, data, session);
            break;
        case REQUEST_DEL_FILE:
            handleRequestDelFile(requestCode, errCode, data, session);
            break;
        // Reply to the lookup started in handleGetFileListSuccess; refreshLocalExists marks
        // results that are already downloaded.
        case REQUEST_GET_DOWNLOADED_FILE:
            if (errCode == 0)
            {
                refreshLocalExists(data, true);
            }
            else
            {
                VDiskException.toastErrMessage(getActivity(), errCode);
            }
            break;
        case REQUEST_SEARCH_HISTORY_INIT:
            // Replaces the history with what the database returned; an empty or missing result
            // leaves the list and footer as they are.
            if (errCode == 0 && data != null)
            {
                ArrayList<String> arrayList = (ArrayList<String>) data;
                Logger.d(TAG, "arrayList:" + arrayList.size());
                if (!arrayList.isEmpty())
                {
                    showHistoryFooterView(); // 添加历史历史footer
                    mCurrentHistoryDataItems.clear();
                    mCurrentHistoryDataItems.addAll(arrayList);
                    mSearchHistoryAdapter.notifyDataSetChanged();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void handleRequestRename(int requestCode, int errCode,
            Object data, Bundle session)
    {
        // On success, the renamed item in the result list gets the new entry, name and media links
        // that the request stored in session.
        if (errCode == 0)
        {
            String parentPath = session.getString("parentPath");
            Logger.d(TAG, "parentPath: " + parentPath);
            Logger.d(TAG, "parentPath getCurrentPath(): " + getCurrentPath());
            // If this screen has a current path and it differs from the parent of the renamed
            // item's parent path, the list is left unchanged.
            if (hasCurrentPath()
                    && !getCurrentPath().equals(
                            Utils.removePathLastSlice(parentPath)))
            {
                mProgressBar.setVisibility(View.GONE);
                return;
            }

            VDiskAPI.VDiskEntry entry = (VDiskAPI.VDiskEntry) data;
            String archive_url = session.getString(Constants.ARCHIVE_URL);
            entry.archive_url = archive_url;
            int postion = session.getInt("position");
            String newname = session.getString("newname");
            String read_url = session.getString("read_url");
            String audio_mp3_url = session.getString("audio_mp3_url");
            String video_mp4_url = session.getString("video_mp4_url");
            // The session position is the index into mCurrentDataItems that was stored when the
            // rename began.
            FileListElt elt = mCurrentDataItems.get(postion);
            elt.entry = entry;
            elt.name = newname;
            elt.entry.read_url = read_url;
            elt.entry.audio_mp3_url = audio_mp3_url;
            elt.entry.video_mp4_url = video_mp4_url;
            // After a rename the item is no longer marked as downloaded locally.
            elt.isLocalExits = false;
            Logger.d(TAG, "query:" + query + "--newname:" + newname);
            // Case-insensitive check: with query "Report", "report_final.doc" stays and
            // "notes.txt" is removed from the results.
            if (!newname.toLowerCase().contains(query.toLowerCase()))
            {
                // 不包含搜索关键字重命名文件或目录直接从列表移除
                mCurrentDataItems.remove(postion);
            }
            notifyFileListChanged();
        }
        else
        {
            VDiskException.toastErrMessage(getActivity(), errCode);
        }
        // The progress bar is hidden on every path of this method.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_SHARE_RESULT)
            {
                // Each returned item replaces the entry of its match in mCurrentDataItems, found
                // by indexOf, which uses FileListElt.equals.
                ArrayList<FileListElt> fileInfoList = (ArrayList<FileListElt>) data
                        .getSerializableExtra("file_info_list");
                if (!fileInfoList.isEmpty())
                {
                    for (FileListElt f : fileInfoList)
                    {
                        Logger.i(TAG, "f.sharepublic - " + f.entry.share_status);
                        mCurrentDataItems.get(
                                mCurrentDataItems.indexOf(f)).entry = f.entry;
                    }
                    notifyFileListChanged();
                }
            } else if (requestCode == REQUEST_OPEN_FOLDER_RESULT) {
                Logger.d(TAG, "REQUEST_OPEN_FOLDER_RESULT");
                // After a return from an opened folder, the last query runs again so the results
                // show any changes made there.
                performSearch(query);
            }
        }
        // The superclass sees every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume()
    {
        // Starts timing the search view under the same key that onPause stops.
        UserReport.onResume(getActivity(), "vdisk_search_view_duration");
        super.onResume();
    }

    @Override
    public void onPause()
    {
        UserReport.onPause(getActivity(), "vdisk_search_view_duration");
        super.onPause();
    }

}
