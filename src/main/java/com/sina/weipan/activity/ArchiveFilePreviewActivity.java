package com.sina.weipan.activity;

import com.sina.weipan.fragment.ArchiveFilePreviewFragment;
import com.sina.weipan.fragment.BaseFragment;

/**
 * Hosts the archive preview: the archive's file list and its session come in the extras.
 */
public class ArchiveFilePreviewActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment newFragment() {
        return new ArchiveFilePreviewFragment();
    }
}
