/*
 * Hosts a two-page ViewPager of download fragments and mirrors it as action bar tabs, so a tab
 * click moves the pager and a swipe selects the matching tab. The static mLastTabIndex outlives
 * instances: onHiddenChanged writes it when the fragment is hidden, and initActionBar reads it
 * when the tabs are rebuilt after onActivityCreated or on being shown again. Menu, back,
 * visibility and selection callbacks go to the current child page, found through the adapter's
 * position map. A server request decides whether an ad banner is added at the bottom. The banner's
 * close button and a VIP member status change both hide it through the same click path.
 */
package com.sina.weipan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galribex.AdViewStream;
import com.galribex.AdViewTargeting;
import com.galribex.interfaces.AdViewInterface;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.fragment.BaseFragment;
import com.sina.weipan.fragment.DonwloadBaseFragment;
import com.sina.weipan.fragment.DownloadLocalFragment;
import com.sina.weipan.fragment.DownloadTaskFragment;
import com.sina.weipan.pay.VIPManager;
import com.sina.weipan.pay.VIPPayActivity;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;

import java.util.HashMap;
import java.util.Map;

public class DownloadTabFragment extends BaseFragment implements ActionBar.TabListener, VDFetchDataEventHandler, View.OnClickListener {

    private static final String TAG = DownloadTabFragment.class.getSimpleName();
    
    // 记录tab点击的位置
    private static int mLastTabIndex = 0;
    
    /**
     * Request code passed to getIsShowAd and matched in handleServiceResult to recognise the
     * ad-visibility answer.
     */
    private static final int REQUEST_GET_IS_SHOW_AD = 1;

    private ViewPager mViewPager;
    private TabPagerAdapter mTabPagerAdapter;
    
    /**
     * These menu items stay null until onCreateOptionsMenu binds them. updateOptionsMenuVisible
     * returns early while sort or pause is still null.
     */
    public MenuItem mMenuEdit;
    public MenuItem mMenuEditSelectAll;
    public MenuItem mMenuSort;
    public MenuItem mMenuPause;
    
