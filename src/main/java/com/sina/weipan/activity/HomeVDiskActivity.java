package com.sina.weipan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sina.VDisk.R;
import com.sina.weipan.fragment.BaseFragment;
import com.sina.weipan.fragment.HomeVDiskFragment;

/**
 * A folder of the disk opened from search: hosts HomeVDiskFragment, which starts in the folder
 * named by the "com.sina.weipan.action.INTENT_EXTRA_CURRENTPATH" extra.
 */
public class HomeVDiskActivity extends BaseActivity {

    private static final String HOME_VDISK_FRAGMENT_TAG = "home_vdisk_fragment";

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.search_vdisk_activity);

        if (savedInstanceState == null) {
            HomeVDiskFragment fragment = new HomeVDiskFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, HOME_VDISK_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return super._onCreate(savedInstanceState);
    }

    public BaseFragment getCurrentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(HOME_VDISK_FRAGMENT_TAG);
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Hands results on to the fragment, which starts its pickers from this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
