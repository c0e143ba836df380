package com.sina.weipan.activity;

import com.sina.weipan.fragment.BaseFragment;
import com.sina.weipan.fragment.HomeVDiskFragment;

/**
 * A folder of the disk opened from search: hosts HomeVDiskFragment, which starts in the folder
 * named by the "com.sina.weipan.action.INTENT_EXTRA_CURRENTPATH" extra.
 */
public class HomeVDiskActivity extends FragmentHostActivity {

    /** The fragment starts its pickers from this activity. */
    public HomeVDiskActivity() {
        super(true);
    }

    /** HomeVDiskFragment sets up the action bar itself. */
    @Override
    protected void setUpActionBar() {
    }

    @Override
    protected BaseFragment newFragment() {
        return new HomeVDiskFragment();
    }
}
