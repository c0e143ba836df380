package com.sina.weipan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sina.VDisk.R;
import com.sina.weipan.fragment.ShareFriendDetailFragment;

/**
 * Hosts what a friend shared: one shared folder ("type" "file", with "from_copy_ref", "path" and
 * "name") or everything a friend shared ("type" "friend", with "sina_uid" and "screen_name").
 */
public class ShareFriendDetailActivity extends BaseActivity {

    private static final String SHARE_FRIEND_DETAIL_FRAGMENT_TAG = "share_friend_detail_fragment";

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.search_vdisk_activity);

        if (savedInstanceState == null) {
            ShareFriendDetailFragment fragment = new ShareFriendDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, SHARE_FRIEND_DETAIL_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return super._onCreate(savedInstanceState);
    }

    private ShareFriendDetailFragment getFragment() {
        return (ShareFriendDetailFragment) getSupportFragmentManager().findFragmentByTag(SHARE_FRIEND_DETAIL_FRAGMENT_TAG);
    }

    /**
     * The fragment goes up one folder, or closes this screen at its top level.
     */
    @Override
    public void onBackPressed() {
        ShareFriendDetailFragment fragment = getFragment();
        if (fragment == null) {
            super.onBackPressed();
        } else {
            fragment.onBackPressed();
        }
    }

    /**
     * Hands results on to the fragment, which starts the save-folder picker from this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareFriendDetailFragment fragment = getFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
