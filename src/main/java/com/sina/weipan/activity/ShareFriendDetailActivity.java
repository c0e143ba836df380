package com.sina.weipan.activity;

import com.sina.weipan.fragment.BaseFragment;
import com.sina.weipan.fragment.ShareFriendDetailFragment;

/**
 * Hosts what a friend shared: one shared folder ("type" "file", with "from_copy_ref", "path" and
 * "name") or everything a friend shared ("type" "friend", with "sina_uid" and "screen_name").
 */
public class ShareFriendDetailActivity extends FragmentHostActivity {

    /** The fragment starts the save-folder picker from this activity. */
    public ShareFriendDetailActivity() {
        super(true);
    }

    @Override
    protected BaseFragment newFragment() {
        return new ShareFriendDetailFragment();
    }

    /**
     * The fragment goes up one folder, or closes this screen at its top level.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment == null) {
            super.onBackPressed();
        } else {
            fragment.onBackPressed();
        }
    }
}
