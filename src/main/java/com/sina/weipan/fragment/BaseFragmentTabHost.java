/*
 * Hosts main-screen tabs whose content is fragments in a separate container, not TabHost's own
 * views. setup must run before addTab, because addTab and switchTo use the context, fragment
 * manager and container id that setup stores. Each tab change reaches onTabChanged, which finds
 * the TabInfo by its tag. switchTo then hides the old fragment and shows, finds or creates the new
 * one in a single transaction. The tag is forwarded afterwards to any outside listener.
 */
package com.sina.weipan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Tab host of the main screen whose tabs are fragments. A fragment is made when its tab is first
 * chosen and then kept: switching tabs hides one and shows the other, and tells both through
 * onFragmentHide and onFragmentShow.
 */
public class BaseFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    /**
     * Holds the tab in front; it stays null until the first addTab.
     */
    private TabInfo mLastTab;

    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        /**
         * Filled lazily by switchTo and kept from then on.
         */
        BaseFragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    static class DummyTabFactory implements TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // An empty zero-size view meets TabHost's need for content on each tab; the visible
            // page is the fragment in the container.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public BaseFragmentTabHost(Context context) {
        super(context, null);
    }

    public BaseFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // Registers through super, so the override below cannot replace the host as TabHost's own
        // listener.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        // Only stores an outside listener, which onTabChanged calls after the switch is done.
        mOnTabChangeListener = l;
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        mTabs.add(info);
        addTab(tabSpec);
        // The first tab added is switched to at once, so a current fragment exists from then on.
        if (mLastTab == null) {
            switchTo(info);
        }
    }

    /** The fragment of the tab in front, or null before it is made. */
    public BaseFragment getCurrentFragment() {
        return mLastTab == null ? null : mLastTab.fragment;
    }

    @Override
    public void onTabChanged(String tabId) {
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                switchTo(tab);
                break;
            }
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private void switchTo(TabInfo newTab) {
        // Selecting the tab already in front again does nothing.
        if (mLastTab == newTab) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.hide(mLastTab.fragment);
            mLastTab.fragment.onFragmentHide();
        }
        if (newTab.fragment == null) {
            // Reuses a fragment the manager already holds under this tag, for example after the
            // activity was recreated, instead of adding a second one.
            newTab.fragment = (BaseFragment) mFragmentManager.findFragmentByTag(newTab.tag);
        }
        boolean created = false;
        if (newTab.fragment == null) {
            newTab.fragment = (BaseFragment) Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
            ft.add(mContainerId, newTab.fragment, newTab.tag);
            created = true;
        } else {
            ft.show(newTab.fragment);
        }
        mLastTab = newTab;
        // commitAllowingStateLoss avoids the exception that commit throws after the state was
        // saved. Executing at once makes the fragment attached and shown before onFragmentShow
        // runs.
        ft.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
        // A newly created fragment gets no onFragmentShow; it starts through afterActivityCreated
        // instead.
        if (!created) {
            newTab.fragment.onFragmentShow();
        }
    }
}
