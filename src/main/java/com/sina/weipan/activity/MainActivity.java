/*
 * Runs the app's main screen: a tab host with five fragment tabs (home, offline downloads, friend
 * shares, hot downloads, more) whose labels, badges and highlight colors this activity keeps in
 * step. onCreate builds the tabs, registers broadcast receivers and a download status listener,
 * starts background services and sends asynchronous server requests. Their results come back
 * through handleServiceResult, keyed by the REQUEST_ constants, and update tab badges or shared
 * application state. The passcode lock depends on a flag in the application object that onStart,
 * onResume, onStop and the screen-off receiver set and clear in turn. Incoming intents are routed
 * by checkIntent to a tab or to the upload list, and static helpers post or cancel the upload
 * notification and leave the app.
 */
package com.sina.weipan.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sina.VDisk.R;
import com.sina.push.PushManager;
import com.sina.utils.Constants;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weipan.activity.hotfiles.HotFileTabFragment;
import com.sina.weipan.activity.upload.UploadListActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.User;
import com.sina.weipan.fragment.BaseFragment;
import com.sina.weipan.fragment.BaseFragmentTabHost;
import com.sina.weipan.fragment.HomeVDiskFragment;
import com.sina.weipan.fragment.MoreFragment;
import com.sina.weipan.fragment.ShareFriendTabFragment;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.passcodelock.PasscodeLockUnLockActivity;
import com.sina.weipan.pay.VIPManager;
import com.sina.weipan.pay.VIPPayActivity;
import com.sina.weipan.push.PushHelper;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.server.async.DownloadAsyncTask;
import com.sina.weipan.service.ScannService;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.Version;

import java.io.File;
import java.util.List;

/**
 * Serves as the tab change listener for its own tab host and as the callback target for
 * VDiskEngine requests, so each request started here passes this and its result lands in
 * handleServiceResult.
 */
public class MainActivity extends SherlockFragmentActivity implements TabHost.OnTabChangeListener,VDFetchDataEventHandler{

    /**
     * Request codes given to VDiskEngine and echoed back to handleServiceResult, whose switch
     * picks a branch by these values.
     */
    private static final int REQUEST_GET_SINA_NATIVE_AD_CONFIG = 5;
    private BaseFragmentTabHost mTabHost;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Tab tags; each is used as the tab spec id and as the tabId compared in onTabChanged and
     * updateTabText, and HOME is also the fragment tag that clearVipExpiredToast looks up.
     */
    private static final String HOME = "home";
    private static final String LOCAL = "localfav";
    private static final String MORE = "more";
    private static final String HOTDOWNLOAD = "hotdownload";
    /**friend share*/
	private static final String FRIEND_SHARE = "friend_share";
    private static final int REQUEST_DOWNLOAD_QUEUE_LIST = 0;
    /**
     * Used only with startActivityForResult, a separate channel from the engine callbacks, so
     * sharing the value 0 with REQUEST_DOWNLOAD_QUEUE_LIST does not route a result into
     * handleServiceResult.
     */
    private static final int REQUEST_PASSCODE_UNLOCK = 0;
    /**signIn task*/
    private static final int REQUEST_DO_CHECK_IN = 2;
    private static final int REQUEST_GET_ACCOUNT_INFO = 6;
    /**
     * Static so other screens can read the selected tab id; it stays null until onTabChanged first
     * runs.
     */
    public static String sCurrentTab = null;//当前Tab页签名称
    /**
     * Reset to false on every tab change and set true only when the change lands on the LOCAL tab.
     */
    public static boolean sChangedToLocal = false;//是否切换到离线收藏tab
    
    /**the static object of this activity*/
	public static Activity mainActivity = null;   
    
    private static final int REQUEST_SHARE_FRIEND_LIST_SENDER = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set first so the first onResume after this onCreate skips the account-info request;
    	// onResume clears it again. The field initializer runs at construction, before this line,
    	// so the true value survives.
    	ActivityStartFlag = true;//for reduce the http request
        // Dropping the saved fragment state before super.onCreate stops the support library from
        // restoring old tab fragments, so the tab host builds them afresh below.
        if(savedInstanceState != null){
            Logger.d(TAG, "savedInstanceState is not null");
            savedInstanceState.remove("android:support:fragments");
        }
        
        super.onCreate(savedInstanceState);
        mainActivity = this;
        
        /**add for theme support*/
        Utils.setTheme(this);
        
        // The receivers are called on the main thread, so their use of the badge views assigned
        // later in this method can only happen after onCreate returns.
        registerBroadcastReceiver();
        Logger.d(TAG,"onCreate!");
        Umeng.setConfig();
        
        ActionBar actionBar = getSupportActionBar();
        // A transparent color drawable hides the action bar logo.
        actionBar.setLogo(new ColorDrawable(0));
        
        // 设置Tab页面布局
        setContentView(R.layout.tabhost);
        
        // setup has to run before any addTab; R.id.realtabcontent is the container the tab
        // fragments are placed into.
        mTabHost = (BaseFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        
        // 初始化Tab标签View
        initViews();
        // Needs initViews to have run, since it colors the TextViews created there; HOME is
        // highlighted because it is the first tab added.
        updateTabText(HOME);
        mTabHost.addTab(mTabHost.newTabSpec(HOME).
        		setIndicator(homeView), HomeVDiskFragment.class, null);
        // Tells the download tab to open its sub-tab 0 by default; checkIntent may switch this to
        // 1 when a notification asks for in-progress downloads.
        DownloadTabFragment.setTab(0);
        mTabHost.addTab(mTabHost.newTabSpec(LOCAL).
        		setIndicator(downloadView),DownloadTabFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(FRIEND_SHARE).
        		setIndicator(shareView),ShareFriendTabFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(HOTDOWNLOAD).
        		setIndicator(hotView),HotFileTabFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(MORE).
        		setIndicator(moreView),MoreFragment.class, null);
        mTabHost.getTabWidget().setVisibility(View.VISIBLE);
        mTabHost.setOnTabChangedListener(this);
        Intent intent = getIntent();
        // Routes the launching intent the same way onNewIntent routes later ones.
        checkIntent(intent);
        
        /**start backup service*/
        if (Prefs.getBackupPrefs(this)) {
        	// Backup and push services are started by action name, restricted to this package;
        	// backup starts only when its preference is enabled.
        	startService(new Intent("com.sina.backupservice.action.BACKUP_SERVICE_ACTION").setPackage(getPackageName()));
        }
        startPushServiceIfNeed();
        startService(new Intent(this,ScannService.class));//启动文件夹扫描服务
        //Download Status
        DownloadManager.getInstance().addDownloadStatusListener(mDownloadStatusListener);
        // The download listener registered just above keeps the download badge in step with later
        // events, and onDestroy removes it. The starting values for the download badge and the
        // friend-share badge come from these two requests and arrive in handleServiceResult.
        VDiskEngine.getInstance(this).getDownloadList(this,REQUEST_DOWNLOAD_QUEUE_LIST,true,
        		true, true, true, null);
        /*
         * invoke fetch data from server
         * */
	    VDiskEngine.getInstance(this).friendShareListSender(this,
    			REQUEST_SHARE_FRIEND_LIST_SENDER, 1, 20, false, true,null);
		
		// Must run after all tabs are added, since it walks the tab widget's children to attach
		// click handlers.
		setTabListeners();
		//注册光照传感器事件
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The sensor is only looked up here; onResume registers the listener and onPause
		// unregisters it.
		mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		
		IWeiboShareAPI  mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
    }
    
