/*
 * Hosts a three-page resource browser: a ViewPager of child fragments kept in step with action-bar
 * tabs, plus an optional ad entry with a red-dot marker. Tab selection moves the pager and page
 * swipes move the tab selection, so each control updates the other. Tabs are built in
 * onActivityCreated and again whenever the fragment is shown, and removed when it is hidden, with
 * the selected index saved in between. An ad-visibility request sent in onCreate returns through
 * handleServiceResult, which shows the ad frame and starts a dot manager that is handed a Handler.
 * Visibility, selection and activity-result events are passed on to the page that is current.
 */
package com.sina.weipan.activity.hotfiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.fragment.BaseFragment;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.sinaeye.SinaFeedAdBrowser;
import com.sina.weipan.sinaeye.SinaFeedDotManager;
import com.sina.weipan.sinaeye.SinaFeedEventBroadcastReceiver;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;

import java.util.HashMap;
import java.util.Map;

public class HotFileTabFragment extends BaseFragment implements ActionBar.TabListener,
        SinaFeedEventBroadcastReceiver.RedDotListener, VDFetchDataEventHandler {

    private static final String TAG = HotFileTabFragment.class.getSimpleName();

    /**
     * Request code that handleServiceResult matches to recognise the ad-visibility reply.
     */
    private static final int REQUEST_GET_IS_SHOW_AD = 1001;
    
    private ViewPager mViewPager;
    private TabPagerAdapter mTabPagerAdapter;
    
    private View flSinaeye;
    private ImageView ivSinaeye;
    
    /**
     * Tab index saved by onHiddenChanged when hidden and restored by initActionBar; it starts at
     * the first tab.
     */
    private int mLastTabIndex = 0;
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so it is tied to this fragment's
     * lifetime.
     */
    private PushBackReceiver mPushBackReceiver = new PushBackReceiver();
    
    /**	是否要显示广告 */
    private boolean isShowAD;
    
    /** 新浪眼醒目小红点 */
    private ImageView ivRedDot;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        mTabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        IntentFilter filter = new IntentFilter(Constants.PUSH_HOT_FILE_BACK);
        // Registered on the activity context, and paired with the unregister call in onDestroy.
        getActivity().registerReceiver(mPushBackReceiver, filter);
        
        // 请求广告显示状态
        VDiskEngine.getInstance(getActivity()).getIsShowAd(this, REQUEST_GET_IS_SHOW_AD, "23", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.frag_hotfile_tab, container, false);
        flSinaeye = view.findViewById(R.id.fl_sinaeye);
        // The ad reply can arrive before or after the view exists. If it comes first, isShowAD is
        // already true and the frame is shown here. If it comes later, handleServiceResult shows
        // the frame, because flSinaeye is non-null by then.
        if (isShowAD) {
            flSinaeye.setVisibility(View.VISIBLE);
        }
        ivSinaeye = (ImageView) view.findViewById(R.id.iv_sinaeye);
        ivSinaeye.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap hides the dot and registers a new feed event receiver with this fragment
				// as its listener. The ad browser is opened after that. ivRedDot is assigned
				// below, before any click can happen.
				ivRedDot.setVisibility(View.GONE);
		        new SinaFeedEventBroadcastReceiver(HotFileTabFragment.this).register(getActivity());
		        Intent intent = new Intent();
		        intent.setClass(getActivity(), SinaFeedAdBrowser.class);
		        startActivity(intent);
			}
		});
        ivRedDot = (ImageView) view.findViewById(R.id.iv_redDot);

        mViewPager = (ViewPager) view.findViewById(R.id.tab_pager);
        // A limit of 2 keeps all three pages alive, so destroyItem does not run on swipes and
        // every map entry stays.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mTabPagerAdapter);
        // Swipes push the page index into the action bar, and onTabSelected pushes tab choices
        // back into the pager, so the two stay in step.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position)
            {
                HotFileTabFragment.this.getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(position);
                Logger.d(TAG, "onPageSelected pos: " + position);
            }
        });
        
        return view;
    }
    
    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // The current page may not have been created yet, so getCurrentFragment can return null.
        if (getCurrentFragment() != null) {
            getCurrentFragment().umengPageStart();
        }
    }

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        if (getCurrentFragment() != null) {
            getCurrentFragment().umengPageEnd();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mPushBackReceiver);
        // The manager only exists if the ad reply said to show the ad.
        if (mSinaFeedDotManager != null) {
            mSinaFeedDotManager.cancelTick();
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hide, the selected index is read before removeAllTabs and the action bar is put back
        // to standard mode with no tabs or custom view. This keeps the tabs from lingering while
        // other content uses the activity's action bar.
        if (hidden) {
            ActionBar actionBar = getSherlockActivity().getSupportActionBar();
            mLastTabIndex = actionBar.getSelectedNavigationIndex();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.removeAllTabs();
            actionBar.setCustomView(null);
            actionBar.setDisplayShowCustomEnabled(false);
            
            Logger.d(TAG, "onFragmentHide mLastTabIndex: " + mLastTabIndex);
        } else {
            initActionBar();
        }
    }
    
    /**
     * Rebuilds one tab per adapter title. Removing the tabs first stops repeated calls from
     * duplicating them. Adding the first tab selects it, which fires onTabSelected while fewer
     * tabs than pages exist.
     */
    private void initActionBar()
    {
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setLogo(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        actionBar.setTitle("找资源");
        actionBar.removeAllTabs();
        
        // add tabs
        for (int i = 0; i < mTabPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(mTabPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }
        
        Logger.d(TAG, "initActionBar mLastTabIndex: " + mLastTabIndex);
        // restore the previously selected tab
        if (mLastTabIndex >= 0 && mLastTabIndex < actionBar.getTabCount()) {
            actionBar.setSelectedNavigationItem(mLastTabIndex);
        }
    }
    
    @Override
    public void setSelectionListener() {
        super.setSelectionListener();
        // Forwards the reselection so the current page can react, for example by scrolling to its
        // top.
        if (getCurrentFragment() != null) {
            getCurrentFragment().setSubSelectionListener();
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.hot_file_tab, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_hot_file_search:
            UserReport.onEvent(getActivity(), "hot_share_search");
            // A null query opens the search screen with a null "search" extra.
            startSearch(null);
            break;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    private void startSearch(String query)
    {
        Intent intent = new Intent();
        intent.putExtra("search", query);
        intent.setClass(getActivity(), HotFileSearchActivity.class);
        startActivity(intent);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");
        
        // First tab build, done once the host activity exists so its action bar is available.
        initActionBar();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult");
        
        try {
            // Forwards the result to the subscribe page. The field is null until page 2 has been
            // created, and the catch absorbs the exception that causes.
            mTabPagerAdapter.mSubscribeListFragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Logger.d(TAG, "onTabSelected pos: " + tab.getPosition() + ", size: " + 
                getSherlockActivity().getSupportActionBar().getTabCount());
        // Only the first two positions send analytics events; the third sends none.
        switch (tab.getPosition()) {
        case 0:
            UserReport.onEvent(getActivity(), "hot_share_recommend");
            break;
        
        case 1:
            UserReport.onEvent(getActivity(), "hot_share_category");
            break;
        }
        
        // only need after init actionBar tabs
        if (getSherlockActivity().getSupportActionBar().getTabCount() >=
                mTabPagerAdapter.getCount()) {
            // While initActionBar is still adding tabs, the tab count is below the page count (for
            // example 1 of 3 after the first addTab), so the pager is left alone. Once all tabs
            // exist, each selection moves the pager.
            mViewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        
    }
    
    /**
     * Looks the page up in the adapter's map by the pager index. It returns null for a page that
     * has not been instantiated or has been destroyed.
     */
    private HotFileBaseFragment getCurrentFragment() {
        return mTabPagerAdapter.getFragment(mViewPager.getCurrentItem());
    }
    
    /**
     * Creates each page on demand and records the live instance by position, so the outer fragment
     * can reach the current page.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        
        /**
         * Set when position 2 is created; the outer onActivityResult reads it.
         */
        public SubscribeListFragment mSubscribeListFragment;
    
        /**
         * The length sets both the page count and the tab count; each title has its case in
         * getItem.
         */
        private String[] titles = {"推荐", "分类", "订阅"};
        /**
         * Maps position to live page: getItem fills it and destroyItem empties it.
         */
        private Map<Integer, HotFileBaseFragment> mPageReferenceMap =
                new HashMap<Integer, HotFileBaseFragment>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public HotFileBaseFragment getItem(int position) {
            Logger.d(TAG, "FragmentPagerAdapter hot getItem");
            HotFileBaseFragment fragment = null;
            switch (position) {
            case 0:
                fragment = HotFileListFragment.newInstance();
                mPageReferenceMap.put(position, fragment);
                break;

            case 1:
                fragment = HotFileCategoryListFragment.newInstance();
                mPageReferenceMap.put(position, fragment);
                break;

            case 2:
                fragment = mSubscribeListFragment = (SubscribeListFragment) SubscribeListFragment.newInstance();
                mPageReferenceMap.put(position, fragment);
                break;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.d(TAG, "FragmentPagerAdapter instantiateItem");
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.d(TAG, "FragmentPagerAdapter destroyItem");
            super.destroyItem(container, position, object);
            // The entry is removed after the base class destroys the page, so getFragment then
            // returns null for it.
            mPageReferenceMap.remove(position);
        }

        public HotFileBaseFragment getFragment(int key) {
            return mPageReferenceMap.get(key);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    public class PushBackReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
        }
        
    }
    
    @Override
    public void disappearRedDot() {
        // Stops the manager's ticking when the feed listener reports that the dot should go away.
        mSinaFeedDotManager.cancelTick();
    }
    
    /**
     * Created only in handleServiceResult after a positive ad reply.
     */
    private SinaFeedDotManager mSinaFeedDotManager;
    
    @Override
    public void showRedDot() {
        // Restarts the ticking when the feed listener asks for the dot.
        mSinaFeedDotManager.startTick();
    }
    
    /**
     * Uses the looper of the thread that constructs the fragment. It is handed to
     * SinaFeedDotManager, and a message with what equal to 1 makes the red dot visible.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ivRedDot.setVisibility(View.VISIBLE);
            }
        }
    };
    
    @Override
    public void handleServiceResult(int requestCode, int errCode,
            Object data, Bundle session) {
        switch (requestCode) {
            case REQUEST_GET_IS_SHOW_AD: {
                // Only errCode 0 is treated as success. Any other reply leaves the ad frame hidden
                // and creates no dot manager.
                if (errCode == 0) {
                    VDiskAPI.AdShowInfoEntry entry = (VDiskAPI.AdShowInfoEntry) data;
                    // 是否显示广告
                    if (entry.is_show) {
                        isShowAD = true;
                        if (flSinaeye != null) {
                            flSinaeye.setVisibility(View.VISIBLE);
                            
                        }
                        // A new manager gets this fragment's handler and starts ticking right
                        // away.
                        mSinaFeedDotManager = new SinaFeedDotManager(mHandler); 
        				mSinaFeedDotManager.startTick();
                    }
                }
                break;
            }
            default:
        }
    }
    
}
