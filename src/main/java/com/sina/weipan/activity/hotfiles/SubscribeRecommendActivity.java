/*
 * Shows two recommendation lists as swipeable pages under action-bar tabs, and keeps the pager and
 * the tabs in step. onCreate attaches a TabPagerAdapter to the ViewPager, and initActionBar then
 * adds one tab for each adapter page, so the adapter must exist before the tabs are built. A swipe
 * selects the matching tab, and a tab selection moves the pager. The adapter records each fragment
 * it creates by position, and onResume and onPause use that record to forward analytics start and
 * end calls to the fragment of the visible page.
 */
package com.sina.weipan.activity.hotfiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class SubscribeRecommendActivity extends SherlockFragmentActivity implements ActionBar.TabListener{
    private static final String TAG=SubscribeRecommendActivity.class.getSimpleName();
    /**
     * The tab to select after the tabs are rebuilt. initActionBar applies it only when it is a
     * valid tab index.
     */
    private int mLastTabIndex=0;
    private TabPagerAdapter mTabPagerAdapter;
    private ViewPager mViewPager;
    MenuItem mMenuSearch;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Utils.setTheme(this);
        setContentView(R.layout.frag_hotfile_tab);
        
        // The adapter is set up here, before initActionBar, because the tabs are built from its
        // page count and titles.
        mTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.tab_pager);
        mViewPager.setAdapter(mTabPagerAdapter);
        // A swipe to page N selects action-bar tab N, so the highlighted tab follows the pager.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSelectedNavigationItem(position);
                Logger.d(TAG, "onPageSelected pos: "+position);
            }
        });
        
        initActionBar();
    }

    private void initActionBar() {
        final ActionBar ab=getSupportActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("订阅推荐");
        ab.setLogo(R.drawable.home_up_blank_icon);
        //refresh tabs
        ab.removeAllTabs();
        // Adds one tab per adapter page, labelled with that page's title. Each tab reports back to
        // this activity's TabListener methods.
        for(int i=0;i<mTabPagerAdapter.getCount();i++){
            ab.addTab(ab.newTab().setText(mTabPagerAdapter.getPageTitle(i)).setTabListener(this));
        }
        Logger.d(TAG, "initActionBar mLastTabIndex: "+mLastTabIndex);
        // Passes only an index inside 0..tabCount-1 to setSelectedNavigationItem. With two tabs,
        // only 0 and 1 are applied.
        if( mLastTabIndex >= 0 && mLastTabIndex < ab.getTabCount()){
            ab.setSelectedNavigationItem(mLastTabIndex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.subscribe_recommend, menu);
        mMenuSearch=menu.findItem(R.id.menu_weibo_user_search);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen with RESULT_OK, the same result that onBackPressed
            // returns.
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                return true;
            // After the search screen is started, control falls through to the superclass handler.
            case R.id.menu_weibo_user_search:
                startSearch(null);
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Opens WeiboUserSearchActivity and passes the given text under the "search" extra.
     */
    private void startSearch(String searcher){
        Intent intent=new Intent();
        intent.putExtra("search", searcher);
        intent.setClass(this, WeiboUserSearchActivity.class);
        startActivity(intent);
    }
    
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Logger.d(TAG, "onTabSelected pos: "+tab.getPosition()+", size: "+getSupportActionBar().getTabCount());
        // Tab selection can be reported while initActionBar is still adding tabs. The pager is
        // moved only once the tab count has reached the adapter's page count, for example 2 of 2.
        if(getSupportActionBar().getTabCount()>=mTabPagerAdapter.getCount()){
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
     * Pager adapter for two fixed pages: position 0 is the ranking list and position 1 is the
     * friends list. It keeps a map from position to fragment so the activity can reach the
     * fragment of a page while it is alive.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter{
        private String[] titles={"分享达人", "微博好友"};
        /**
         * Filled in getItem and emptied in destroyItem, so it holds only fragments that this
         * adapter created and has not yet destroyed.
         */
        private Map<Integer, SubscribeRecommendBaseFragment> mPageReferenceMap = new HashMap<Integer, SubscribeRecommendBaseFragment>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Logger.d(TAG, "FragmentPagerAdapter hot getItem");
            SubscribeRecommendBaseFragment frag = null;
            switch(position){
            case 0:
                frag = SubscribeRecommendRankingFragment.newInstance();
                mPageReferenceMap.put(position, frag);
                break;
            case 1:
                frag = SubscribeRecommendFriendFragment.newInstance();
                mPageReferenceMap.put(position, frag);
                break;
            }
            return frag;
        }
        
        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            Logger.d(TAG, "FragmentPagerAdapter instantiateItem");
            return super.instantiateItem(arg0, arg1);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.d(TAG, "FragmentPagerAdapter destroyItem");
            super.destroyItem(container, position, object);
            // Removing the entry keeps getFragment from returning a fragment that has been torn
            // down.
            mPageReferenceMap.remove(position);
        }
        
        /**
         * Returns null for a position with no recorded fragment, so callers check the result
         * before using it.
         */
        public SubscribeRecommendBaseFragment getFragment(int key){
            return mPageReferenceMap.get(key);
        }

        @Override
        public int getCount() {
            // This count must match the length of titles and the cases in getItem. getPageTitle
            // and getItem handle positions 0 and 1 only.
            return 2;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Starts page-view timing for the fragment of the page now shown, if that fragment is
        // known. onPause ends the timing for the same page.
        SubscribeRecommendBaseFragment frag = mTabPagerAdapter.getFragment(mViewPager.getCurrentItem());
        if( frag != null ){
            frag.umengPageStart();
        }
        Umeng.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        SubscribeRecommendBaseFragment frag = mTabPagerAdapter.getFragment(mViewPager.getCurrentItem());
        if( frag != null ){
            frag.umengPageEnd();
        }
        Umeng.onPause(this);
    }
}
