package com.sina.weipan.fragment;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base of the older screens' fragments. The main screen's tab host tells a fragment when its tab
 * is shown or hidden, and hands it the back key, the menu key and a tap on its own tab.
 */
public class BaseFragment extends SherlockFragment {

    /** Each fragment adds its own items to the host's action bar menu. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        afterActivityCreated();
    }

    /** Runs once the host activity is created; fragments start their loading here. */
    protected void afterActivityCreated() {
    }

    /** Its tab came to the front. */
    public void onFragmentShow() {
    }

    /** Its tab went to the back. */
    public void onFragmentHide() {
    }

    /** True when the fragment used the back key itself. */
    public boolean onBackPressed() {
        return false;
    }

    /** The menu key was released. */
    public void onKeyUp() {
    }

    /** Its tab, already in front, was tapped again. */
    public void setSelectionListener() {
    }
}
