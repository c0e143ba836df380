package com.sina.weipan.activity;

import com.sina.weipan.fragment.BaseFragment;
import com.sina.weipan.fragment.SharePublicListFragment;

/**
 * Hosts a sharer's public file page; the fragment reads the sharer from this activity's intent
 * ("sina_uid", "weibo_name", "weibo_head", "following", "count_public", "isVip").
 */
public class SharePublicListActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment newFragment() {
        SharePublicListFragment fragment = (SharePublicListFragment) SharePublicListFragment.newInstance();
        fragment.setHasOptionsMenu(true);
        return fragment;
    }
}
