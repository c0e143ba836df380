/*
 * Shows the hot-file search screen by hosting one SearchVDiskFragment under a fixed tag, and
 * passes activity results on to it. The fragment is added only on a fresh start. After recreation,
 * the instance that the fragment manager restores is found again by the same tag.
 */
package com.sina.weipan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sina.VDisk.R;
import com.sina.weipan.fragment.SearchVDiskFragment;
import com.ixsalix.log.Logger;

/**
 * 热门搜索
 * 
 */
public class SearchVDiskActivity extends BaseActivity {
    
    private static final String TAG = SearchVDiskActivity.class.getSimpleName();
    
    /**
     * 热门搜索Fragment标签
     */
    private static final String SEARCH_VDISK_FRAGMENT_TAG = "search_vdisk_fragment";

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.hot_file_search));
        setContentView(R.layout.search_vdisk_activity);
        
        // A layout without fragment_container skips the fragment entirely.
        if (findViewById(R.id.fragment_container) != null) {
            // A restored state already holds the fragment, and adding it again would stack a
            // duplicate under the same tag.
            if (savedInstanceState == null) {
                SearchVDiskFragment firstFragment = new SearchVDiskFragment();
                // The launching intent's extras become the fragment's arguments unchanged.
                firstFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment, SEARCH_VDISK_FRAGMENT_TAG).commitAllowingStateLoss();
            }
        }
        return super._onCreate(savedInstanceState);
    }
    
    /**
     * 将结果转交给热门搜索Fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Looked up by tag rather than kept in a field, so the instance restored after recreation
        // receives the result.
        SearchVDiskFragment searchVDiskFragment = (SearchVDiskFragment) getSupportFragmentManager().findFragmentByTag(SEARCH_VDISK_FRAGMENT_TAG);
        
        searchVDiskFragment.onActivityResult(requestCode, resultCode, data);
        
    }
    

}
