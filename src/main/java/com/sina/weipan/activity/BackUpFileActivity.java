package com.sina.weipan.activity;

import com.sina.weipan.fragment.BackupFileFragment;
import com.sina.weipan.fragment.BaseFragment;

/**
 * Hosts the phone-backup folder view; the folder comes in the "path" extra.
 */
public class BackUpFileActivity extends FragmentHostActivity {

    /** The fragment starts the folder picker from this activity. */
    public BackUpFileActivity() {
        super(true);
    }

    @Override
    protected BaseFragment newFragment() {
        return new BackupFileFragment();
    }
}
