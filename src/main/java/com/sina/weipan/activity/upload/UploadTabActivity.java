/*
 * Hosts the upload section as two tabs, the category picker (UploadCategoryActivity) and the
 * transfer list (TransferUploadActivity). Both run as child activities under a
 * LocalActivityManager that this class creates and drives itself. Each lifecycle step the host
 * receives (create, resume, pause, destroy) is passed on to that manager, so the children follow
 * the host. A receiver for Constants.SHARE_UPLOAD_ACTION, live from onCreate until onDestroy,
 * switches to the transfer list and may relay the share data as a start action. Activity results
 * that arrive at the host are forwarded to the static currentChild through
 * OnTabActivityResultListener.
 */
package com.sina.weipan.activity.upload;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.umeng.analytics.MobclickAgent;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;

import java.io.File;

public class UploadTabActivity extends TabActivity {
    
    private static final String UPLOAD_TASK = "upload_task";
    private static final String UPLOAD_TASK_LIST = "upload_task_list";
    
    private final static String TAG = UploadTabActivity.class.getSimpleName();

    private TabHost tabHost;
    private LocalActivityManager mlam;
    /**
     * Target for forwarded activity results, and nothing in this class assigns it. Whatever is
     * stored here must implement OnTabActivityResultListener, or the cast in onActivityResult
     * throws ClassCastException.
     */
    public static Activity currentChild;
    
    File mMediaTempFile;
    
    /**
     * Lets the host pass its onActivityResult arguments, unchanged, to the current child.
     */
    public interface OnTabActivityResultListener{
    	void onTabActivityResult(int requestCode, int resultCode, Intent data);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.local_tabhost);
        MobclickAgent.onEvent(this, "tab_upload");
        // Passing true runs the manager in single mode, so only the selected tab's child stays
        // resumed. dispatchCreate hands the saved state to the manager so the children can restore
        // theirs.
        mlam = new LocalActivityManager(this, true);
        mlam.dispatchCreate(savedInstanceState);

        tabHost =  getTabHost();
        // setup with the manager must happen before adding tabs whose content is an Intent,
        // because the manager is what starts those child activities.
        tabHost.setup(mlam);
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				Logger.d(TAG, "tabid: "+tabId);
				// Tab ids are the tag strings given to newTabSpec, so this reports an event only
				// when the transfer list tab becomes current.
				if (tabId.equals(UPLOAD_TASK_LIST)) {
					UserReport
							.onEvent(UploadTabActivity.this,
									"upload_process_list");
				}
			}
		});
        
        View upload_task = View.inflate(this, R.layout.localtab, null);
        ((TextView)upload_task.findViewById(R.id.top_tab_textview_title))
                                  .setText(getString(R.string.upload_task_label));
        
        Intent intent_upload_task = new Intent(this, UploadCategoryActivity.class);
        
        TabHost.TabSpec upload_task_tab = tabHost.newTabSpec(UPLOAD_TASK)
                                .setIndicator(upload_task)
                                .setContent(intent_upload_task);
        tabHost.addTab(upload_task_tab);
        
        View upload_task_list = View.inflate(this, R.layout.local_tab_right, null);
        ((TextView)upload_task_list.findViewById(R.id.top_tab_textview_title))
                                  .setText(getString(R.string.upload_task_list_label));
        Intent intent_upload_task_list = new Intent(this, TransferUploadActivity.class);
        TabHost.TabSpec upload_task_list_tab = tabHost.newTabSpec(UPLOAD_TASK_LIST)
                                .setIndicator(upload_task_list)
                                .setContent(intent_upload_task_list);
        tabHost.addTab(upload_task_list_tab);
        
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        IntentFilter filter = new IntentFilter(Constants.SHARE_UPLOAD_ACTION);
        this.registerReceiver(shareUploadReceiver, filter);

    }
    @Override
    protected void onResume() {
    	Logger.e(TAG, TAG+":onResume");
        super.onResume();
        mlam.dispatchResume();
        UserReport.onResume(this, "upload_view_duration");
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Passes isFinishing so the children are paused as finishing whenever the host itself is
        // finishing.
        mlam.dispatchPause(isFinishing());
        UserReport.onPause(this, "upload_view_duration");
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate; a still-registered receiver would leak along
        // with this destroyed activity.
        this.unregisterReceiver(shareUploadReceiver);
        mlam.dispatchDestroy(isFinishing());
        Logger.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Logger.e(TAG, TAG+"==="+resultCode+"===>"+requestCode);
    	Logger.e(TAG, TAG+"=== current child:"+currentChild);
    	super.onActivityResult(requestCode, resultCode, data);
    	// With no current child, the result goes no further than the base class.
    	if(currentChild != null){
    		OnTabActivityResultListener l = (OnTabActivityResultListener)currentChild;
    		l.onTabActivityResult(requestCode, resultCode, data);
    	}
    }
    private BroadcastReceiver shareUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                Intent intent) {
            Logger.e(TAG,
                    "shareUploadReceiver----------------->on Receive");
            String action = intent.getAction();
            if (action.equals(Constants.SHARE_UPLOAD_ACTION)) {
                // Index 1 is the second tab added, the transfer list.
                tabHost.setCurrentTab(1);
                // If the extra is missing it defaults to false, so the share extras are
                // re-broadcast as SHARE_UPLOAD_START_ACTION. When it is true, only the tab switch
                // happens.
                boolean fromNotifycation = intent.getBooleanExtra("subTabUploading",false);
                if(!fromNotifycation){
                    Logger.e(TAG,"shareUploadReceiver----------------->not fromNotifycation");
                    Intent shareIntent = new Intent(Constants.SHARE_UPLOAD_START_ACTION);
                    Bundle bundle = intent.getExtras();
                    shareIntent.putExtras(bundle);
                    sendBroadcast(shareIntent);
                }
            }
        }
    };
}
