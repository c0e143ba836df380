/*
 * Hosts a tabbed pager of share-related child fragments and keeps the action bar's tabs and the
 * ViewPager in step in both directions: swiping selects the matching tab, and selecting a tab
 * moves the pager. Tabs are built from the adapter's page count and titles, removed when the
 * fragment is hidden (after saving the selected index) and rebuilt when it is shown again. Show
 * and hide callbacks forward start and end reporting calls to the page currently in view. The
 * options menu offers a grid/list display toggle that is stored in Prefs and pushed to
 * ShareTypeFileFragment.newInstance().
 */
package com.sina.weipan.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.adapter.SharedFriendPagerAdapter;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;

public class ShareFriendTabFragment extends ShareFriendBaseFragment implements ActionBar.TabListener {
    private static final String TAG = ShareFriendTabFragment.class.getSimpleName();

    private SharedFriendPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    private MenuItem mEditMenuItem;
    /**
     * Tab index saved on hide and restored on show; it stays 0 until the first hide.
     */
    private int mLastTabIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView()");
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // container.
        return inflater.inflate(R.layout.share_friend_fragment, null);
    }

    @Override
    protected void initViews() {
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d(TAG, "onActivityCreated()");
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        // Tab navigation mode is set before initTab adds the tabs.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setTitle(getString(R.string.title_share_friend));

        mPagerAdapter =
                new SharedFriendPagerAdapter(getChildFragmentManager() ,
                        getActivity());

        mViewPager = (ViewPager) getView().findViewById(R.id.tab_pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Selecting the navigation item fires onTabSelected, which sets the pager to the same
        // position, closing the loop between swipe and tab.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.d(TAG, "onPageSelected:" + position);
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Runs after the adapter is attached, so getCount and getPageTitle can be used to build
        // the tabs.
        initTab();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult_requestCode:" + requestCode + "_resultCode:" + resultCode);
        // Forwards the result to whatever ShareTypeFileFragment.newInstance() returns, not to a
        // page taken from mPagerAdapter.
        ShareTypeFileFragment.newInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ActionBar getActionBar() {
        return getSherlockActivity().getSupportActionBar();
    }

    private void initTab() {
        Logger.d(TAG, "initTab()");
        final ActionBar actionBar = getActionBar();
        // One tab per adapter page, in adapter order, so tab position i maps to pager item i.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar
                    .newTab()
                    .setText(mPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        Logger.d(TAG, "onFragmentShow()");
        UserReport.onResume(getActivity(), "friends_share_view_duration");
        getActionBar().setDisplayShowHomeEnabled(true);
        // ColorDrawable(0) is fully transparent, so the logo area shows nothing while the home
        // area stays enabled.
        getActionBar().setLogo(new ColorDrawable(0));

        // The adapter may return null for a page, so each page hook is guarded.
        if(getCurrentFragment() != null){
            getCurrentFragment().umengPageStart();
        }
    }

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        Logger.d(TAG, "onFragmentHide()");
        UserReport.onPause(getActivity(), "friends_share_view_duration");
        if(getCurrentFragment() != null){
            getCurrentFragment().umengPageEnd();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.d(TAG, "onHiddenChanged()");

        final ActionBar actionBar = getActionBar();
        if (!hidden) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setTitle(getString(R.string.title_share_friend));
            // Tabs were removed on hide, so they are rebuilt here. The saved index is restored
            // only if it is within the tab count. For example, a saved 1 with two tabs reselects
            // the second tab, while a saved -1 is skipped.
            initTab();
            if(mLastTabIndex>=0&&mLastTabIndex<actionBar.getTabCount()){
                actionBar.setSelectedNavigationItem(mLastTabIndex);
            }
        } else {
            // Read before removeAllTabs, which clears the selection.
            mLastTabIndex = actionBar.getSelectedNavigationIndex();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.removeAllTabs();
            // Any exception from getItem or dismissPopup, such as one for an index of -1, is
            // printed and swallowed so hiding still completes.
            try{
                mPagerAdapter.getItem(mLastTabIndex).dismissPopup();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Logger.d(TAG, "onTabSelected:pos:" + tab.getPosition() + ":size:" + getActionBar().getTabCount());
        // Positions 0 and 1 report distinct events; any other position reports nothing.
        if (tab.getPosition() == 0) {
            UserReport.onEvent(getActivity(), "friends_share_friends");
        } else if (tab.getPosition() == 1) {
            UserReport.onEvent(getActivity(), "friends_share_file");
        }

        // While initTab is adding tabs, a tab can be selected before all tabs exist. This guard
        // skips moving the pager until the tab count reaches the page count. With two pages,
        // adding the first tab gives a count of 1, which is less than 2, so the pager is left
        // alone.
        if (getActionBar().getTabCount() >= mPagerAdapter.getCount()) {
            mViewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Logger.d(TAG, "onTabUnselected:pos:" + tab.getPosition() +":size:"+getActionBar().getTabCount());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Logger.d(TAG, "onTabReselected:pos:" + tab.getPosition() +":size:"+getActionBar().getTabCount());
    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
    }
    
    @Override
    public void setSelectionListener() {
        super.setSelectionListener();
        Logger.d(TAG, "click:" + TAG + ":item:" + mViewPager.getCurrentItem());
        if(getCurrentFragment() != null){
            // Selection handling is delegated to the page currently shown in the pager.
            getCurrentFragment().setSubSelectionListener();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.d(TAG, "onCreateOptionsMenu");
        String string;
        int resId;

        // The item shows the mode the user would switch to: in grid mode it gets the first string
        // with the menu_list icon, otherwise the second string with the menu_grid icon.
        boolean isGridModeDisplay = Prefs.getIsGridModeDisplay(getActivity());

        if (isGridModeDisplay) {
            string = "  \u5217\u8868";
            resId = Utils.getResIdFromAttribute(getActivity(), R.attr.menu_list);
        } else {
            string = "  \u56fe\u6807";
            resId = Utils.getResIdFromAttribute(getActivity(), R.attr.menu_grid);
        }

        mEditMenuItem =
                menu.add(Menu.NONE, R.id.menu_display_mode, 1, string);
        mEditMenuItem.setTitle(string).setIcon(resId).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // The display-mode item is visible only while tab index 1 is selected. Any other index,
        // including -1 when no tab is selected, hides it, judged at the moment the menu is built.
        final int curTagIndex = getActionBar().getSelectedNavigationIndex();
        switch (curTagIndex){
            case 1:
                mEditMenuItem.setVisible(true);
                break;
            default:
                mEditMenuItem.setVisible(false);
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String string;
        switch (item.getItemId()) {
            case R.id.menu_display_mode:
                Logger.d(TAG, "onOptionsItemSelected:");
                // Flips the stored preference first, then tells the file fragment to update. Its
                // reported mode is read back to choose the new label and icon.
                Prefs.setIsGridModeDisplay(getActivity(), !Prefs.getIsGridModeDisplay(getActivity()));

                ShareTypeFileFragment.newInstance().updateDisplayMode(true);

                boolean isGridModeDisplay = ShareTypeFileFragment.newInstance().isGridModeDisplay();
                if (isGridModeDisplay) {
                    UserReport.onEvent(getActivity(), "friends_share_picture");
                    string = "  \u5217\u8868";
                    mEditMenuItem.setTitle(string).setIcon(
                            Utils.getResIdFromAttribute(getActivity(), R.attr.menu_list));
                } else {
                    UserReport.onEvent(getActivity(), "friends_share_list");
                    string = "  \u56fe\u6807";
                    mEditMenuItem.setTitle(string).setIcon(
                            Utils.getResIdFromAttribute(getActivity(), R.attr.menu_grid));
                }

                break;
            default:
                break;
        }
        // Always delegates to super, including for the item handled above.
        return super.onOptionsItemSelected(item);
    }



    private ShareFriendBaseFragment getCurrentFragment(){
        // The page is looked up by the pager's current item, not by the action bar's selected tab.
        return mPagerAdapter.getFragment(mViewPager.getCurrentItem());
    }
}