    /**
     * Inflates one indicator view per tab and keeps the title TextViews and badge views in fields.
     * Home and hot use R.layout.tab, which has no badge read here; download, share and more use
     * R.layout.tab_more and read its badge TextView.
     */
    private void initViews(){
        homeView = View.inflate(this, R.layout.tab, null);
        ((ImageView)homeView.findViewById(R.id.tab_imageview_icon)).setImageResource(Utils.getResIdFromAttribute(this, R.attr.tabHomeIcon));
        tvHome = (TextView)homeView.findViewById(R.id.tab_textview_title);
        tvHome.setText(getString(R.string.home_label));
        tvHome.setTextColor(getResources().getColor(R.color.white));
        
        downloadView = View.inflate(this, R.layout.tab_more, null);
        ((ImageView)downloadView.findViewById(R.id.tab_imageview_icon)).setImageResource(Utils.getResIdFromAttribute(this, R.attr.tabDownloadIcon));
        tvDownload = (TextView)downloadView.findViewById(R.id.tab_textview_title);
        tvDownload.setText(getString(R.string.offline_label));
        mDownloadTabToast=(TextView)downloadView.findViewById(R.id.tab_imageview_toast);

        shareView = View.inflate(this, R.layout.tab_more, null);
        ((ImageView)shareView.findViewById(R.id.tab_imageview_icon)).setImageResource(Utils.getResIdFromAttribute(this, R.attr.tabShareIcon));
        mShareFriendTabToast=(TextView)shareView.findViewById(R.id.tab_imageview_toast);
        tvFriend= (TextView)shareView.findViewById(R.id.tab_textview_title);
        tvFriend.setText(getString(R.string.share_tab_label));
        
        hotView = View.inflate(this, R.layout.tab, null);
        ((ImageView)hotView.findViewById(R.id.tab_imageview_icon)).setImageResource(Utils.getResIdFromAttribute(this, R.attr.tabHotIcon));
        tvHot = (TextView)hotView.findViewById(R.id.tab_textview_title);
        tvHot.setText(getString(R.string.hotdownload_label));
        
        moreView = View.inflate(this, R.layout.tab_more, null);
        ((ImageView)moreView.findViewById(R.id.tab_imageview_icon)).setImageResource(Utils.getResIdFromAttribute(this, R.attr.tabMoreIcon));
        tvMore = (TextView)moreView.findViewById(R.id.tab_textview_title);
        tvMore.setText(getString(R.string.more_label));
        mMoreTabToast=(TextView)moreView.findViewById(R.id.tab_imageview_toast);
        
        // The More badge shows when either tip is pending: backup tip false with VIP tip state
        // true gives GONE, and any other pair shows it.
        if (Prefs.isShowBackupNewTip(this) || !Prefs.getVIPNewTipState(this)) {
            mMoreTabToast.setVisibility(View.VISIBLE);
		} else {
			mMoreTabToast.setVisibility(View.GONE);
		}
    }
    
	private void SignInEveryday() {
	}
    // for tabhost listener
    String[] tabs={"global_tab_vdisk","global_tab_downloaded","global_tab_friends_share","global_tab_hot_share","global_tab_more"};
    // 初始化Tab标签View里面的View
    private View homeView;
    private View downloadView;
    private View shareView;
    private View hotView;
    private View moreView;
    /**
     * Last count shown on the download badge; the download listener adjusts it by one or by a
     * batch size instead of recounting.
     */
    private int mDownloadTabCount = 0;
    private TextView tvHome;
    private TextView tvDownload;
    private TextView tvHot;
    private TextView tvFriend;
    private TextView tvMore;
    
    /**离线收藏提示*/
    private TextView mDownloadTabToast;
    /**
     * The More badge is set by initViews and by mReceiver's task check, and onTabChanged hides it
     * when MORE is selected.
     */
    private TextView mMoreTabToast;
    private TextView mShareFriendTabToast;
    // 默认退出时的时间，为了有两次提醒
    long pressTime = 0;
    
    /**清空提示使用*/
    private DialogUtils.DialogWrapper VIPExpiredDialog;
    
    /**
     * The manager and sensor are looked up once in onCreate and reused by onResume and onPause.
     */
    SensorManager mSensorManager;
    Sensor mLightSensor;
    
    /**
     * for check if come back from app,before the activity will be 
     * distroied,if re-enter ,there will be only less item request for optimize
     * */
    public boolean ActivityStartFlag = false;
    
