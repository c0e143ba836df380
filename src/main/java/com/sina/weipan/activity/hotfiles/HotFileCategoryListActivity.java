/*
 * Shows a paged, pull-to-refresh list of hot shared files for one category, and a dropdown popup
 * for switching between that category's first-level parent and its children. The category arrives
 * as the serializable "cate" extra; after a restart the saved bundle is merged into the intent so
 * the same read works. Requests go out through mFDService, and their results come back to
 * handleServiceResult, told apart by request code. Hot-list results page into mListItems under the
 * shared state mRefreshing, mPageIndex and mHasMoreData. Child-category results fill the popup and
 * are cached in VDiskDB, which later popup builds read first.
 */
package com.sina.weipan.activity.hotfiles;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.HotFileCategory;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI.ShareCategory;
import com.ixsalix.net.VDiskAPI.ShareEntry;
import com.ixsalix.net.exception.VDiskException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements VDFetchDataEventHandler so service results arrive in handleServiceResult, and
 * OnClickListener for the back, refresh and dropdown buttons.
 */
public class HotFileCategoryListActivity extends BaseActivity implements
        VDFetchDataEventHandler, OnClickListener {

    private static final String TAG = HotFileCategoryListActivity.class
            .getSimpleName();

    /**
     * Request codes passed with each service call and switched on in handleServiceResult to route
     * the returned data.
     */
    private static final int REQUSET_HOT_FILE_CATEGORY_CHILD = 0;
    private static final int REQUSET_HOT_LIST = 1;

    /**
     * Passed unchanged as an argument with every hot-list request.
     */
    private static final int TABLE_NUM = 5;
    
    /**
     * Entries asked for per page; a short page does not end paging, only an empty one does.
     */
    private static final int PAGE_SIZE = 20;
    
    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    private HotFileAdapter mAdapter;
    private List<ShareEntry> mListItems = new ArrayList<ShareEntry>();
    /**
     * True from sending a hot-list request until its result is handled, so loadNextPage cannot
     * send a second request meanwhile.
     */
    private boolean mRefreshing = false;
    /**
     * One-based number of the next page to request; refresh resets it to 1 and only a non-empty
     * result increments it.
     */
    private int mPageIndex = 1;
    private boolean mHasMoreData = true;
    /**
     * Set when the footer was taken off after an empty later page or a category switch, so
     * loadNextPage knows to put it back; the first-page empty and error paths remove the footer
     * without setting it.
     */
    private boolean mFooterViewRemoved;

    private View mFoot;

    // current category
    private HotFileCategory mCurrentCate;
    /**
     * True when the current category has a non-zero pid; header lookups then go through its
     * parent, read from the database.
     */
    private boolean mCurrentIsSecondLevel;

    private PopupWindow mPopup;

    private View mEmptyView;

    private Button mBack;
    private Button mRefresh;
    private Button mDropdown;

    /**
     * Popup rows: the first-level category at index 0, then its children; the same list instance
     * backs mHeaderAdapter.
     */
    private ArrayList<HotFileCategory> mHeaderCategoryListItems = new ArrayList<HotFileCategory>();
    private HeaderCategoryAdapter mHeaderAdapter;
    private ProgressBar mHeaderCategoryListProgress;
    
    private VDiskDB mVDiskDB;
    /**
     * Builds the views first, because refresh and the dropdown setup below use them; a list
     * request is only sent when a category was supplied.
     */
    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.category_file_list);
        VDiskApplication.getInstance().addActivity(this);
        mVDiskDB = VDiskDB.getInstance(this);
        setupViews();
        
        // Copying the saved bundle into the intent lets the "cate" lookup below serve both a fresh
        // start and a restore.
        if (savedInstanceState != null) {
            Intent intent = getIntent();
            intent.putExtras(savedInstanceState);
            mCurrentIsSecondLevel = savedInstanceState.getBoolean("second_level");
        }
        mCurrentCate = (HotFileCategory) getIntent().getSerializableExtra(
                "cate");
        if (mCurrentCate != null) {
            mDropdown.setText(mCurrentCate.name);
            // For these two ids the dropdown loses its icon and is disabled, so the category popup
            // can never be opened.
            if (mCurrentCate.id.equals("36") || mCurrentCate.id.equals("23")) {
                mDropdown.setCompoundDrawables(null, null, null, null);
                mDropdown.setEnabled(false);
            }
            refresh();

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Category "23" gets a fixed title string; every other category is titled with its own
            // name.
            String title = mCurrentCate.id.equals("23") ? "热门阅读"
                    : mCurrentCate.name;
            actionBar.setTitle(title);
        }

        return super._onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written back under the same keys that _onCreate reads on restore.
        outState.putSerializable("cate", mCurrentCate);
        outState.putBoolean("second_level", mCurrentIsSecondLevel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:// 点击返回图标事件
            finish();
            break;
        }
        // Returns true for every item, so all menu selections are consumed here even when no case
        // matches.
        return true;
    }

    private void setupViews() {
        mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mRefresh = (Button) findViewById(R.id.refresh);
        mRefresh.setOnClickListener(this);
        // Hidden, but still wired to refresh in onClick.
        mRefresh.setVisibility(View.GONE);

        mDropdown = (Button) findViewById(R.id.dropdown);
        mDropdown.setOnClickListener(this);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(listRefreshListener);
        mPullRefreshListView
                .setOnLastItemVisibleListener(listLastItemVisibleListener);

        // The adapter holds mListItems itself, so changing that list and calling
        // notifyDataSetChanged is how rows are updated.
        mAdapter = new HotFileAdapter(this, mListItems, 2);

        mActualListView = mPullRefreshListView.getRefreshableView();
        mActualListView.setFastScrollEnabled(false);
        // Inflated once and not attached here; it is first added when a non-empty page arrives and
        // is then removed and re-added as paging state changes.
        mFoot = getLayoutInflater().inflate(R.layout.recommend_hotfile_list_foot, null);
        mActualListView.setAdapter(mAdapter);

        // Hidden until the first page comes back empty or fails; tapping its info area runs
        // refresh again.
        mEmptyView = getLayoutInflater().inflate(R.layout.vdisk_error_info_view, null);
        mEmptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "EmptyView onClick");
                refresh();                
            }
        });
        ImageView mSuperManNoNetwork = (ImageView) mEmptyView
                .findViewById(R.id.iv_vdisk_error_info_icon);
        mSuperManNoNetwork.setImageResource(Utils.getResIdFromAttribute(this,
                R.attr.super_man_no_network));
        ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle1)).setVisibility(View.GONE);
        ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_title)).setText(R.string.tv_vdisk_error_info_title_no_network);
        mActualListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	UserReport.onEvent(HotFileCategoryListActivity.this,
                        "hot_share_all_click", "category");
                Logger.d(TAG, "item clicked..." + position);

                // Row positions are offset by one from mListItems, so position 0 is skipped and
                // the entry is position - 1; positions past the last entry, such as the footer,
                // are ignored.
                if (position > 0 && position <= mListItems.size()) {

                    clickCategoryFile(mAdapter.getItem(position - 1));                    
                    Intent intent = new Intent();
                    intent.putExtra("HotFileInfo", (Serializable) mAdapter.getItem(position - 1));
                    intent.setClass(HotFileCategoryListActivity.this, HotFileActivity.class);
                    intent.putExtra("class-name",HotFileCategoryListActivity.class.getName());    
                    startActivity(intent);               
                }
            }
        });

    }
    
    /**
     * Sends a general analytics event, then one type event chosen by the first check that matches,
     * in the order document, image, video, music, others, archive; a file matching none sends only
     * the general event, and a directory sends the folder event instead.
     */
    private void clickCategoryFile(ShareEntry e) {
        UserReport.onEvent(this, "hot_share_category_file");
        if (!e.isDir) {
            String name = e.name;
            if (TypeUtils.isDocument(name)) {
                UserReport.onEvent(this, "hot_share_category_file_document");
            } else if (TypeUtils.isImageFile(name)) {
                UserReport.onEvent(this, "hot_share_category_file_picture");
            } else if (TypeUtils.isVideo(name)) {
                UserReport.onEvent(this, "hot_share_category_file_video");
            } else if (TypeUtils.isMusic(name)) {
                UserReport.onEvent(this, "hot_share_category_file_music");
            } else if (TypeUtils.isOthers(name)) {
                UserReport.onEvent(this, "hot_share_category_file_others");
            } else if (TypeUtils.isZipFile(name)) {
                UserReport.onEvent(this, "hot_share_category_file_archive");
            }
        } else {
            //count it as a folder
            UserReport.onEvent(this, "hot_share_category_file_folder");
        }
    }

    private void loadNextPage() {
        // No paging while a page request is pending or after an empty page has ended the
        // list.
        if (!mRefreshing && mHasMoreData) {
            // Without a service or category no request is sent and mRefreshing stays false, but
            // the footer is still restored below.
            if (mFDService != null && mCurrentCate != null) {
                mRefreshing = true;
                mFDService.getHotFileList(this, REQUSET_HOT_LIST, mCurrentCate.id,
                        mPageIndex, PAGE_SIZE, TABLE_NUM, false, null);
                Utils.showToast(this, R.string.more_data_loading, Toast.LENGTH_SHORT);
            }
            // Puts the footer back when a category switch removed it, so the loading footer shows
            // beneath the rows again.
            if (mFooterViewRemoved) {
                mActualListView.addFooterView(mFoot);
                mFooterViewRemoved = false;
            }

        }
    }

    /**
     * Restarts paging at page 1; the old rows stay on screen until the result arrives, where the
     * page-1 branch clears them before adding the new ones.
     */
    private void refresh() {
        mPullRefreshListView.setRefreshing();
        mRefreshing = true;
        mPageIndex = 1;
        mHasMoreData = true;
        mFDService.getHotFileList(this, REQUSET_HOT_LIST, mCurrentCate.id,
                mPageIndex, PAGE_SIZE, TABLE_NUM, false, null);
    }

    @Override
    protected void afterServiceConnected() {
        
    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data,
            Bundle session) {
        switch (requestCode) {
        case REQUSET_HOT_FILE_CATEGORY_CHILD:
            if (errCode == 0) {
                // The returned children are converted to HotFileCategory before going into the
                // popup list and the database.
                @SuppressWarnings("unchecked")
                ArrayList<ShareCategory> l = (ArrayList<ShareCategory>) data;
                ArrayList<HotFileCategory> cates = new ArrayList<HotFileCategory>();
                for (ShareCategory shareCate : l) {
                    cates.add(HotFileCategory.valueOf(shareCate));
                }
                mHeaderCategoryListItems.clear();
                // The first-level category stays at index 0, ahead of the fetched children; the
                // adapter labels it as "all" because its pid is 0.
                mHeaderCategoryListItems.add(getCurrentFirstCategory());
                mHeaderCategoryListItems.addAll(cates);
                mHeaderAdapter.notifyDataSetChanged();
                for (HotFileCategory cate : cates) {
                    // Caching each child lets getCurrentHeaderCategoryList fill the popup from the
                    // database before any network result.
                    mVDiskDB.insertHotFileCate(cate);
                }
                updatePopupWindow();
            } else {
                VDiskException.toastErrMessage(this, errCode);
            }
            // Hidden after success and failure alike, so the spinner never stays up.
            mHeaderCategoryListProgress.setVisibility(View.GONE);
            break;
        case REQUSET_HOT_LIST:

            if (errCode == 0) {
                // A page-1 result replaces the list instead of appending, which is what makes a
                // refresh or category switch show fresh content.
                if (mPageIndex == 1) {
                    mListItems.clear();
                    mAdapter.notifyDataSetChanged();
                }
                @SuppressWarnings("unchecked")
                ArrayList<ShareEntry> entries = (ArrayList<ShareEntry>) data;
                // An empty page ends paging; loadNextPage will do nothing until the next refresh
                // resets mHasMoreData.
                if (entries.isEmpty()) {
                    mHasMoreData = false;
                    // An empty first page means the category has no files, so the no-data message
                    // is shown as the list's empty view.
                    if (mPageIndex == 1) {
                        mActualListView.removeFooterView(mFoot);
                        mEmptyView.setVisibility(View.VISIBLE);
                        ((TextView) mEmptyView
                                .findViewById(R.id.iv_vdisk_error_info_title))
                                .setText(R.string.hot_file_recommend_empty_nodata);
                        mPullRefreshListView.setEmptyView(mEmptyView);
                    } else {
                        mActualListView.removeFooterView(mFoot);
                        mFooterViewRemoved = true;
                        Utils.showToast(this, R.string.no_more_data,
                                Toast.LENGTH_SHORT);
                    }
                } else {
                	// Removing before adding keeps a single copy of the footer, however many pages
                	// arrive.
                	mActualListView.removeFooterView(mFoot);
                    mActualListView.addFooterView(mFoot);
                    Logger.d(TAG, "footer view added....");
                    mFooterViewRemoved = false;                	
                    mListItems.addAll(entries);
                    mAdapter.notifyDataSetChanged();
                    // For example, after a first page of 20 entries the index becomes 2, so the
                    // next scroll to the bottom requests page 2.
                    mPageIndex++;
                    Logger.d(TAG, "entries.size: " + entries.size());
                }
            } else {
                // On failure mPageIndex is unchanged, so a later scroll to the bottom retries the
                // same page; only a failed first page shows the no-network empty view.
                VDiskException.toastErrMessage(this, errCode);
                mActualListView.removeFooterView(mFoot);
                if (mPageIndex == 1) {                	
                    mEmptyView.setVisibility(View.VISIBLE);
                    ((TextView) mEmptyView
                            .findViewById(R.id.iv_vdisk_error_info_title))
                            .setText(R.string.tv_vdisk_error_info_title_no_network);
                    mPullRefreshListView.setEmptyView(mEmptyView);
                }     
            }
            // Runs after every hot-list result, success or failure, clearing the pull indicator
            // and the in-flight flag so paging can resume.
            mPullRefreshListView.onRefreshComplete();
            mRefreshing = false;
            break;
        default:
            break;

        }
    }

    /**
     * Triggers loading of the next page whenever the list is scrolled to its last item;
     * loadNextPage decides whether a request is actually sent.
     */
    OnLastItemVisibleListener listLastItemVisibleListener = new OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            Logger.d(TAG, "onLastItemVisible");

            loadNextPage();
        }
    };

    OnRefreshListener listRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {

            refresh();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.refresh:
            refresh();
            mPullRefreshListView.setRefreshing();
            break;
        case R.id.dropdown:
            showDropdownCategoryList();
            break;
        }

    }
    /**
     * Returns the id of the first-level category as an int; the ids are stored as strings, so
     * Integer.parseInt throws NumberFormatException when one is not numeric.
     */
    private int getHeaderCategoryId() {
        int id;

        if (mCurrentIsSecondLevel) {          
            HotFileCategory cate= mVDiskDB.selectHotFileCateById(String.valueOf(mCurrentCate.pid));
            id = Integer.parseInt(cate.id);
        } else {
            id = Integer.parseInt(mCurrentCate.id);
        }
        Logger.d(TAG, "id: " + id);
        return id;
    }
    
    /**
     * For a second-level category the parent is looked up in the database by pid; otherwise the
     * current category is already first level.
     */
    private HotFileCategory getCurrentFirstCategory() {
      HotFileCategory cate;
      if (mCurrentIsSecondLevel) {
          cate = mVDiskDB.selectHotFileCateById(String.valueOf(mCurrentCate.pid));
      } else {
          cate= mCurrentCate;
      }
      return cate;
    }
    
    /**
     * Builds the popup contents from the database cache: the first-level category, then the cached
     * categories whose pid equals its id.
     */
    private List<HotFileCategory> getCurrentHeaderCategoryList() {
        List<HotFileCategory> categories = new ArrayList<HotFileCategory>();

        HotFileCategory cate = getCurrentFirstCategory();
        categories.add(cate);
        List<HotFileCategory> cates = mVDiskDB.selectHotFileCateByPid(Integer.parseInt(cate.id));
        categories.addAll(cates);
        return categories;
    }
    /**
     * The popup is built only on the first open: it is filled from the database cache and fresh
     * children are requested; later opens reuse the same window and rows.
     */
    private void showDropdownCategoryList() {
        if (mPopup == null) {
            View view = getLayoutInflater().inflate(
                    R.layout.popup_hot_file_category, null, true);
            view.setFocusableInTouchMode(true);

            mHeaderCategoryListProgress = (ProgressBar) view
                    .findViewById(R.id.progress);
            mHeaderCategoryListProgress.setVisibility(View.GONE);
            ListView list = (ListView) view.findViewById(R.id.list);
            list.setOnItemClickListener(headerCategoryListItemClickListener);

            mHeaderAdapter = new HeaderCategoryAdapter(this,
                    mHeaderCategoryListItems);
            list.setAdapter(mHeaderAdapter);

            // Created focusable, with a fixed height that updatePopupWindow later shrinks to fit
            // the rows.
            mPopup = new PopupWindow(
                    view,
                    LayoutParams.WRAP_CONTENT,
                    (int) this.getResources().getDimension(
                            R.dimen.hotfile_header_category_height), true);
            mPopup.setOutsideTouchable(true);
            // With a background set and outside touches allowed, ACTION_OUTSIDE events reach the
            // interceptor below, which dismisses the popup.
            mPopup.setBackgroundDrawable(new BitmapDrawable());
            mPopup.setTouchInterceptor(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Logger.d(TAG, "action: " + event.getAction());
                    boolean handled = false;
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mPopup.dismiss();
                        handled = true;
                    }
                    return handled;
                }
            });

            mHeaderCategoryListProgress.setVisibility(View.VISIBLE);

            mHeaderCategoryListItems.clear();
            mHeaderCategoryListItems.addAll(getCurrentHeaderCategoryList());

            mHeaderAdapter.notifyDataSetChanged();
            mFDService.getHotFileCategory(this,
                    REQUSET_HOT_FILE_CATEGORY_CHILD,
                    String.valueOf(getHeaderCategoryId()), null);
        }

        float width = this.getResources().getDimension(
                R.dimen.hotfile_header_category_width);
        // Centres the popup under the button: a 300px button and a 200px popup give an x offset of
        // (300 - 200) / 2 = 50.
        int xoff = (int) ((mDropdown.getWidth() - width) / 2);
        int yoff = (int) this.getResources().getDimension(
                R.dimen.hotfile_header_category_yoff);
        mPopup.showAsDropDown(mDropdown, xoff, yoff);
        // More than one row means children came from the cache, so the height is fitted now;
        // otherwise the child-category result does it later.
        if (mHeaderCategoryListItems.size() > 1) {
            updatePopupWindow();
        }
    }

    

    /**
     * Height is row height times row count plus a margin, capped at the maximum popup height; with
     * 40px rows, a 10px margin and a 300px cap, 3 rows give 130 and 10 rows give 300. It does
     * nothing unless the popup is showing.
     */
    private void updatePopupWindow() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.update(
                    mPopup.getWidth(),
                    Math.min((int) this.getResources().getDimension(
                            R.dimen.category_head_title_height)
                            * mHeaderCategoryListItems.size()
                            + (int) this.getResources().getDimension(
                                    R.dimen.category_head_title_margin),
                            (int) this
                                    .getResources()
                                    .getDimension(
                                            R.dimen.hotfile_header_category_height)));
        }
    }

    /**
     * Switching category clears the rows at once and reloads page 1; the popup keeps its rows,
     * since they are only rebuilt on its first open.
     */
    OnItemClickListener headerCategoryListItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            HotFileCategory cate = mHeaderAdapter.getItem(position);

            mCurrentCate = cate;
            mDropdown.setText(cate.name);
            // Only a first-level category has pid 0, so any other pid marks the new category as
            // second level.
            mCurrentIsSecondLevel = cate.pid != 0;
            mListItems.clear();
            mAdapter.notifyDataSetChanged();
            refresh();
            // The footer is taken off while the new category loads and the flag lets loadNextPage
            // restore it.
            if (!mFooterViewRemoved) {
                mActualListView.removeFooterView(mFoot);
                mFooterViewRemoved = true;
            }
            mPopup.dismiss();
        }
    };

    /**
     * Reads the activity's mHeaderCategoryListItems directly, so changes made in
     * handleServiceResult appear once notifyDataSetChanged is called.
     */
    class HeaderCategoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<HotFileCategory> mCategories;

        public HeaderCategoryAdapter(Context context,
                ArrayList<HotFileCategory> categories) {
            mInflater = LayoutInflater.from(context);
            mCategories = categories;
        }

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public HotFileCategory getItem(int position) {
            return mCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and only missing ones are inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.header_category_list_item, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.name);
            HotFileCategory cate = getItem(position);
            // The first-level row, with pid 0, is labelled with the "all" string; children show
            // their own names.
            if (cate.pid == 0) {
                name.setText(R.string.dropdown_all);
            } else {
                name.setText(cate.name);
            }
            return convertView;
        }
    }

}
