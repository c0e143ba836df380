package com.sina.weipan.activity;

import android.os.Bundle;

import com.sina.VDisk.R;
import com.sina.weipan.fragment.ArchiveFilePreviewFragment;

/**
 * Hosts the archive preview: the archive's file list and its session come in the extras.
 */
public class ArchiveFilePreviewActivity extends BaseActivity {

    private static final String ARCHIVE_FILE_PREVIEW_FRAGMENT_TAG = "archive_file_preview_fragment";

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.search_vdisk_activity);

        if (savedInstanceState == null) {
            ArchiveFilePreviewFragment fragment = new ArchiveFilePreviewFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, ARCHIVE_FILE_PREVIEW_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return super._onCreate(savedInstanceState);
    }

    private ArchiveFilePreviewFragment getFragment() {
        return (ArchiveFilePreviewFragment) getSupportFragmentManager().findFragmentByTag(ARCHIVE_FILE_PREVIEW_FRAGMENT_TAG);
    }

    @Override
    public void onBackPressed() {
        ArchiveFilePreviewFragment fragment = getFragment();
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