    //添加adview
    private AdViewStream mAdStream;   
    private RelativeLayout mRlBottom;
    private Button mBtnVip;
    private Button mBtnVip2;
    private Button mBtnBannerClose;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Logger.d(TAG, "onCreate");
        // 设置有menu
        setHasOptionsMenu(true);
        // Built on the child fragment manager, so the page fragments belong to this fragment and
        // not to the activity.
        mTabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Registered here and removed in onDestroy, so the listener lives for the whole fragment
        // lifetime and not only while its view exists.
        VIPManager.getInstance().addMemberStatusListener(mMemberStatusListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        Logger.d(TAG, "onCreateView");

        // inflate布局文件
        View view = inflater.inflate(R.layout.frag_download_tab, container, false);
        
        // 绑定ViewPager
        mViewPager = (ViewPager)view.findViewById(R.id.tab_pager);
        // There are only two pages, so a limit of 2 keeps every page in range of the current one,
        // and paging alone does not destroy either.
        mViewPager.setOffscreenPageLimit(2);
        // 设置Adapter
        mViewPager.setAdapter(mTabPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab fires onTabSelected. That calls setCurrentItem with the same
                // position and refreshes which menu items are visible.
                getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(position);
                
                Logger.d(TAG, "onPageSelected pos: " + position);
            }       
        });
        
        mRlBottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        // The banner area and all its buttons start hidden. The area appears only after a positive
        // server answer, and the buttons only after the ad reports it is displayed.
        mRlBottom.setVisibility(View.GONE);
        mBtnVip = (Button) view.findViewById(R.id.btn_banner_vip);
        mBtnVip.setVisibility(View.GONE);
        mBtnVip.setOnClickListener(this);
        mBtnVip2 = (Button) view.findViewById(R.id.btn_banner_vip_2);
        mBtnVip2.setVisibility(View.GONE);
        mBtnVip2.setOnClickListener(this);
        mBtnBannerClose = (Button) view.findViewById(R.id.btn_banner_close);
        mBtnBannerClose.setVisibility(View.GONE);
        mBtnBannerClose.setOnClickListener(this);
        // 设置adview banner更新模式
        AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);
        
        // 调用接口获取是否显示广告
        String event = "25";
        // The answer arrives asynchronously in handleServiceResult under REQUEST_GET_IS_SHOW_AD.
        VDiskEngine.getInstance(getSherlockActivity()).getIsShowAd(this, REQUEST_GET_IS_SHOW_AD, event, null);
        
        return view;
    }
    
    @Override
    public void onFragmentShow() {
    	super.onFragmentShow();
    	// Null when the current page has not been instantiated yet. In that case only the base
    	// class is told.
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
    
    /**
     * 设置选中的页
     * 
     * @param index
     */
    public static void setTab(int index) {
        // Static, so the index takes effect at the next initActionBar of any instance. Values
        // outside the tab range are ignored there.
        mLastTabIndex = index;
    }
    
    @Override
    public void setSelectionListener() {
        super.setSelectionListener();
        if (getCurrentFragment() != null) {
            getCurrentFragment().setSubSelectionListener();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VIPManager.getInstance().removeMemberStatusListener(mMemberStatusListener);
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
            
        if (hidden) {
            ActionBar actionBar = getSherlockActivity().getSupportActionBar();
            // The index is saved before the tabs are removed, because removing all tabs loses the
            // current selection.
            mLastTabIndex = actionBar.getSelectedNavigationIndex();
            
            // hidden时候清空自定义actionbar
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            // Clearing tabs and the custom view returns the shared action bar to standard mode for
            // whatever is shown next.
            actionBar.removeAllTabs();
            actionBar.setCustomView(null);
            actionBar.setDisplayShowCustomEnabled(false); 
            
            Logger.d(TAG, "onFragmentHide mLastTabIndex: " + mLastTabIndex);
        } else {
            // Being shown again rebuilds the tabs and restores the saved selection.
            initActionBar();
        }
    }
    
    
    
    /**
     * 初始化actionbar，在onActivityCreated和onHiddenChanged时调用
     */
    private void initActionBar() {
        final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        actionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setTitle("离线可看");
        
        // Tabs are removed first, so repeated calls from onActivityCreated and onHiddenChanged
        // never stack duplicate tabs.
        actionBar.removeAllTabs();
        for (int i = 0; i < mTabPagerAdapter.getCount(); i++) {
           // Each tab is added unselected, so no selection is requested while the loop runs.
           // Selection happens once, below.
           actionBar.addTab(actionBar.newTab().setText(mTabPagerAdapter.getPageTitle(i)).setTabListener(DownloadTabFragment.this), false);
        }
        Logger.d(TAG, "initActionBar mLastTabIndex: " + mLastTabIndex + " size:" + actionBar.getTabCount());
        // Example: with two tabs, index 1 selects the second tab. A saved -1 (no tab selected) or
        // any index of 2 or more is skipped.
        if (mLastTabIndex >= 0 && mLastTabIndex < actionBar.getTabCount()) {
            actionBar.setSelectedNavigationItem(mLastTabIndex);
        }
        actionBar.setHomeButtonEnabled(false);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflation happens only while the menu has no visible items, which keeps a repeated call
        // from adding the same items twice.
        if (!menu.hasVisibleItems()) {
            
            Logger.d(TAG, "onCreateOptionsMenu");
         
            inflater.inflate(R.menu.download_tab, menu);
    
            //绑定menu
            mMenuEdit = menu.findItem(R.id.edit);
            mMenuSort = menu.findItem(R.id.sort);
            mMenuPause = menu.findItem(R.id.pause_all);
            mMenuEditSelectAll = menu.findItem(R.id.edit_select_all);
            
            // The current page may add or adjust its own items after this fragment's items are
            // bound.
            if (mTabPagerAdapter != null && mViewPager != null && getCurrentFragment() != null) {
                getCurrentFragment().onCreateOptionsMenu(menu, inflater);
            }
            
            updateOptionsMenuVisible();
        }
    }

    
    private void updateOptionsMenuVisible(){
        Logger.d(TAG, "updateOptionsMenuVisible: " + getSherlockActivity().getSupportActionBar().getSelectedNavigationIndex());

        if (mMenuSort == null || mMenuPause == null) {
            return;
        }
        mMenuSort.setVisible(false);
        mMenuPause.setVisible(false);
        // Visibility follows the action bar's selected tab. Index 0 shows sort and index 1 shows
        // pause-all. Any other value, such as -1, leaves both hidden.
        switch (getSherlockActivity().getSupportActionBar().getSelectedNavigationIndex()) {
            case 0:
                mMenuSort.setVisible(true);
                mMenuPause.setVisible(false);
                break;
            case 1:
                mMenuSort.setVisible(false);
                mMenuPause.setVisible(true);
                break;
            default:
                break;
        }
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu clicks are handled entirely by the current page when it exists. This fragment's
        // base class sees them only when no page is available.
        return getCurrentFragment() != null ? getCurrentFragment().onOptionsItemSelected(item) : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        // The current page gets the back press first. The base class handles it only if the page
        // does not consume it.
        if (mTabPagerAdapter != null && mViewPager != null && getCurrentFragment() != null) {
            if (getCurrentFragment().onBackPressed()) {
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.d(TAG, "onActivityCreated");
        // The action bar is reached through the activity, so it is first set up here, once the
        // activity exists.
        initActionBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        Logger.d(TAG, "onActivityResult");
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Logger.d(TAG, "onTabSelected pos: " + tab.getPosition() + ", size: " + getSherlockActivity().getSupportActionBar().getTabCount());
        // Only a default branch exists, so every tab position takes the same path.
        switch (tab.getPosition()) {
            default:
            	// Selections are ignored while fewer tabs than pages exist, so the pager and menu
            	// change only once all tabs are present.
            	if (getSherlockActivity().getSupportActionBar().getTabCount() >= mTabPagerAdapter.getCount()){
            		mViewPager.setCurrentItem(tab.getPosition());
            		updateOptionsMenuVisible();
            	}
                break;
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Cancels action mode on the page being left. The lookup is null when that page was never
        // instantiated or has been destroyed.
        DonwloadBaseFragment fragment = mTabPagerAdapter.getFragment(tab.getPosition()); 
        if (fragment != null) {
        	fragment.cancelActionMode();
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        
    }
    
    /**
     * 获取当前选中的fragment
     */
    private DonwloadBaseFragment getCurrentFragment() {
        // Returns null until the pager has instantiated the page at its current item.
        return mTabPagerAdapter.getFragment(mViewPager.getCurrentItem());
    }
     
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        
        /**
         * The two titles fix the page count at 2. Their positions 0 and 1 match the two cases in
         * getItem.
         */
        private String[] titles = new String[] { "已离线", "未离线" };

        /**
         * Page fragments by position, because FragmentStatePagerAdapter gives no lookup. getItem
         * and instantiateItem fill entries and destroyItem drops them, so a lookup returns null
         * for any page not yet instantiated or already destroyed.
         */
        private Map<Integer, DonwloadBaseFragment> mPageReferenceMap = new HashMap<Integer, DonwloadBaseFragment>();
        
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public DonwloadBaseFragment getItem(int position) {
            Logger.d(TAG, "FragmentPagerAdapter hot getItem");
            DonwloadBaseFragment fragment = null;
            // Each call builds a new fragment bound to this host and records it under its
            // position. Any other position returns null.
            switch (position) {
                case 0:
                    fragment = DownloadLocalFragment.newInstance(DownloadTabFragment.this);
                    mPageReferenceMap.put(position, fragment);
                    fragment = mPageReferenceMap.get(position);
                    break;
               
                case 1:
                    fragment = DownloadTaskFragment.newInstance(DownloadTabFragment.this);
                    mPageReferenceMap.put(position, fragment);
                    fragment = mPageReferenceMap.get(position);
                    break;
                    
                default:
                    break;
            }
            return fragment;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.d(TAG, "FragmentPagerAdapter instantiateItem");
            // The base class may hand back a fragment restored from saved state without calling
            // getItem. The map is filled here so lookups work after restoration too.
            Object item = super.instantiateItem(container, position);
            if (item instanceof DonwloadBaseFragment) {
                mPageReferenceMap.put(position, (DonwloadBaseFragment) item);
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.d(TAG, "FragmentPagerAdapter destroyItem");
            
            super.destroyItem(container, position, object);
            // Removing the entry makes getFragment return null for a page that is no longer live.
            mPageReferenceMap.remove(position); 
        }
        
        public DonwloadBaseFragment getFragment(int key) {
            return mPageReferenceMap.get(key);
        }

        @Override
        public int getCount() {
            return titles.length;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
              // An index outside 0 to 1 throws ArrayIndexOutOfBoundsException.
              return titles[position];
        }
    }
    
    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        switch (requestCode) {
        
        case REQUEST_GET_IS_SHOW_AD:
            // An errCode of 0 means the request succeeded. Any failure leaves the banner area
            // hidden.
            if (errCode == 0) {
                VDiskAPI.AdShowInfoEntry adshowInfo = (VDiskAPI.AdShowInfoEntry) data;
                // The banner is shown only when both the server flag and the build-time constant
                // allow it.
                if (adshowInfo.is_show && Constants.SHOW_AD) {// 广告可以显示
                    mRlBottom.setVisibility(View.VISIBLE);
                    // A new ad view is created and attached for each successful answer.
                    mAdStream = new AdViewStream(getSherlockActivity(), Constants.ADVIEW_KEY);
                    mAdStream.setAdViewInterface(new AdViewInterface() {

                        @Override
                        public void onDisplayAd() {
                            Logger.d(TAG, "onDisplayAd");
                            // bringToFront keeps the close button drawn above the ad view added
                            // later in the same layout.
                            mBtnVip.setVisibility(View.VISIBLE);
                            mBtnVip2.setVisibility(View.VISIBLE);
                            mBtnBannerClose.setVisibility(View.VISIBLE);
                            mBtnBannerClose.bringToFront();
                        }

                        @Override
                        public void onClickAd() {
                        }

                        @Override
                        public void onClosedAd() {
                            Logger.d(TAG, "onClosedAd");
                            // When the ad closes by itself, the VIP and close buttons are hidden
                            // but the banner area stays visible.
                            mBtnVip.setVisibility(View.GONE);
                            mBtnVip2.setVisibility(View.GONE);
                            mBtnBannerClose.setVisibility(View.GONE);
                        }
                    });
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The ad spans the width and sits at the bottom centre of the banner area.
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mRlBottom.addView(mAdStream, lp);
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_banner_close: {
            // The reference is dropped after closing, so a second close click skips the ad and
            // only hides the buttons and reports again.
            if (mAdStream != null) {
                mAdStream.setClosed(true);
                mAdStream = null;
            }
            mBtnVip.setVisibility(View.GONE);
            mBtnVip2.setVisibility(View.GONE);
            mBtnBannerClose.setVisibility(View.GONE);
            UserReport.onEvent(getActivity(), "vip_banner_close_click");
            break;
        }
        case R.id.btn_banner_vip:
        // Both VIP buttons open the payment screen and report the same event.
        case R.id.btn_banner_vip_2: {
            Intent intent = new Intent(getActivity(), VIPPayActivity.class);
            startActivity(intent);
            UserReport.onEvent(getActivity(), "vip_banner_vip_click");
            break;
        }
        }
    }
    
    VIPManager.MemberStatusListener mMemberStatusListener = new VIPManager.MemberStatusListener() {
        @Override
        public void onChange(String member_status) {
            // Status "1" reuses the close button's click path to remove the banner. This also
            // reports a banner close event.
            if (member_status.equals("1")) {
                mBtnBannerClose.performClick();
            }
        }
    };
}
