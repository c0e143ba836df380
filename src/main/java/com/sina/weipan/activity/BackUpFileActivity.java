package com.sina.weipan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sina.VDisk.R;
import com.sina.weipan.fragment.BackupFileFragment;

/**
 * Hosts the phone-backup folder view; the folder comes in the "path" extra.
 */
public class BackUpFileActivity extends BaseActivity {

    private static final String BACKUP_FILE_FRAGMENT_TAG = "backup_file_fragment";

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.search_vdisk_activity);

        if (savedInstanceState == null) {
            BackupFileFragment fragment = new BackupFileFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, BACKUP_FILE_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return super._onCreate(savedInstanceState);
    }

    private BackupFileFragment getFragment() {
        return (BackupFileFragment) getSupportFragmentManager().findFragmentByTag(BACKUP_FILE_FRAGMENT_TAG);
    }

    @Override
    public void onBackPressed() {
        BackupFileFragment fragment = getFragment();
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Hands results on to the fragment, which starts the folder picker from this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BackupFileFragment fragment = getFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
