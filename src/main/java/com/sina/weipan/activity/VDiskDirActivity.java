package com.sina.weipan.activity;

import com.sina.VDisk.R;
import com.sina.weipan.fragment.BaseFragment;
import com.sina.weipan.fragment.VDiskDirFragment;

/**
 * Hosts the target-folder picker; the chosen path goes back to the caller as "path".
 */
public class VDiskDirActivity extends FragmentHostActivity {

    @Override
    protected void setUpActionBar() {
        super.setUpActionBar();
        getSupportActionBar().setTitle(R.string.vdisk_home_dir);
    }

    @Override
    protected BaseFragment newFragment() {
        return new VDiskDirFragment();
    }
}
