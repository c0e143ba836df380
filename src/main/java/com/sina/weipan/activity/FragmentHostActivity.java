package com.sina.weipan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sina.VDisk.R;
import com.sina.weipan.fragment.BaseFragment;

/**
 * Hosts one fragment in the container of search_vdisk_activity: the action bar goes up, the fragment
 * gets this screen's extras and is added under a tag, and the back key goes to it first.
 */
public abstract class FragmentHostActivity extends BaseActivity {

    private static final String HOSTED_FRAGMENT_TAG = "hosted_fragment";

    private final boolean handsResultsToFragment;

    protected FragmentHostActivity() {
        this(false);
    }

    /**
     * @param handsResultsToFragment true where the fragment starts screens from this activity, so
     *                               that their results are handed on to it
     */
    protected FragmentHostActivity(boolean handsResultsToFragment) {
        this.handsResultsToFragment = handsResultsToFragment;
    }

    /** The fragment to host, made when the screen is first created. */
    protected abstract BaseFragment newFragment();

    protected void setUpActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        setUpActionBar();
        setContentView(R.layout.search_vdisk_activity);

        if (savedInstanceState == null) {
            BaseFragment fragment = newFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, HOSTED_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return super._onCreate(savedInstanceState);
    }

    public BaseFragment getCurrentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(HOSTED_FRAGMENT_TAG);
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment fragment = getCurrentFragment();
        if (handsResultsToFragment && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
