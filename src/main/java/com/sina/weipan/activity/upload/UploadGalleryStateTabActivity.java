/*
 * Shows the upload-state screen as two tabs, each hosting its own list activity:
 * UploadGalleryListActivity for unfinished uploads and UploadGalleryListFinishActivity for
 * finished ones. Both child activities get every extra the screen was started with, so they work
 * from the same input. When the screen is destroyed it clears the uploaded-item data held by
 * UploadObjectInfo, which is the same data GalleryFinishLoadTask reads.
 */
package com.sina.weipan.activity.upload;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.domain.UploadObjectInfo;

public class UploadGalleryStateTabActivity extends TabActivity {

    private static final String GALLERY_UPLOAD_FINISH = "gallery_upload_finish";
    private static final String GALLERY_UPLOAD_UNFINISH = "gallery_upload_unfinish";
    
    private TabHost mTabHost;
    private TabHost tabHost;
    private int index;
    private TabWidget mTabWidget;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.upload_state_tabhost);

        // getTabHost finds the TabHost in the layout set above. As a TabActivity, this screen
        // launches each tab's intent itself and embeds it as a child activity.
        tabHost =  getTabHost();

        View upload_unfinish = View.inflate(this, R.layout.localtab, null);
        ((TextView)upload_unfinish.findViewById(R.id.top_tab_textview_title))
                                  .setText(getString(R.string.upload_unfinish_label));
        Intent intent_upload_unfinish = new Intent(this, UploadGalleryListActivity.class);
        // Copies every extra from the launching intent into the child's intent, so both tabs
        // receive the same parameters.
        intent_upload_unfinish.putExtras(getIntent());
        TabHost.TabSpec upload_unfinish_tab = tabHost.newTabSpec(GALLERY_UPLOAD_FINISH)
                                .setIndicator(upload_unfinish)
                                .setContent(intent_upload_unfinish);
        tabHost.addTab(upload_unfinish_tab);
        
        // The right-hand tab uses a different indicator layout from the left one, and only its
        // title text is set here.
        View upload_finish = View.inflate(this, R.layout.local_tab_right, null);
        ((TextView)upload_finish.findViewById(R.id.top_tab_textview_title))
                                  .setText(getString(R.string.upload_finish_label));
        Intent intent_upload_finish = new Intent(this, UploadGalleryListFinishActivity.class);
        intent_upload_finish.putExtras(getIntent());
        TabHost.TabSpec upload_finish_tab = tabHost.newTabSpec(GALLERY_UPLOAD_UNFINISH)
                                .setIndicator(upload_finish)
                                .setContent(intent_upload_finish);
        tabHost.addTab(upload_finish_tab);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle icicle) {
        super.onPostCreate(icicle);
    }

    @Override
    protected void onDestroy() {
        // Clears the uploaded items kept by UploadObjectInfo, the same data GalleryFinishLoadTask
        // reads through getUploadedData, so that data is dropped when this screen goes away.
        UploadObjectInfo.clearUploadedData();
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
