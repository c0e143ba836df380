/*
 * Screen that hosts a single GetFromWXFragment and forwards back, home-menu and new-intent events
 * to it. The boolean extra "from_wx" decides whether the shared passcode-unlock flag on
 * VDiskApplication is set. handleIntent re-reads that extra on create, start and resume, and
 * afterServiceConnected resets the flag and applies it again. The fragment is added once under a
 * fixed tag so later lookups can find it.
 */
package com.sina.VDisk.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.fragment.GetFromWXFragment;
import com.sina.weipan.global.VDiskApplication;
import com.ixsalix.log.Logger;

public class GetFromWXActivity extends BaseActivity {
    private final static String TAG = GetFromWXActivity.class.getSimpleName();
    /**
     * Tag used both when adding the fragment and when finding it again, so the two must match.
     */
    private static final String VDISK_SHARE_WX_FRAGMENT_TAG = "vdisk__share_wx_fragment";

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.home_tab_myweipan));

        setContentView(R.layout.wx_share_vdisk_activity);

        handleIntent();
        if (findViewById(R.id.fragment_container) != null) {
            VDiskApplication.getInstance().addActivity(this);

            // After a restore the fragment manager re-creates the fragment itself, so adding
            // another one here would duplicate it.
            if (savedInstanceState != null) {
                return super._onCreate(savedInstanceState);
            }
            try{
                GetFromWXFragment getfromWXFragment = new GetFromWXFragment();
                getfromWXFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, getfromWXFragment, VDISK_SHARE_WX_FRAGMENT_TAG).commitAllowingStateLoss();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return super._onCreate(savedInstanceState);
    }
    
    /**
     * Returns null if no fragment was added, which happens when the layout has no
     * fragment_container; callers dereference the result directly.
     */
    private GetFromWXFragment getCurrentFragment() {
        return (GetFromWXFragment) getSupportFragmentManager().findFragmentByTag(VDISK_SHARE_WX_FRAGMENT_TAG);
    }

    
    @Override
    protected void afterServiceConnected() {
        // Cleared first so the flag reflects only this intent: with no extras it stays false, and
        // with extras but without from_wx=true it becomes true.
        VDiskApplication.getInstance().mBasePasscodeLockUnlocked = false;

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(!extras.getBoolean("from_wx", false)){
                VDiskApplication.getInstance().mBasePasscodeLockUnlocked = true;
            }
        }
        super.afterServiceConnected();
    }

    @Override
    protected void onResume() {
        handleIntent();
        super.onResume();
        Logger.d(TAG,"onResume()");
    }

    @Override
    protected void onStart() {
        handleIntent();
        super.onStart();
        Logger.d(TAG,"onStart()");
    }

    @Override
    public void onBackPressed() {
        GetFromWXFragment getfromWXFragment = getCurrentFragment();
        getfromWXFragment.onBackPressed();
    }

    private void onDestory() {
        boolean flag = handleIntent();
        
        if (!flag) {
            unregisterReceiver(mReceiver);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        GetFromWXFragment getfromWXFragment = getCurrentFragment();
        getfromWXFragment.onNewIntent(intent);
        super.onNewIntent(intent);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d(TAG,"onOptionsItemSelected");
        GetFromWXFragment getfromWXFragment = getCurrentFragment();
        getfromWXFragment.onHomeOptionsItemSelected(item);
        // Returning false tells the framework the item was not consumed, even though the fragment
        // has already handled it.
        return false;
    }

    /**
     * Returns the from_wx extra, or false when the intent has no extras; only a launch that has
     * extras and is not from WeChat sets the unlock flag and builds the receiver.
     */
    private boolean handleIntent() {
        Bundle extras = getIntent().getExtras();
        boolean flag = false;
        if(extras != null){
            flag = extras.getBoolean("from_wx", false);//微信返回
            if (!flag) {
                VDiskApplication.getInstance().mBasePasscodeLockUnlocked = true;
                registerReceiver();
            }
            return flag;
        }
        return flag;
    }
    
    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }; 
    }
}
