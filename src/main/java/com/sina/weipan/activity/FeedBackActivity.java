/*
 * Feedback screen: the send menu item checks the typed text, shows a progress dialog, and sends
 * the text together with the device model, OS version and app version as a feedback request.
 * handleServiceResult always dismisses the dialog. On success it optionally posts a weibo status
 * built from the same text, then shows a toast and finishes. One exact feedback text also starts a
 * log upload service before sending.
 */
package com.sina.weipan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.domain.TelephoneInfo;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.Version;
import com.ixsalix.net.exception.VDiskException;

public class FeedBackActivity extends BaseActivity implements VDFetchDataEventHandler, View.OnClickListener {
    
    private static final String TAG = FeedBackActivity.class.getSimpleName();
    
    /**
     * Request codes that tell handleServiceResult which request it is answering.
     */
    private static final int REQUEST_FEED_BACK = 0;
    private static final int REQUEST_WEIBO_STATUS = 1;
    
    private Button btn_back;
    private Button btn_send;
    private EditText et_feedback;
    private CheckBox ch_share;
    private ProgressDialog pd;
    /**
     * Filled with device details in _onCreate and read when the feedback description is built.
     */
    private TelephoneInfo telephoneInfo = new TelephoneInfo();

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
    	getSupportActionBar().setDisplayShowHomeEnabled(false);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setTitle(getString(R.string.feedback_title));
    	
        setContentView(R.layout.feedback_activity);
        // Registers this screen with the application's list of activities.
        VDiskApplication.getInstance().addActivity(this);
      
        btn_back = (Button) findViewById(R.id.backBtn);
        btn_back.setOnClickListener(this);
        
        btn_send = (Button) findViewById(R.id.sendBtn);
        btn_send.setOnClickListener(this);
        
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        
        ch_share = (CheckBox) findViewById(R.id.ch_weibo);
        
        //获取手机信息
        telephoneInfo.phoneModel = Build.MODEL;
        // Build.VERSION.SDK is the API level as a string.
        telephoneInfo.sdkVersion = Build.VERSION.SDK;
        telephoneInfo.osVersion = Build.VERSION.RELEASE;
        
        return super._onCreate(savedInstanceState);
    }
    
    @Override
    protected void afterServiceConnected() {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data,
            Bundle session) {
        
        // The dialog is dismissed before branching, so it closes on failure as well as on success.
        if(pd != null && pd.isShowing()){
            pd.dismiss();
        }
        
        switch (requestCode) {
            case REQUEST_FEED_BACK:
                if (errCode == 0) {
                    
                	if(ch_share.isChecked()){
                		// The weibo text comes from the field's content when the result arrives,
                		// untrimmed.
                		String weiboText = String.format(getString(R.string.feedback_weibo_content), et_feedback.getText());
                        mFDService.sendWeiboStatus(this, REQUEST_WEIBO_STATUS, weiboText, null, null);
                	}
                    Utils.showToast(this, R.string.feedback_success, Toast.LENGTH_SHORT);
                    // The screen finishes right after the weibo request is sent, without waiting
                    // for its result.
                    finish();
                } else {
                	VDiskException.toastErrMessage(FeedBackActivity.this, errCode);
                }
                break;
            case REQUEST_WEIBO_STATUS:
                // Only failures of the weibo post are reported. Success is silent.
                if (errCode != 0) {
                	VDiskException.toastErrMessage(FeedBackActivity.this, errCode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The item's id is what onOptionsItemSelected matches to start sending.
    	menu.add(0, R.id.menu_feedback_send, 1, "告知微盘").setIcon(Utils.getResIdFromAttribute(this, R.attr.icon_actionbar_send_normal)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.menu_feedback_send: {
                // Whitespace-only input trims to empty and gets the empty-content toast instead of
                // being sent.
                String feedbackContent = et_feedback.getText().toString().trim();
                if (!TextUtils.isEmpty(feedbackContent)) {
                	// check微博内容字数
                    if (Utils.getWeiboTextLength(feedbackContent) > 140L) {
                        et_feedback.setError(getResources().getString(R.string.share_content_out_of_length));
                        break;
                    }
                	
                	// An exact match with this resource string starts the log upload service by
                	// action. The feedback is still sent afterwards.
                	if (feedbackContent.equals(getString(R.string.feedback_network_detect))) {
                		/* 启动后台上传服务 */
                		Intent intent = new Intent();
            			intent.setAction("com.sina.weipan.action.SUPER_LOG_REPORT_ACTION");
            			startService(intent);
            		}

                    // 夜间模式使用对应的dialog样式
                    if (Prefs.getThemeModePrefs(FeedBackActivity.this) == Prefs.THEME_MODE_NIGHT) {
                        pd = new ProgressDialog(FeedBackActivity.this, R.style.dialog);
                    } else {
                        pd = new ProgressDialog(FeedBackActivity.this);
                    }       
                    pd.setMessage(getString(R.string.init_feedback_toast));
                    pd.setCancelable(true);
                    pd.setIndeterminate(true);
                    // A failure to show the dialog is only printed, and sending continues.
                    try {
                        pd.show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    StringBuilder sb = new StringBuilder();
                    // Each line comes from a format resource. The content line uses the field's
                    // untrimmed text.
                    sb.append(String.format(getString(R.string.feedback_model), telephoneInfo.phoneModel));
                    sb.append(String.format(getString(R.string.feedback_os), telephoneInfo.osVersion));
                    sb.append(String.format(getString(R.string.feedback_version), Version.getVerName(FeedBackActivity.this)));
                    sb.append(String.format(getString(R.string.feedback_content), et_feedback.getText()));
                    String des = sb.toString();
                    
                    mFDService.sendFeedBackInfo(this, REQUEST_FEED_BACK, null, des, "feedback");
                    
                } else {
                	Utils.showToast(this, R.string.feedback_content_null, Toast.LENGTH_SHORT);
                }
                
                break;
            }
    	}
    	
        // The base class is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onResume() {
        // Starts the screen's view-duration tracking. onPause ends it under the same key.
        UserReport.onResume(this, "more_feedback_view_duration");
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        UserReport.onPause(this, "more_feedback_view_duration");
        super.onPause();
    }
}
