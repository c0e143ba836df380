package com.sina.weipan.activity;

import android.os.Bundle;

import com.sina.VDisk.R;
import com.sina.weipan.fragment.SharePublicListFragment;

/**
 * Hosts a sharer's public file page; the fragment reads the sharer from this activity's intent
 * ("sina_uid", "weibo_name", "weibo_head", "following", "count_public", "isVip").
 */
public class SharePublicListActivity extends BaseActivity {

    private static final String SHARE_PUBLIC_LIST_FRAGMENT_TAG = "share_public_list_fragment";

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.search_vdisk_activity);

        if (savedInstanceState == null) {
            SharePublicListFragment fragment = (SharePublicListFragment) SharePublicListFragment.newInstance();
            fragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, SHARE_PUBLIC_LIST_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return super._onCreate(savedInstanceState);
    }

    private SharePublicListFragment getFragment() {
        return (SharePublicListFragment) getSupportFragmentManager().findFragmentByTag(SHARE_PUBLIC_LIST_FRAGMENT_TAG);
    }

    @Override
    public void onBackPressed() {
        SharePublicListFragment fragment = getFragment();
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