	/**
	 * Handles the broadcasts registered in registerBroadcastReceiver: a task check that decides
	 * the More badge, an unread-count update for the friend-share badge, and screen-off, which
	 * raises the passcode screen. Each action is tested in its own if, so at most one branch
	 * matches a given intent.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.i(TAG, "onReceive action: " + action);
			if (action
					.equals("com.sina.remoteservice.action.CHECK_VDISK_TASK_ACTION")) {
				Bundle extras = intent.getExtras();
				Logger.i(TAG, "onReceive extras: " + extras);
				if (extras != null) {
					VDiskAPI.Ad mVDiskTaskInfo = null;
					mVDiskTaskInfo = (VDiskAPI.Ad) extras.getSerializable("VDiskTaskInfo");
					// An unfinished task is stored on the application object and shows the badge;
					// a finished one falls back to the same two tip preferences that initViews
					// uses.
					if (!mVDiskTaskInfo.is_task_complete) {
						VDiskApplication.getInstance().mVDiskTaskInfo = mVDiskTaskInfo;
						mMoreTabToast.setVisibility(View.VISIBLE);
					} else if ((!Prefs.isShowBackupNewTip(context))
							&& Prefs.getVIPNewTipState(context)) {
						mMoreTabToast.setVisibility(View.GONE);
					} else {
						mMoreTabToast.setVisibility(View.VISIBLE);
					}
				} else {
					// Without extras only the tip preferences decide the badge.
					if ((!Prefs.isShowBackupNewTip(context))
							&& Prefs.getVIPNewTipState(context)) {
						mMoreTabToast.setVisibility(View.GONE);
					} else {
						mMoreTabToast.setVisibility(View.VISIBLE);
					}
				}
			}
			if(action.equals("com.sina.weipan.action.SHARE_FRIEND_UNREADED_TOTAL_UPDATE")){
				// The intent carries no count; it is read from the application object, which
				// handleServiceResult writes when the share list arrives.
				String shareFriendUnReadedTotal = VDiskApplication.getInstance().mShareFriendUnReadedTotal;
				Logger.d(TAG,"shareFriendUnReadedTotal:"+shareFriendUnReadedTotal);
				setShareFriendTabIndicator(shareFriendUnReadedTotal);
			}
			/**add for passcode lock*/
			if(Intent.ACTION_SCREEN_OFF.equals(action)){
				// Only the top activity of the most recent task is checked, and the lock screen
				// starts only when it belongs to the com.sina.VDisk package and a passcode is
				// stored.
				ActivityManager  am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
				ComponentName cn = am.getRunningTasks(1).get(0).topActivity; 
				Logger.d(TAG,"ACTION_SCREEN_OFF main pkg:"+ cn.getPackageName());
				Logger.d(TAG,"ACTION_SCREEN_OFF main cls:"+ cn.getClassName());
				if("com.sina.VDisk".equals(cn.getPackageName())) {
					Logger.d(TAG,"mPasscodeLockUnlocked:"+VDiskApplication.getInstance().mPasscodeLockUnlocked);
					if (!TextUtils.isEmpty(Prefs.getPasscodeLockPrefs(MainActivity.this))) {
						Intent intentPL = new Intent(MainActivity.this, PasscodeLockUnLockActivity.class);
						startActivityForResult(intentPL, REQUEST_PASSCODE_UNLOCK);
						// Setting the flag right after launching the lock screen keeps onStart
						// from launching a second one when this activity comes back.
						VDiskApplication.getInstance().mPasscodeLockUnlocked = true;
					}
				}
			}
		}
	};
	
	/**
	 * when sdcard is removed, mark the current download's local file as missing
	 */
	BroadcastReceiver mMediaRemoveReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "onReceive intent action: " + intent.getAction()
					+ ", task: " + DownloadAsyncTask.sCurDownloadAsyncTask);
			try {
				// Only the download currently running is checked; with none running, the broadcast
				// has no effect.
				if (DownloadAsyncTask.sCurDownloadAsyncTask != null
						&& DownloadAsyncTask.sCurDownloadAsyncTask
								.getDownloadEntry() != null) {
					DownloadEntry mDownloadEntry = 
							DownloadAsyncTask.sCurDownloadAsyncTask
							.getDownloadEntry();
					Logger.d(
							TAG,
							"onReceive intent action: " + intent.getAction()
							+ ", mDownloadEntry: " + mDownloadEntry
							+ ", mDownloadEntry.targetFileStream: "
							+ mDownloadEntry.targetFileStream);
					Logger.d(TAG, "onReceive data: " + intent.getData().getPath());
					if (mDownloadEntry != null
							&& mDownloadEntry.targetFileStream != null) {
						Logger.d(TAG, "onReceive mDownloadEntry.localPath: "
								+ mDownloadEntry.localPath);
						// Both paths are made canonical before the prefix test, so a download at
						// /mnt/sdcard/dir/a.zip is marked missing when /mnt/sdcard is removed.
						File removeDir = new File(intent.getData().getPath());
						String targetFilePath = removeDir.getCanonicalPath();
						File downloadEntryFile = new File(
								mDownloadEntry.localPath);
						String entryPath = downloadEntryFile
								.getCanonicalPath();
						Logger.d(TAG, "onReceive 1: " + targetFilePath + ", 2: "
								+ entryPath);
						if (entryPath.startsWith(targetFilePath)) {
							mDownloadEntry.isLocalFileExsit = false;
							Logger.d(TAG, "onReceive isLocalFileExsit false");
						}
					}
				}
			} catch (Exception e) {
				// Any exception, such as an intent without data or an I/O error from
				// getCanonicalPath, is printed and swallowed so the broadcast is not aborted.
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Listeners of this type are called from handleServiceResult when the member status changes.
	 */
	VIPManager.MemberStatusListener mMemberStatusListener = new VIPManager.MemberStatusListener() {
		
		@Override
		public void onChange(String member_status) {
			// Status "1" writes show_spalsh_ad=false to the settings preferences; any other status
			// leaves the preference as it is.
			if(member_status.equals("1")){
				SharedPreferences sp = getSharedPreferences(Constants.PREFS_SETTING, 0);
				sp.edit().putBoolean("show_spalsh_ad", false).commit();
			}
		}
	};
	
	/**
	 * 广播注册
	 */
	private void registerBroadcastReceiver() {
		// The custom actions and screen-off share one filter that has no data scheme.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sina.remoteservice.action.CHECK_VDISK_TASK_ACTION");
		filter.addAction("com.sina.weipan.action.SHARE_FRIEND_UNREADED_TOTAL_UPDATE");
		/**passcode lock screen off receiver*/
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);
		
		// Only the media registration is guarded, and onDestroy guards only the matching
		// unregister the same way.
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
			intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			// Media broadcasts carry a file: URI for the mount point, so without this scheme the
			// filter would not match them.
			intentFilter.addDataScheme("file");
			registerReceiver(mMediaRemoveReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @see android.app.Activity#onStart()
	 */
    @Override
    protected void onStart(){
    	// onStop clears the unlocked flag when the app leaves the foreground, so coming back from
    	// the background with a stored passcode launches the lock screen here once.
    	super.onStart();
		Logger.d(TAG,"onStart startActivityForResult Passcode: "+VDiskApplication.getInstance().mPasscodeLockUnlocked);
		if (!TextUtils.isEmpty(Prefs.getPasscodeLockPrefs(MainActivity.this)) && 
				!VDiskApplication.getInstance().mPasscodeLockUnlocked) {
			Logger.d(TAG,"onStart startActivityForResult PasscodeLockUnLockActivity");
			startActivityForResult(new Intent(MainActivity.this, PasscodeLockUnLockActivity.class), REQUEST_PASSCODE_UNLOCK);
			// Marked unlocked immediately so onResume and later starts do not launch the lock
			// screen again.
			VDiskApplication.getInstance().mPasscodeLockUnlocked = true;
		}
    }
    
    @Override
    protected void onResume() {
        // Runs on every return to the screen: login check, account and ad config requests,
        // push-launch handling, fragment show callback and light sensor registration.
        super.onResume();
        Logger.d(TAG,"onResume");
        
        /*
         * not logged in, go to the login page
         * */
        if (!User.isUserLogined(this)) {
        	// Without a login the user is sent to LoginActivity and this activity finishes.
        	Intent i = new Intent(this, LoginActivity.class);
        	startActivity(i);
        	finish();
        }
        
        //skip the account info request on the first resume after onCreate
        if(!ActivityStartFlag){
        	// Runs on every resume except the first one after onCreate, which already has fresh
        	// data.
        	VDiskEngine.getInstance(this).getVDiskAccountInfo(this,REQUEST_GET_ACCOUNT_INFO,null);
        }else{
        	//reset the startFlag
            ActivityStartFlag = false;
        }
        // 用于广告和其它相关配置
        VDiskEngine.getInstance(this).getSinaNativeAdConfig(this, REQUEST_GET_SINA_NATIVE_AD_CONFIG,null);
        
        /**add for passcode lock*/
        Logger.d(TAG,"mPasscodeLockUnLocked:" + VDiskApplication.getInstance().mPasscodeLockUnlocked);
        Logger.d(TAG,"onResume getIntent().getExtras(): " + getIntent().getExtras()
        		+ ", getIntent().getBooleanExtra(push, false): " 
        		+ getIntent().getBooleanExtra("push", false));
        // A launch from a push notification carries push=true; the extra is cleared so it acts
        // once, the hot-file screen is told by broadcast, and tab index 3, the fourth tab added
        // (hot downloads), is selected.
        if(getIntent().getExtras() != null && getIntent().getBooleanExtra("push", false)){
        	getIntent().putExtra("push",false);
        	Intent it = new Intent(Constants.PUSH_HOT_FILE_BACK);
        	sendBroadcast(it);
        	mTabHost.setCurrentTab(3);
        }
        //处理切换tab没被第一次调
        if(mTabHost.getCurrentFragment() != null){
        	// Paired with onFragmentHide in onPause, so the visible fragment learns when the whole
        	// screen shows or hides, not only on tab switches.
        	mTabHost.getCurrentFragment().onFragmentShow();
        }else{
        	Logger.d(TAG,"mTabHost.getCurrentFragment() is null");
        }
        Umeng.onResume(this);
        
        // Any resume counts as unlocked, so the flag is false only between an onStop that finds
        // the app in the background and the next start.
        VDiskApplication.getInstance().mPasscodeLockUnlocked = true;
        Logger.i(TAG, "mTabHost.getCurrentTab() - " + mTabHost.getCurrentTab());
        // The registration result is only logged; the listener's callbacks do nothing.
        boolean lightSensorRegisterResult = mSensorManager.registerListener(
        		mSensorEventListener, mLightSensor, SensorManager.SENSOR_DELAY_UI);
        Logger.d(TAG, "light Sensor: " + lightSensorRegisterResult);
        
    }   
    
	/**
	 * True when the stored last sign-in date is less than today's value from Utils.getNowDate;
	 * equal values give false, so a sign-in already saved today yields false.
	 */
	private boolean compareDate() {
		int lastCheckInDate = Prefs.getLastSignInDatePrefs(this);
		return lastCheckInDate < Utils.getNowDate();
	}

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG,"onPause");
        
        //处理切换tab没被第一次调
        if(mTabHost.getCurrentFragment() != null){
        	// Mirrors onResume's onFragmentShow for the fragment on the current tab.
        	mTabHost.getCurrentFragment().onFragmentHide();
        }
        Umeng.onPause(this);
        
        //反注册照传感器事件
        mSensorManager.unregisterListener(mSensorEventListener);
    }
    
    @Override
    protected void onStop() {
    	Logger.d(TAG,"onStop");
        Logger.d(TAG, "isAppOnForeground:"+isAppOnForeground());
    	// Cleared only when no process of this package is in the foreground, so opening another
    	// screen of the app keeps it unlocked, while leaving the app arms the lock for the next
    	// onStart.
    	if(!isAppOnForeground()){
        	VDiskApplication.getInstance().mPasscodeLockUnlocked = false;    		
    	}
    	super.onStop();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, String.valueOf((requestCode == HomeVDiskFragment.BATCH_MOVE_REQUEST_CODE)));
        
        Logger.d(TAG,
        		"onActivityResult_requestCode:" + requestCode + 
        		"_resultCode:" + resultCode);
        // Only successful results are forwarded, and only to the fragment on the current tab,
        // which has to match the request code itself; super still receives every result.
        if (resultCode == Activity.RESULT_OK) {
            Logger.d(TAG,
            		"onActivityResult_requestCode:" + requestCode + 
            		"_resultCode:" + resultCode);
            if (mTabHost != null && 
            		mTabHost.getCurrentFragment() != null) {
                Logger.d(TAG,
                		"MainActivity:onActivityResultToFragment:" + 
                		mTabHost.getCurrentFragment().getClass().getName());
                mTabHost.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
        // super runs for every result, including canceled ones that are not forwarded above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy(){
        // Undoes onCreate's registrations: both receivers and the download status listener, so
        // DownloadManager stops calling back into this activity's badge views.
        Logger.d(TAG,"onDestory()");
        
        // 取消广播接收
        unregisterReceiver(mReceiver);
        
        // Guarded like the registration in registerBroadcastReceiver, so a failure here does not
        // stop the listener removal and super.onDestroy.
        try {
            unregisterReceiver(mMediaRemoveReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        //GC
        mTabHost = null;
        //Download Status 
        DownloadManager.getInstance().removeDownloadStatusListener(mDownloadStatusListener);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.e(TAG, TAG + ":onNewIntent");
        // 需要先把intent设置了，后面的解析才能生效
        setIntent(intent);
        // setIntent comes first so that later getIntent calls, such as the push check in onResume,
        // see the new intent.
        checkIntent(intent);
    }
    
    /**
     * start the push service when push is enabled in settings
     */
    private void startPushServiceIfNeed() {
        // Does nothing unless push is enabled in settings; the log lines only record the setup
        // values.
        if (PushHelper.getPushSetting(this)) {
            Logger.d("VDiskPush", "push sdk init....");
            Logger.d("VDiskPush", "push sdk init....app_id:YOUR_PUSH_APP_ID");
            Logger.d("VDiskPush", "push sdk init....packageName:" + getPackageName());
            Logger.d("VDiskPush", "push sdk init....client_ua:" + PushHelper.getClientUA(this));
            Logger.d("VDiskPush", "push sdk init....service_action:sina.push.action.service.YOUR_PUSH_APP_ID");
            Logger.d("VDiskPush", "push sdk init....recv_action::sina.push.action.msgreceive.YOUR_PUSH_APP_ID");
            Logger.d("VDiskPush", "push sdk init....version_code:" + Version.getVerCode(this));
            // The push service is started by action within this package before the push channel is
            // initialized.
            startService(new Intent("com.sina.pushservice.action.PUSH_SERVICE_ACTION").setPackage(getPackageName()));
            PushManager.getInstance(getApplicationContext()).initPushChannel("YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_ID", "100", "100");
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d(TAG,"onSaveInstanceState()");
    }
    
    public BaseFragment getCurrentFragment(){
    	return mTabHost.getCurrentFragment();
    }
    
    /**
     * Stores the size even when it is zero or negative, so later deltas start from it; for example
     * a count of 3 followed by onFinish shows 2, and any value at or below 0 hides the badge.
     */
    public void setDownloadTabIndicator(int size) {
    	mDownloadTabCount = size;
	      if(size>0){
	    	  mDownloadTabToast.setText(String.valueOf(size));
	    	  mDownloadTabToast.setVisibility(View.VISIBLE);
		  }else{
			  mDownloadTabToast.setVisibility(View.GONE);
		}
  }
    
    /**
     * Shows the count as given, for example "5"; null, empty or "0" hides the badge.
     */
    public void setShareFriendTabIndicator(String unReadedCount) {
    	if(!TextUtils.isEmpty(unReadedCount) && Integer.parseInt(unReadedCount) > 0){
    		mShareFriendTabToast.setText(unReadedCount);
    		mShareFriendTabToast.setVisibility(View.VISIBLE);
    	} else {
    		mShareFriendTabToast.setVisibility(View.GONE);
    	}
    }
  
    /**
     * Receives every VDiskEngine result started with this as the handler; errCode 0 means success,
     * and any other errCode leaves state unchanged in every branch.
     */
    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data,
    		Bundle session) {
        switch (requestCode) {
        case REQUEST_DOWNLOAD_QUEUE_LIST:
            if (errCode == 0) {
                // The download list's size becomes the badge count, replacing whatever the
                // listener had counted.
                List<DownloadEntry> entries = (List<DownloadEntry>) data;
                setDownloadTabIndicator(entries.size());
            }
            break;
		case REQUEST_SHARE_FRIEND_LIST_SENDER:
			if(errCode == 0){
				VDiskAPI.ShareFriend<VDiskAPI.ShareFriendFriendEntry> shareFriend = 
						(VDiskAPI.ShareFriend<VDiskAPI.ShareFriendFriendEntry>) data;
				// The badge is updated even for an empty value, which hides it, but the
				// application copy is only overwritten by a non-empty value, so mReceiver's later
				// reads keep the last real count.
				String mUnReaded = shareFriend.unreaded;
				setShareFriendTabIndicator(mUnReaded);
				if(!TextUtils.isEmpty(mUnReaded)){
					VDiskApplication.getInstance().mShareFriendUnReadedTotal = mUnReaded;
					Logger.d(TAG,"shareFriendUnReadedTotal:"+
							VDiskApplication.getInstance().mShareFriendUnReadedTotal);
				}
			}
			break;
        case REQUEST_DO_CHECK_IN:
        	if(errCode == 0){
        		if(data != null){
				    // The entry is kept on the application object; errCode 0 inside it means
				    // signed in now, 1 records today's date without the toast.
				    VDiskApplication.getInstance().signInEntry = (VDiskAPI.SignInEntry) data;
					if (VDiskApplication.getInstance().signInEntry.errCode == 0) {
						String signInSuccessMassge = String
								.format(getString(R.string.sign_in_auto_succ_label),
										VDiskApplication.getInstance().signInEntry.space,
										VDiskApplication.getInstance().signInEntry.star);
						Utils.showNutToastString(MainActivity.this, signInSuccessMassge,
								Toast.LENGTH_LONG);
						Prefs.setLastSignInDatePrefs(MainActivity.this,
								Utils.getNowDate());
						
						Prefs.setSignInWeiboPrefs(MainActivity.this, true);
						//change the view of MoreView
						if(mTabHost != null && mTabHost.getCurrentTab() == 4){
							Logger.d(TAG, "moreFragment.enableSendWeibo()");
							try {
								//getCurrentFragment() 此方法在fragment detach时有问题
								MoreFragment moreFragment = (MoreFragment) getCurrentFragment();
								moreFragment.enableSendWeibo();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					
					} else if (VDiskApplication.getInstance().signInEntry.errCode == 1) {
						// Saving today's date here makes compareDate return false for the rest of
						// the day.
						Prefs.setLastSignInDatePrefs(MainActivity.this,
								Utils.getNowDate());
					}
        		}
        	}
        	break;
        case REQUEST_GET_SINA_NATIVE_AD_CONFIG:
        	if (errCode == 0){
        		// Stored in a static on the application for other screens to read.
        		VDiskAPI.SinaNativeAdConfigEntry sinaNativeAdConfigEntry = (VDiskAPI.SinaNativeAdConfigEntry) data;
        		VDiskApplication.sSinaNativeAdConfigEntry = sinaNativeAdConfigEntry;
        	}
        	break;
        case REQUEST_GET_ACCOUNT_INFO:
            if(errCode==0){
                VDiskAPI.Account account=(VDiskAPI.Account)data;
                // Status "1" while the stored VIP state is false switches it to true, resets the
                // renew-prompt flag and notifies listeners once; later "1" results do nothing
                // because the state is already true.
                if("1".equals(account.member_status) && !Prefs.getUnreliableVIPState(this)){
                	Prefs.setVIPRenewToastState(this, false);
                	Prefs.setUnreliableVIPState(this, true);
            		for(VIPManager.MemberStatusListener l : VIPManager.getInstance().getMemberStatusListeners()) {
            			l.onChange(account.member_status);
            		}
                }else if("9".equals(account.member_status) && !Prefs.getVIPRenewToastState(this)){
                	// Status "9" shows the expiry prompt only once, since this flag stays true
                	// until a "1" or "0" transition resets it; the dialog's positive button opens
                	// VIPPayActivity.
                	Prefs.setVIPRenewToastState(this, true);
            		for(VIPManager.MemberStatusListener l : VIPManager.getInstance().getMemberStatusListeners()) {
            			l.onChange(account.member_status);
            		}
                	//prompt the VIP is expired
                	VIPExpiredDialog = DialogUtils.showNormalDialog(this, 
                			R.string.vip_expired_dialog_message, null,
                			getString(R.string.vip_renew_ok_label), 
                			getString(R.string.vip_renew_cancel_label),
                			new DialogUtils.OnPositiveClickListenerInterface() {
								
								@Override
								public void onClick() {
									startActivity(new Intent(MainActivity.this, VIPPayActivity.class));
								}
							});
                }else if("0".equals(account.member_status) && Prefs.getUnreliableVIPState(this)) {
                	// Status "0" after a VIP state of true clears both flags and notifies; any
                	// other status or flag combination changes nothing.
                	Prefs.setVIPRenewToastState(this, false);
                	Prefs.setUnreliableVIPState(this, false);
            		for(VIPManager.MemberStatusListener l : VIPManager.getInstance().getMemberStatusListeners()) {
            			l.onChange(account.member_status);
            		}
                }
            }
            break;
        default:
        	break;
        }
    }
    
	/**
	 * Called by the tab host whenever the selected tab changes. It resets the fragment back stack,
	 * records the tab in the statics, updates badges, highlight and the push flag, and reports an
	 * event name taken from the tabs array, whose order matches the order the tabs were added.
	 */
	@Override
	public void onTabChanged(String tabId) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		int count = fragmentManager.getBackStackEntryCount();
		// Popping with a null name and POP_BACK_STACK_INCLUSIVE clears the whole back stack, so a
		// new tab never shows fragments pushed on another.
		if (count > 0) {
			fragmentManager.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		sCurrentTab = tabId;
		sChangedToLocal = false;
		Logger.e(TAG, TAG + "===>onTabChanged" + tabId);
		if (tabId.equals(MORE)) {
			mMoreTabToast.setVisibility(View.GONE);
		}
		// The download tab is told by broadcast which sub-tab to open; subTabUploading is added
		// only when the database holds download entries, for example 2 entries adds it and 0
		// leaves it out.
		if (tabId.equals(LOCAL)) {
			Intent uploadingIntent = new Intent(
					Constants.DOWNLOAD_MAIN_TAB_CHANGE);
			int entryCount = VDiskDB.getInstance(this).getDownloadEntryCount();
			if (entryCount > 0) {
				uploadingIntent.putExtra("subTabUploading", true);
			}
			sendBroadcast(uploadingIntent);
			sChangedToLocal = true;
		}
		Logger.d(TAG, "MainActivity sChangedToLocal: " + sChangedToLocal);
		Logger.d(TAG, "getIntent().getExtras(): " + getIntent().getExtras()
				+ ", getIntent().getBooleanExtra(push, false): "
				+ getIntent().getBooleanExtra("push", false));
		// Clears a pending push flag so a later onResume does not jump to the hot tab again.
		if (getIntent().getExtras() != null
				&& getIntent().getBooleanExtra("push", false)) {
			getIntent().putExtra("push", false);
			Logger.d(
					TAG,
					"2 getIntent().getExtras(): "
							+ getIntent().getExtras()
							+ ", getIntent().getBooleanExtra(push, false): "
							+ getIntent().getBooleanExtra("push", false));
		}
		// Updated here because the tab host only switches content; indicator colors are managed by
		// this activity.
		updateTabText(tabId);
		/**
		 * for click the tab count for test
		 * */
		UserReport.onEvent(this, tabs[mTabHost.getCurrentTab()]);
	}
    
    /**
     * 设置tab监听，应为tabhost没有这个实现
     */
    private void setTabListeners(){
    	// One handler per tab widget child, which matches the five tabs added in onCreate.
    	TabWidget tabWidget = mTabHost.getTabWidget();
    	int count = tabWidget.getChildCount();
        for (int i = 0; i < count; i++) {
        	setTabListenerByIndex(i);
        }
    }
    
    /**
     * childIndex is captured by the click handler and compared with the current tab when the tab
     * is tapped.
     */
    private void setTabListenerByIndex(final int childIndex){
    	TabWidget tabWidget = mTabHost.getTabWidget();
    	tabWidget.getChildAt(childIndex).setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			Logger.d(TAG, "click:" + mTabHost.getCurrentTab() + "==>" + childIndex);
    			// Tapping the tab already selected calls setSelectionListener on its fragment; any
    			// other tab is selected normally, which triggers onTabChanged.
    			if (mTabHost.getCurrentTab() == childIndex) {
    				if (getCurrentFragment() != null) {
    					getCurrentFragment().setSelectionListener();
    				}
    			} else {
    				mTabHost.setCurrentTab(childIndex);
    			}
    		}
    	});
    }
    
    @Override
	public void onBackPressed() {
    	try {
    		// The current fragment handles back first; only if it returns false does the two-press
    		// exit apply. Exceptions, including a missing fragment, are printed and the press is
    		// ignored.
    		boolean overrided = mTabHost.getCurrentFragment().onBackPressed();
    		if (!overrided) {
    			Logger.d(TAG, "onBackPressed pressTime " 
    					+ pressTime + ", elapsedRealtime: "
    					+ SystemClock.elapsedRealtime());
    			// pressTime is the elapsed-realtime of the last warning, 0 when none is pending.
    			// Example: a warning at 100000 ms, then a press at 103000 ms gives a gap of 3000,
    			// within 5000, so the app exits; a press at 106000 ms instead shows the warning
    			// again.
    			if (SystemClock.elapsedRealtime() - pressTime > 1000 * 5) {
    				Toast.makeText(this, "再次点击退出微盘", Toast.LENGTH_SHORT).show();
    				pressTime = SystemClock.elapsedRealtime();
    			} else {
    				// Reset before exiting so the next visit starts with the warning again; exit
    				// with false only sends the user to the home screen.
    				pressTime = 0;
    				MainActivity.exit(MainActivity.this, false);
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		// A menu key release goes to the current fragment and is consumed by returning true; other
		// keys follow the default handling.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			getCurrentFragment().onKeyUp();
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}


	/**
	 * Posts or replaces the single upload notification with id UPLOAD_NOTIFY_ID; count 0 shows the
	 * finished message, a positive count shows the pending-count message, and a negative count
	 * posts nothing.
	 */
	public static void showUploadNotify(Context context, int count) {
		Logger.d("DEBUG", "showUploadNotify:" + count);
		String activityString = getTopActivity(context);
		Logger.d(TAG, "top activity-->" + activityString);
		boolean showNotify = true;
		if (activityString != null) {
			// No notification is shown while the upload list itself is on top, matched by a
			// substring of the component string.
			if (activityString.contains("UploadListActivity")) {
				showNotify = false;
			}
		}
		if (showNotify) {
			NotificationManager notification = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notification != null) {
				Notification n = new Notification(R.drawable.notification_upload_icon, 
						"", System.currentTimeMillis());
				Intent intnt = new Intent(context, MainActivity.class);
				intnt.putExtra("uploading", true);
				// Tapping opens this activity with uploading=true, which checkIntent turns into a
				// start of UploadListActivity; FLAG_UPDATE_CURRENT refreshes the extras of an
				// existing pending intent.
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						0, intnt, PendingIntent.FLAG_UPDATE_CURRENT);
				n.flags = Notification.FLAG_AUTO_CANCEL;
				
				n.contentView = null;
				// Both branches use the same id, so each call replaces the previous notification
				// instead of stacking.
				if (count == 0) {
					n.setLatestEventInfo(context,
							context.getString(R.string.upload_notify_friendly_remaind),
							String.format(context.getString(R.string.upload_success_notify_msg), count),
							contentIntent);
					notification.notify(UploadManager.UPLOAD_NOTIFY_ID, n);
				} else if (count > 0) {
					n.setLatestEventInfo(context,
							context.getString(R.string.upload_notify_friendly_remaind),
							String.format(context.getString(R.string.upload_notify_msg), count),
							contentIntent);
					notification.notify(UploadManager.UPLOAD_NOTIFY_ID, n);
				}
			}
		}
	}
	
	/**
	 * Returns the string form of the top component of the most recent task, which includes its
	 * class name, or null when no task is reported.
	 */
	public static String getTopActivity(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
	 
	    // A null or empty task list gives null, and showUploadNotify then shows the notification.
	    if (null != runningTaskInfos && !runningTaskInfos.isEmpty())
	        return (runningTaskInfos.get(0).topActivity.toString());
	    else
	        return null;
	}

	/**
	 * Removes only the upload notification posted by showUploadNotify.
	 */
	public static void cancelNotification(Context context) {
		NotificationManager notification = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notification != null) {
			notification.cancel(UploadManager.UPLOAD_NOTIFY_ID);
		}
	}
	
	/**
	 * With exitFlag true the process ends after clearing notifications; with false the home screen
	 * is brought forward and the process keeps running.
	 */
	public static void exit(Activity act, boolean exitFlag) {
		Logger.d(TAG, "exit from act: " + act.getClass().getName() + ", parent: " + act.getParent());
		//if exitself killprocess
		if (exitFlag) {
			// All notifications of the app are cleared, not only the upload one, before the
			// process is killed.
			NotificationManager nfm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);  
			nfm.cancelAll();  
			Umeng.onKillProcess(act);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			try {
				// Starting the home launcher moves the app to the background without finishing
				// this activity.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				act.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// When no home activity can handle the intent, the application's exit runs and the
				// calling activity finishes.
				e.printStackTrace();
				VDiskApplication.getInstance().exit();
				act.finish();
			}
		}
	}
	
	/**
	 * click the entry will route to different tab
	 * */
	private void checkIntent(Intent intent){
		// Share actions go to the upload list; otherwise the boolean extras pick the target,
		// checked in the order downloading, downloaded, uploading, and each match returns after
		// acting.
		String action= intent.getAction();
		Logger.e(TAG, "MainActivity------" + action);
		// A null action, as in notification launches without one, falls to the extras branch.
		if (action!=null && (action.equals(Intent.ACTION_SEND)||  
				action.equals(Constants.SHARE_UPLOAD_ACTION)||
				action.equals(Intent.ACTION_SEND_MULTIPLE))) {
			try {
				Intent uploadingIntent = new Intent();
				uploadingIntent.setClass(this, UploadListActivity.class);
				Bundle bundle = intent.getExtras();
				// All extras of the share, including its streams, are passed unchanged, with
				// fromAppShare marking the source.
				uploadingIntent.putExtras(bundle);
				uploadingIntent.putExtra("fromAppShare", true);
				startActivity(uploadingIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A missing bundle leaves all three flags false, so only the VIP check below can act.
			Bundle bundle = intent.getExtras();
			boolean downloading =false,uploading=false,downloaded=false;
			if(null!=bundle){
				downloading = bundle.getBoolean("downloading",false);//检测到下载内容就notify
				uploading = bundle.getBoolean("uploading",false);
				downloaded = bundle.getBoolean("downloaded",false);
			}
			// In-progress downloads: tab index 1 (offline) with its sub-tab 1.
			if(downloading){
				Logger.e("downloading", "onNewIntent1  ");
				mTabHost.setCurrentTab(1);
				Logger.e("downloaded", "onNewIntent1 currentTab: " + mTabHost.getCurrentFragment());
				DownloadTabFragment.setTab(1);
				// Passes the intent to the superclass handler and returns so the later checks are
				// skipped.
				super.onNewIntent(intent);
				return;
			}
			// Finished downloads: the same tab with sub-tab 0.
			if(downloaded){
				//用用户点击通知，跳到已下载tab
				mTabHost.setCurrentTab(1);
				DownloadTabFragment.setTab(0);
				super.onNewIntent(intent);
				return;
			}
			if(uploading){
				Intent uploadingIntent = new Intent();
				uploadingIntent.setClass(this, UploadListActivity.class);
				startActivity(uploadingIntent);
				super.onNewIntent(intent);
				return;
			}
			// Reached only when no flag matched; a VIP click on the splash ad closes any expiry
			// prompts and opens the payment screen.
			if (SplashAdActivity.sHasClickVip) {
				clearVipExpiredToast();
				Intent vipIntent = new Intent(this, VIPPayActivity.class);
				startActivity(vipIntent);
			}
		}
	}
	
	/**
	 * Clears both expiry prompts: the home fragment's own dialog, found by the HOME tag, and the
	 * dialog kept from handleServiceResult.
	 */
	private void clearVipExpiredToast() {
		HomeVDiskFragment homevDiskFragment = (HomeVDiskFragment) getSupportFragmentManager().findFragmentByTag(HOME);
		if (homevDiskFragment != null) {
			Logger.d(TAG,"getHomeVDiskFragment tab");
			homevDiskFragment.clearVIPDialog();
		} else {
			Logger.d(TAG, "getHomeVDiskFragment tab is null");
		}
		// The wrapper and its dialog are checked separately because the wrapper stays null until a
		// status "9" result arrives.
		if (VIPExpiredDialog != null
				&& VIPExpiredDialog.dialog != null && VIPExpiredDialog.dialog.isShowing()) {
			VIPExpiredDialog.dialog.dismiss();
		}
	}
	
	/**
	 * Resets all five titles to the default color, then highlights the one matching tabId; an
	 * unknown id leaves all five in the default color.
	 */
	private void updateTabText(String tabId) {
		int defaultTextColor = Utils.getResDataFromAttribute(MainActivity.this, R.attr.tab_text_color_d);
		int selectedTextColor = Utils.getResDataFromAttribute(MainActivity.this, R.attr.tab_text_color);
		tvHome.setTextColor(defaultTextColor);
		tvDownload.setTextColor(defaultTextColor);
		tvFriend.setTextColor(defaultTextColor);
		tvHot.setTextColor(defaultTextColor);
		tvMore.setTextColor(defaultTextColor);
		
		if (HOME.equals(tabId)) {
			tvHome.setTextColor(selectedTextColor);
		} else if (LOCAL.equals(tabId)) {
			tvDownload.setTextColor(selectedTextColor);
		} else if (FRIEND_SHARE.equals(tabId)) {
			tvFriend.setTextColor(selectedTextColor);
		} else if (HOTDOWNLOAD.equals(tabId)) {
			tvHot.setTextColor(selectedTextColor);
		} else if (MORE.equals(tabId)) {
			tvMore.setTextColor(selectedTextColor);
		}
	}
	
	/**
	 * True only when a process whose name equals the package name exactly reports
	 * IMPORTANCE_FOREGROUND; processes with a suffix in their name do not match.
	 */
	public boolean isAppOnForeground() {
	    ActivityManager activityManager = (ActivityManager) getApplicationContext()
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = getApplicationContext().getPackageName();
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	            .getRunningAppProcesses();
	    // A null process list is treated as background, which lets onStop arm the lock.
	    if (appProcesses == null)
	        return false;
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // Both the name and the importance have to match on the same process entry.
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**status listener*/
	DownloadManager.DownloadStatusListener mDownloadStatusListener = new DownloadManager.DownloadStatusListener() {
		
		@Override
		public void onStart(DownloadEntry item) {
		}
		
		@Override
		public void onProgress(DownloadEntry item,float speed) {
		}
		
		@Override
		public void onPause(DownloadEntry item) {
			
		}
		
		@Override
		public void onFinish(DownloadEntry item) {
			// A finished download leaves the queue, so the badge drops by one from the stored
			// count.
			setDownloadTabIndicator(mDownloadTabCount - 1);
		}
		
		@Override
		public void onFailed(DownloadEntry item) {
		}
		
		@Override
		public void onCreate(DownloadEntry item,boolean exists) {
			// Only a new entry raises the badge; a duplicate reported with exists=true leaves it
			// unchanged.
			if(!exists){
				setDownloadTabIndicator(mDownloadTabCount+1);
			}
		}
		
		// A canceled download leaves the queue, so the badge drops by one, as in onFinish.
		@Override
		public void onCancel(DownloadEntry item) {
			//reset the download task
			setDownloadTabIndicator(mDownloadTabCount-1);
		}

		@Override
		public void onBatchCreate(List<DownloadEntry> itemList) {
			// A batch raises the badge by the list size, for example 2 shown plus 3 new gives 5.
			setDownloadTabIndicator(mDownloadTabCount+itemList.size());
		}

		@Override
		public void onBatchUpdate(List<DownloadEntry> itemList) {
			
		}
	};
		  
	/**
	 * only for implement method
	 */
	SensorEventListener mSensorEventListener = new SensorEventListener() {
		
		// Both callbacks are empty, so registering the light sensor has no effect beyond the
		// sensor subscription itself.
		@Override
		public void onSensorChanged(SensorEvent event) {
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
