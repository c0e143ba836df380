package com.sina.weipan.activity;

import android.os.Bundle;

import com.sina.VDisk.R;
import com.sina.weipan.fragment.VDiskDirFragment;

/**
 * Hosts the target-folder picker; the chosen path goes back to the caller as "path".
 */
public class VDiskDirActivity extends BaseActivity {

    private static final String VDISK_DIR_FRAGMENT_TAG = "vdisk_dir_fragment";

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(R.string.vdisk_home_dir);
        setContentView(R.layout.search_vdisk_activity);

        if (savedInstanceState == null) {
            VDiskDirFragment fragment = new VDiskDirFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, VDISK_DIR_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return super._onCreate(savedInstanceState);
    }

    private VDiskDirFragment getFragment() {
        return (VDiskDirFragment) getSupportFragmentManager().findFragmentByTag(VDISK_DIR_FRAGMENT_TAG);
    }

    @Override
    public void onBackPressed() {
        VDiskDirFragment fragment = getFragment();
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
