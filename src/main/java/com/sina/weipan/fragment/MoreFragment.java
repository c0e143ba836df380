/*
 * Builds the account tab of the app: an avatar and screen-name header, storage usage text, a
 * sign-in button whose background doubles as a storage usage bar, a promotional task banner, and
 * rows that open settings, backup, help and other screens. Cached values from preferences and the
 * profile cache directory are shown first. VDiskEngine requests, tagged with the REQUEST_* codes,
 * then report back through handleServiceResult, which refreshes views and caches. Worker threads
 * for the banner image, cache clearing and logout hand their results to the UI thread through
 * mHandler. Receivers registered in onActivityCreated and removed in onDestroy re-run storage,
 * sign-in and task requests when the network returns or files change.
 */
package com.sina.weipan.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jakewharton.disklrucache.DiskCacheManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.BackUpSettingActivity;
import com.sina.weipan.activity.EyeCareActivity;
import com.sina.weipan.activity.FeedBackActivity;
import com.sina.weipan.activity.HelpActivity;
import com.sina.weipan.activity.LoginActivity;
import com.sina.weipan.activity.SettingActivity;
import com.sina.weipan.activity.SharePublicListActivity;
import com.sina.weipan.activity.SplashAdActivity;
import com.sina.weipan.activity.VDiskRecommonedReaderAppActivity;
import com.sina.weipan.activity.VDiskSignInDialog;
import com.sina.weipan.activity.VDiskTaskActivity;
import com.sina.weipan.activity.VDiskVersionActivity;
import com.sina.weipan.activity.hotfiles.HotFileCategoryAppListActivity;
import com.sina.weipan.adapter.FileExploerAdapter;
import com.sina.weipan.contact.ContactBackupActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.domain.User;
import com.sina.weipan.domain.UserInfo;
import com.sina.weipan.domain.VersionInfo;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.passcodelock.PasscodeLockManagerActivity;
import com.sina.weipan.passcodelock.PasscodeLockSettingActivity;
import com.sina.weipan.pay.VIPManager;
import com.sina.weipan.pay.VIPPayActivity;
import com.sina.weipan.push.PushAccountTask;
import com.sina.weipan.push.PushHelper;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.server.async.DownloadAsyncTask;
import com.sina.weipan.util.AccessTokenKeeper;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.CacheUtils;
import com.sina.weipan.util.ComponentHelper;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.fileapi.FileUtils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.net.ImageService;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.net.Version;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.net.session.VDiskAccessToken;
import com.ixsalix.net.session.WeiboAccessToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.teleal.cling.android.browser.MainActivity;

/**
 * Acts as its own click listener for every row and as the VDFetchDataEventHandler for every engine
 * request it makes. handleServiceResult tells the replies apart by the request code passed to the
 * engine.
 */
public class MoreFragment extends BaseFragment implements VDFetchDataEventHandler, View.OnClickListener {

    protected static final String TAG = MoreFragment.class.getSimpleName();

    /**
     * Message codes handled by mHandler, sent from worker threads. They are a separate numbering
     * from the request codes below, so sharing values with them does not clash.
     */
    private static final int TASK_BITMAP_LOAD_FINISHED = 1;
    private static final int CLEAR_CACHE_FINISHED = 0;
    private static final int LOGOUT_FINISHED = 2;

    /**
     * Request codes handed to VDiskEngine and returned unchanged as requestCode in
     * handleServiceResult. Each value must stay unique within this set.
     */
    private static final int REQUEST_GET_STORAGE = 0;
    private static final int REQUEST_CHECK_VDISK_TASK = 1;
    private static final int REQUEST_CHECK_IN = 2;
    private static final int REQUEST_DO_CHECK_IN = 3;
    private static final int REQUEST_CHECK_IN_SEND_WEIBO = 4;
    private static final int REQUEST_WEIBO_PROFILE_IMAGE = 5;
    private static final int REQUEST_GET_LATEST_VERSION_INFO = 6;
    private static final int REQUEST_FRIENDSHIP_CREATE = 9;

    /**
     * Set once the storage and sign-info requests have succeeded. Until both are true, the network
     * receiver retries all the header requests when connectivity returns.
     */
    private boolean initStorageComplete = false;
    private boolean initSignComplete = false;
    private TextView tvNewToast;
    private TextView tvVipTip;
    private LinearLayout ivVipHonour;
    private View mContentView;
    private ImageView iv_profileHeader;
    private TextView tv_username;
    private TextView tv_share_page;
    private TextView tv_space;

    private RelativeLayout taskVisibleLayout;
    private RelativeLayout mProfileLayout;
    private RelativeLayout mAutoBackupSettingLayout;
    private RelativeLayout mContactBackupLayout;
    private RelativeLayout mPasscodeSettingLayout;
    private RelativeLayout mWifiTransferLayout;
    private RelativeLayout mCacheLayout;
    private RelativeLayout VIPMemberPayLayout;
    private RelativeLayout mVersionLayout;
    private RelativeLayout mFeedBackLayout;
    private RelativeLayout mEyeCareLayout;
    private RelativeLayout mSettingLayout;
    private RelativeLayout mHelpLayout;
    private RelativeLayout mFriendshipCreateLayout;
    private RelativeLayout btn_sign;
    private RelativeLayout btn_space_usage;

    private TextView mPasscodeStateView;
    private TextView mBackupStateView;
    private ProgressBar mFriendshipProgressBar;
    private TextView mVersionCodeView;
    private Button btn_logout;
    private RelativeLayout taskLayout;
    private ProgressBar progressBar;
    private ProgressBar pbSign;
    private TextView tvSign;

    /**
     * Link of the current unfinished task banner, passed to VDiskTaskActivity when the banner is
     * tapped; it stays null when no banner applies.
     */
    private String mTask_URL;
    /**
     * True after a sign-in succeeded in this fragment. It switches the sign button from doing a
     * sign-in to sharing the result, and doSignInFailed clears it.
     */
    private boolean isSign;
    /**
     * Profile fetched by the REQUEST_WEIBO_PROFILE_IMAGE request; it stays null until that request
     * succeeds. Clicks on the header check it and its weiboUserEntry before opening the public
     * share page.
     */
    private UserInfo userInfo;
    /**
     * Space and star figures from the latest sign-in reply, used to build the shared message. When
     * null, the sign button falls back to the application-wide entry or asks the server again.
     */
    private VDiskAPI.SignInEntry mSignInEntry;
    /**
     * Cleared when the profile request fails with 40401. enableSendWeibo then marks sign-in as
     * done instead of offering to share.
     */
    private boolean isWeiboUser = true;

    /**
     * Runs on the thread that created the fragment, so worker threads use it to touch views, show
     * toasts and start activities.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TASK_BITMAP_LOAD_FINISHED:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // Night theme dims the banner with alpha 150 out of 255; the activity check
                    // guards against a message arriving after the fragment has detached.
                    Drawable drawable = new BitmapDrawable(bitmap);
                    if (MoreFragment.this.getActivity() != null) {
                        if(Prefs.getThemeModePrefs(MoreFragment.this.getActivity()) == Prefs.THEME_MODE_NIGHT){
                            drawable.setAlpha(150);
                        }
                    }
                    // The banner row is revealed only after its image has loaded, so it never
                    // shows empty.
                    taskLayout.setBackgroundDrawable(drawable);
                    taskVisibleLayout.setVisibility(View.VISIBLE);
                    break;
                case CLEAR_CACHE_FINISHED:
                    DialogUtils.dismissProgressDialog();
                    if (MoreFragment.this.getActivity() != null) {
                        Toast.makeText(MoreFragment.this.getActivity(), R.string.more_clear_cache_success, Toast.LENGTH_LONG).show();
                    }
                    break;
                case LOGOUT_FINISHED:
                    DialogUtils.dismissProgressDialog();
                    // Logout ends on the login screen and finishes the host activity so Back
                    // cannot return to the signed-out account.
                    if (getActivity() != null) {
                        Intent logoutIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(logoutIntent);
                        getActivity().finish();
                    }
                    break;
            }
        }
    };

    /**
     * Fires when a task is reported finished. It refreshes storage, since finishing a task may
     * change quota, and asks for task status again with check_finish_all set.
     */
    private  BroadcastReceiver vdisk_task_finish_receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.sina.remoteservice.action.VDISK_TASK_FINISH_ACTION")) {
                Logger.d( TAG,"VDISK_TASK_FINISH_ACTION: " + "com.sina.remoteservice.action.VDISK_TASK_FINISH_ACTION");
                if (MoreFragment.this.getActivity() != null && NetworkUtil.isNetworkAvailable(MoreFragment.this.getActivity())) {
                    updateSpace();
                    Bundle session = new Bundle();
                    // With check_finish_all set, handleServiceResult shows the banner directly
                    // instead of broadcasting CHECK_VDISK_TASK_ACTION, which would start another
                    // banner load through checkVDiskTaskOrActivityReceiver.
                    session.putBoolean("check_finish_all", true);
                    VDiskEngine.getInstance(MoreFragment.this.getActivity()).checkVDiskActivities(MoreFragment.this, REQUEST_CHECK_VDISK_TASK, session);
                }
            }
        }
    };

    /**
     * Retries the header requests when a connection comes up, but only once the fragment has
     * finished its first load (isCreated) and only while something is still missing.
     */
    private BroadcastReceiver networkConnectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {

                // Storage, sign info and profile are all re-requested even if only one of the two
                // flags is false; a failed profile request has no flag of its own and is retried
                // only alongside them.
                if ((isCreated && !initStorageComplete) || (isCreated && !initSignComplete)) {
                    Logger.d(TAG, "received net connection broadcast");
                    MoreFragment.this.updateSpace();
                    VDiskEngine.getInstance(getActivity()).getSignInfo(MoreFragment.this, REQUEST_CHECK_IN, null);
                    VDiskEngine.getInstance(MoreFragment.this.getActivity()).getProfileImage(MoreFragment.this, REQUEST_WEIBO_PROFILE_IMAGE, null);
                }

                // A null task in the application object means no task has been received yet, or
                // the last one was completed, so the check is repeated on every reconnect.
                if (isCreated && VDiskApplication.getInstance().mVDiskTaskInfo == null) {
                    VDiskEngine.getInstance(MoreFragment.this.getActivity()).checkVDiskActivities(MoreFragment.this, REQUEST_CHECK_VDISK_TASK, null);
                }

            }

        }
    };
    /**
     * Registered for recycle-bin deletes, saves to the disk and upload completion, all of which
     * change used space.
     */
    private BroadcastReceiver refreshSpaceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MoreFragment.this.updateSpace();
        }
    };
    /**
     * Receives the broadcast that handleServiceResult sends when a new unfinished task arrives.
     * initVDiskTask reads the task from the application object, not from the extras; the extras
     * are only checked for presence.
     */
    private BroadcastReceiver checkVDiskTaskOrActivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.sina.remoteservice.action.CHECK_VDISK_TASK_ACTION")) {
                final Bundle data = intent.getExtras();
                if (data != null) {
                    initVDiskTask();
                }
            }

        }

    };
    /**
     * Set at the end of afterActivityCreated; the network receiver does nothing until then so it
     * does not duplicate the first requests.
     */
    private boolean isCreated = false;
    /**
     * quota starts at 1 rather than 0 so updateSpaceProgress can run before the first storage
     * reply: 0/1 gives 0, which is raised to the 5% minimum bar.
     */
    private double consumed = 0;
    private double quota = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d( TAG,"onCreate()");

        // The listener must be removed in onDestroy, otherwise VIPManager keeps a reference to
        // this fragment and calls it after its views are gone.
        VIPManager.getInstance().addMemberStatusListener(mMemberStatusListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d( TAG,"onResume()");
        UserReport.onResume(getActivity(), "more_view_duration");
        // Redone on every resume because the task or its completion state can change while another
        // screen is in front.
        initVDiskTask();

        displayPrefState();
        // Version name is refreshed here so mVersionCodeView, bound in initViews, always shows the
        // installed version.
        mVersionCodeView.setText(String.format(getString(R.string.version_no), Version.getVerName(getActivity())));
        if (tvNewToast != null){
            tvNewToast.setVisibility(Prefs.isShowBackupNewTip(getActivity()) ? View.VISIBLE : View.GONE);
        }

        // Sign info is fetched at most once per stored date value. REQUEST_CHECK_IN success saves
        // today's value, so later resumes on the same date skip the request.
        if(compareCheckDate()) {
            Logger.d(TAG, "request check in info ");
            VDiskEngine.getInstance(getActivity()).getSignInfo(this, REQUEST_CHECK_IN, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d( TAG,"onPause()");
        UserReport.onPause(getActivity(), "more_view_duration");
    }
    
    @Override  
    public void onViewCreated(View view, Bundle savedInstanceState) {  
        Logger.d( TAG,"onViewCreated()");
        // Views are bound here, before the parent call and before onActivityCreated and onResume,
        // which both use the bound fields.
        initViews();
        super.onViewCreated(view, savedInstanceState);  
    }  
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d( TAG,"onCreateView()");
        // Inflated without a parent, so layout params on the root of more_fragment are not applied
        // against the container.
        mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.more_fragment, null);
        return mContentView;
    }

    private void invalidToken() {
        if(User.isWeiboAccount(getActivity())){
            VDiskAuthSession session = VDiskEngine.getInstance(getActivity()).getApi(getActivity()).getSession();

            WeiboAccessToken weiboAccessToken = session.getWeiboAccessToken();
            weiboAccessToken.setAccessToken("it");
            weiboAccessToken.setRefreshToken("it_refresh_token");
            AccessTokenKeeper.keepWeiboAccessToken(getActivity(), weiboAccessToken);
            Logger.d(TAG, weiboAccessToken.getAccessToken());
            Logger.d(TAG, weiboAccessToken.getRefreshToken());
        } else {
            VDiskAuthSession session = VDiskEngine.getInstance(getActivity()).getApi(getActivity()).getSession();

            VDiskAccessToken vdiskAccessToken = session.getAccessToken();
            vdiskAccessToken.setAccessToken("it");
            vdiskAccessToken.setRefreshToken("it_refresh_token");
            AccessTokenKeeper.keepVDiskAccessToken(getActivity(), vdiskAccessToken);
            Logger.d(TAG, vdiskAccessToken.getAccessToken());
            Logger.d(TAG, vdiskAccessToken.getRefreshToken());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d( TAG,"onActivityCreated()");
        // Sets the shared action bar title for this tab and hides the home icon; onHiddenChanged
        // restores the title when the tab is shown again.
        ActionBar mActionBar = getSherlockActivity().getSupportActionBar();
        mActionBar.setTitle(getActivity().getString(R.string.more_tab_title));
        mActionBar.setDisplayShowHomeEnabled(false);
        // Receivers are tied to the activity context, so each one registered here must be
        // unregistered in onDestroy.
        registerBroadcastReceiver();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        Logger.d(TAG, "state:" + isHidden);
        ActionBar mActionBar = getSherlockActivity().getSupportActionBar();
        // When this tab becomes visible again, the action bar may still carry tabs or a navigation
        // mode set by another fragment, so both are reset.
        if (!isHidden) {
            mActionBar.setTitle(getActivity().getString(R.string.more_tab_title));
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            mActionBar.removeAllTabs();
        }
        super.onHiddenChanged(isHidden);
    }

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        // Page-level analytics: the end call must pair with the start call in onFragmentShow so
        // the page duration is recorded.
        Umeng.onPageEnd(this.getClass());
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        Umeng.onPageStart(this.getClass());

    }

    private void registerBroadcastReceiver() {

        // Four receivers with separate filters. Each receiver object must be registered only once,
        // because onDestroy unregisters each exactly once.
        final IntentFilter statusfilter = new IntentFilter(Constants.NETWORK_CONNECTION_ACTION);
        getActivity().registerReceiver(networkConnectionReceiver, statusfilter);

        IntentFilter refreshSpace_intentFilter = new IntentFilter();
        refreshSpace_intentFilter.addAction(Constants.DELETE_COMPLETE_FROM_RECYCLE);
        refreshSpace_intentFilter.addAction("com.sina.weipan.action.SAVE_TO_VDISK_SUCCESS_ACTION");
        refreshSpace_intentFilter.addAction(Constants.UPLOAD_FINISH);
        getActivity().registerReceiver(refreshSpaceReceiver, refreshSpace_intentFilter);

        final IntentFilter ad_filter = new IntentFilter("com.sina.remoteservice.action.CHECK_VDISK_TASK_ACTION");
        getActivity().registerReceiver(checkVDiskTaskOrActivityReceiver, ad_filter);

        final IntentFilter task_filter = new IntentFilter("com.sina.remoteservice.action.VDISK_TASK_FINISH_ACTION");
        getActivity().registerReceiver(vdisk_task_finish_receiver, task_filter);
    }

    private void initViews() {

        // The backup "new" badge is set here and again in onResume, because the preference can
        // change while another screen is open.
        tvNewToast = (TextView) mContentView.findViewById(R.id.tab_imageview_toast);
        if(Prefs.isShowBackupNewTip(getActivity())){
            tvNewToast.setVisibility(View.VISIBLE);
        } else {
            tvNewToast.setVisibility(View.GONE);
        }

        // The VIP badge stays visible until any of the VIP entries is tapped, which stores the tip
        // state as seen.
        if (!Prefs.getVIPNewTipState(getActivity())){
            TextView tvVipToast = (TextView) mContentView.findViewById(R.id.tab_imageview_vip_toast);
            tvVipToast.setVisibility(View.VISIBLE);
        }

        tvVipTip = (TextView) mContentView.findViewById(R.id.tv_vip_tip);
        ivVipHonour = (LinearLayout) mContentView.findViewById(R.id.iv_vip_honour);
        // The cached VIP state decides between the text link and the honour icon before the
        // profile reply arrives; handleServiceResult and the member-status listener update both
        // later.
        if(Prefs.getUnreliableVIPState(getActivity()) ){
            tvVipTip.setVisibility(View.GONE);
            ivVipHonour.setVisibility(View.VISIBLE);
        } else {
            tvVipTip.setVisibility(View.VISIBLE);
            ivVipHonour.setVisibility(View.GONE);
        }

        taskVisibleLayout = (RelativeLayout) mContentView.findViewById(R.id.middle00layout);
        taskLayout = (RelativeLayout) mContentView.findViewById(R.id.tasklayout);
        mProfileLayout = (RelativeLayout) mContentView.findViewById(R.id.profileLayout);

        TextView tvVipTip = (TextView) mContentView.findViewById(R.id.tv_vip_tip);
        // The underline is set through the paint flags, which replaces any other flags the
        // TextView paint had.
        tvVipTip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        tv_username = (TextView) mContentView.findViewById(R.id.tv_username);
        tv_share_page = (TextView) mContentView.findViewById(R.id.tv_share_page);
        // Hidden until a cached screen name or a profile reply shows there is a share page to
        // open.
        tv_share_page.setVisibility(View.GONE);
        iv_profileHeader = (ImageView) mContentView.findViewById(R.id.profileHeader);
        tv_space = (TextView) mContentView.findViewById(R.id.tv_space);
        mAutoBackupSettingLayout = (RelativeLayout) mContentView.findViewById(R.id.autoBackupSettingLayout);
        mContactBackupLayout = (RelativeLayout) mContentView.findViewById(R.id.contactBackupLayout);
        mPasscodeSettingLayout = (RelativeLayout) mContentView.findViewById(R.id.passcodeSettingLayout);
        mPasscodeStateView = (TextView) mContentView.findViewById(R.id.tv_passcode_state);
        mWifiTransferLayout = (RelativeLayout) mContentView.findViewById(R.id.wifiTransferLayout);
        mCacheLayout = (RelativeLayout) mContentView.findViewById(R.id.cacheLayout);
        VIPMemberPayLayout = (RelativeLayout) mContentView.findViewById(R.id.VIPMemberPayLayout);
        mVersionLayout = (RelativeLayout) mContentView.findViewById(R.id.versionLayout);
        mFeedBackLayout = (RelativeLayout) mContentView.findViewById(R.id.feedBackLayout);
        mEyeCareLayout = (RelativeLayout) mContentView.findViewById(R.id.eyeCareLayout);
        mSettingLayout = (RelativeLayout) mContentView.findViewById(R.id.settingLayout);
        mFriendshipCreateLayout = (RelativeLayout) mContentView.findViewById(R.id.friendship_create_layout);
        mHelpLayout = (RelativeLayout) mContentView.findViewById(R.id.helpLayout);
        mVersionCodeView = (TextView) mContentView.findViewById(R.id.versionCodeView);
        mBackupStateView = (TextView) mContentView.findViewById(R.id.tv_backup_state);
        progressBar = (ProgressBar) mContentView.findViewById(R.id.progressbar);
        mFriendshipProgressBar = (ProgressBar) mContentView.findViewById(R.id.pb_friendship);
        btn_sign = (RelativeLayout) mContentView.findViewById(R.id.btn_sign);
        btn_space_usage = (RelativeLayout) mContentView.findViewById(R.id.btn_space_usage);
        tvSign = (TextView) mContentView.findViewById(R.id.tv_btn_sign);
        pbSign = (ProgressBar) mContentView.findViewById(R.id.pb_sign);
        btn_logout = (Button) mContentView.findViewById(R.id.btn_account);

        View mReaderAppLayout = mContentView.findViewById(R.id.readerAppLayout);
        mReaderAppLayout.setOnClickListener(this);

        View mRecommendAppLayout = mContentView.findViewById(R.id.recommendAppLayout);
        mRecommendAppLayout.setOnClickListener(this);

        tv_username.setOnClickListener(this);
        iv_profileHeader.setOnClickListener(this);
        tv_share_page.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
        mAutoBackupSettingLayout.setOnClickListener(this);
        mContactBackupLayout.setOnClickListener(this);
        mPasscodeSettingLayout.setOnClickListener(this);
        mWifiTransferLayout.setOnClickListener(this);
        mCacheLayout.setOnClickListener(this);
        VIPMemberPayLayout.setOnClickListener(this);
        mVersionLayout.setOnClickListener(this);
        mFeedBackLayout.setOnClickListener(this);
        mEyeCareLayout.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        mFriendshipCreateLayout.setOnClickListener(this);
        mHelpLayout.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        tvVipTip.setOnClickListener(this);
        ivVipHonour.setOnClickListener(this);

        // The sign button starts enabled and visible, while the usage overlay stays hidden until
        // SignInDone reveals it.
        btn_sign.setVisibility(View.VISIBLE);
        btn_sign.setOnClickListener(this);
        btn_space_usage.setVisibility(View.GONE);

        // Fills the header from caches so it is not blank while the network requests run.
        displayLocalCacheData();
        
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps any such failure from stopping the listener removal and
        // super.onDestroy below.
        try {
            getActivity().unregisterReceiver(networkConnectionReceiver);
            getActivity().unregisterReceiver(refreshSpaceReceiver);
            getActivity().unregisterReceiver(vdisk_task_finish_receiver);
            getActivity().unregisterReceiver(checkVDiskTaskOrActivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        VIPManager.getInstance().removeMemberStatusListener(mMemberStatusListener);
        super.onDestroy();
    }

    @Override
    protected void afterActivityCreated() {

        // First network load of the header: storage and profile. Sign info is left to onResume and
        // the receivers.
        VDiskEngine engine = VDiskEngine.getInstance(getActivity());
        updateSpace();
        engine.getProfileImage(this, REQUEST_WEIBO_PROFILE_IMAGE,null);

        // Set last so the network receiver cannot issue a second copy of these requests while they
        // are being started.
        isCreated = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_setting:
                // Only logs the analytics event; the selection is still passed to the parent for
                // handling.
                UserReport.onEvent(getActivity(), "more_setting");
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void displayLocalCacheData() {

        Logger.d( "screenName", "screenName:"+ User.getCacheScreenName(getActivity()));

        // The share-page link is shown only when a screen name is cached, as a cached name means a
        // profile was fetched before.
        if(TextUtils.isEmpty(User.getCacheScreenName(getActivity()))){
            tv_share_page.setVisibility(View.GONE);
        }else{
            tv_share_page.setVisibility(View.VISIBLE);
        }

        tv_username.setText(User.getCacheScreenName(getActivity()));
        // The default image is set first, so if the cached file is missing or fails to decode the
        // header still shows an icon.
        setDefaultProfileImage();
        Logger.d(TAG, "loadCacheProfileImage:" + loadCacheProfileImage());
        if (loadCacheProfileImage()) {
            Logger.d( TAG,"displayLocalCacheData");
            Bitmap bitmap = ImageService.getBitmapFormSd(getActivity());
            if (bitmap != null) {
                Logger.d( TAG,"displayLocalCacheData bitmap is not null");
                iv_profileHeader.setImageBitmap(BitmapUtils.toRoundCorner(bitmap, 15));
            }
        }
        // Storage text is the full formatted string saved by the last successful
        // REQUEST_GET_STORAGE; an empty value keeps the layout's default text.
        String space = User.getCacheAccountInfo(getActivity());
        if (!TextUtils.isEmpty(space)) {
            tv_space.setText(space);
        }

        // At this point consumed and quota still hold their starting values, so the bar gets the
        // 5% minimum width.
        updateSpaceProgress();
    }

    private void displayPrefState() {

        // The passcode row shows "open" whenever any passcode preference is stored, and the backup
        // row mirrors the backup switch.
        if (this != null) {

            if (TextUtils.isEmpty(Prefs.getPasscodeLockPrefs(getActivity()))) {
                mPasscodeStateView.setText(getString(R.string.label_passcode_lock_unopen));
            } else {
                mPasscodeStateView.setText(getString(R.string.label_passcode_lock_open));
            }

            if (!Prefs.getBackupPrefs(getActivity())) {
                mBackupStateView.setText(getString(R.string.label_backup_switch_state_not_open));
            } else {
                mBackupStateView.setText(getString(R.string.label_backup_switch_state_opened));
            }
        }
    }

    /**
     * The avatar is cached as a file named after the current uid, so switching accounts looks up a
     * different file. A zero-length file counts as absent, so a failed save is not decoded.
     */
    private boolean loadCacheProfileImage() {
        File headerCacheDir = CacheUtils.createCacheProfileDir(getActivity());
        File profileCacahe = new File(headerCacheDir.getPath() + "/" + User.getUid(getActivity()));
        return profileCacahe.exists() && (profileCacahe.length() > 0);
    }

    /**
     * Requires userInfo and its weiboUserEntry to be non-null; onClick checks both before calling.
     * The uid comes from the stored token, while the other fields come from the profile reply.
     */
    private void jump2SharePublicPage() {
        Intent intent = new Intent();
        intent.putExtra("sina_uid", AccessTokenKeeper.getSinaUid(getActivity()));
        intent.putExtra("weibo_name", userInfo.screen_name);
        intent.putExtra("fans_count", userInfo.weiboUserEntry.followers_count);
        intent.putExtra("weibo_head", userInfo.weiboUserEntry.avatar_large);
        intent.putExtra("following", userInfo.weiboUserEntry.following);
        intent.putExtra("count_public", userInfo.weiboUserEntry.count_public);
        intent.putExtra("isVip", userInfo.weiboUserEntry.isVip);
        intent.setClass(getActivity(), SharePublicListActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // All three VIP entries open the pay screen and dismiss the badge. Only the reported
            // event differs, so the text link can be told apart from the other two.
            case R.id.VIPMemberPayLayout:
            case R.id.iv_vip_honour:
            case R.id.tv_vip_tip:
                if (getActivity() != null) {

                    Prefs.setVIPNewTipState(getActivity(), true);
                    startActivity(new Intent(getActivity(), VIPPayActivity.class));

                    TextView tvVipToast = (TextView) mContentView.findViewById(R.id.tab_imageview_vip_toast);
                    tvVipToast.setVisibility(View.GONE);
                    if (v.getId() == R.id.tv_vip_tip){
                        UserReport.onEvent(getActivity(), "vip_more_vip_text_click");
                    } else {
                        UserReport.onEvent(getActivity(), "vip_more_vip_tab_click");
                    }

                }
                break;
            case R.id.profileHeader:
            case R.id.tv_username:
            case R.id.tv_share_page:
                // Needs both a network connection and a loaded profile. Without a profile, the
                // "not a weibo user" toast is shown even when the request simply has not returned
                // yet.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        if (userInfo != null && userInfo.weiboUserEntry != null) {
                            jump2SharePublicPage();
                        } else {
                            Utils.showToast(getActivity(), R.string._default_not_weibo_user, Toast.LENGTH_SHORT);
                        }
                } else {
                    Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
                }
                break;

            // Four outcomes depending on state. If sign info has not loaded, it is requested
            // again. If not signed in, a sign-in is sent and the button is disabled until the
            // reply. If signed in but no sign-in entry is known, the entry is fetched with
            // send_weibo set. Otherwise the result is shared.
            case R.id.btn_sign:
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    pbSign.setVisibility(View.VISIBLE);
                    // The progress bar shown above is hidden by the reply handler of whichever
                    // request is made.
                    if (!initSignComplete) {
                        VDiskEngine.getInstance(getActivity()).getSignInfo(this, REQUEST_CHECK_IN, null);
                    } else {
                        if (!isSign) {
                            UserReport.onEvent(getActivity(), "more_sign");
                            VDiskEngine.getInstance(getActivity()).doSignIn(this, REQUEST_DO_CHECK_IN, null);
                            btn_sign.setEnabled(false);
                        } else {
                            // Re-enabled in case an earlier reply left the button disabled, since
                            // the share action may need another tap.
                            if (!btn_sign.isEnabled()) {
                                btn_sign.setEnabled(true);
                            }
                            
                            // The fragment's own entry is preferred; the application-wide one is
                            // used when this fragment has not signed in itself, for example after
                            // being recreated.
                            if(mSignInEntry == null) {
                                if(VDiskApplication.getInstance().signInEntry == null ) {
                                    trySendWeibo();
                                    return ;
                                } else {
                                    mSignInEntry = VDiskApplication.getInstance().signInEntry;
                                }
                            }
                            
                            // A zero space or star would make an empty share message, so fresh
                            // sign info is requested and handled with send_weibo set.
                            if (mSignInEntry.space == 0 || mSignInEntry.star == 0) {
                                trySendWeibo();
                                return ;
                            } else {
                                UserReport.onEvent(getActivity(), "more_sign_weibo_share");
                                doSendWeibo();
                            }
                        }
                    }
                } else {
                    Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
                }
                break;

            case R.id.tasklayout:
                Intent i = new Intent(getActivity(), VDiskTaskActivity.class);
                // mTask_URL is set only by initVDiskTask, so the extra is null if the banner was
                // never set up; the banner stays hidden in that case.
                i.putExtra("task_url", mTask_URL);
                startActivity(i);
                break;
            case R.id.autoBackupSettingLayout:
                UserReport.onEvent(getActivity(), "more_backup_setting");
                startActivity(new Intent(getActivity(), BackUpSettingActivity.class));
                break;
            case R.id.contactBackupLayout:
                UserReport.onEvent(getActivity(), "more_contact");
                startActivity(new Intent(getActivity(), ContactBackupActivity.class));
                break;
            case R.id.passcodeSettingLayout:
                if (getActivity() != null) {
                    if (TextUtils.isEmpty(Prefs.getPasscodeLockPrefs(getActivity())))  {
                        Logger.d(TAG, "isEmpty");
                        startActivity(new Intent(getActivity(), PasscodeLockSettingActivity.class));
                    } else {
                        Logger.d(TAG, "is not empty");
                        startActivity(new Intent(getActivity(), PasscodeLockManagerActivity.class));
                    }
                }
                break;
            case R.id.wifiTransferLayout:
                UserReport.onEvent(getActivity(), "more_wifi_transfer");
                Intent mIntent = new Intent(getActivity(), MainActivity.class);
                startActivity(mIntent);
                break;
            case R.id.cacheLayout:
                DialogUtils.showNormalDialog(getActivity(), R.string.clear_cache_dialog_message, null,
                        getString(R.string.ok_label),
                        getString(R.string.cancel_label),
                        new DialogUtils.OnPositiveClickListenerInterface() {
                            @Override
                            public void onClick() {
                                // The context is captured on the UI thread before the worker
                                // starts, since getActivity() can return null once the fragment
                                // detaches.
                                final Context ctx = MoreFragment.this.getActivity();
                                DialogUtils.showProgressDialog(MoreFragment.this.getActivity(),
                                       getString(R.string.clear_cacheing), true);

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 清除内存缓存
                                        ImageLoader.getInstance().clearMemoryCache();
                                        // 清除文件缓存
                                        ImageLoader.getInstance().clearDiskCache();
                                        // 清除列表数据
                                        clearVdiskListCache(ctx);
                                        // 清除图片缓存
                                        clearThumbnailCache(ctx);
                                        DiskCacheManager.clearGifCache(ctx);
                                        SharedPreferences spf = ctx.getSharedPreferences(Constants.READER_PREFS, Context.MODE_PRIVATE);
                                        // Also resets the two reader preferences, so their in-app
                                        // choice is asked for again after clearing.
                                        spf.edit().putBoolean("use_inapp_no_hint", false).putBoolean("use_inapp", false).commit();
                                        
                                        File dir = null;
                                        // getExternalCacheDir exists from API 8; older systems use
                                        // the same conventional path built by hand. It can return
                                        // null when external storage is not mounted, hence the
                                        // null check.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                            dir = ctx.getExternalCacheDir();
                                        } else {
                                            dir = new File(Environment.getExternalStorageDirectory(),
                                                    "/Android/data/" + ctx.getApplicationInfo().packageName
                                                            + "/cache/");
                                        }
                                        
                                        // Cleaning failures are only logged, so one locked file
                                        // does not stop the remaining caches from being cleared.
                                        if (dir != null && dir.exists()) {
                                            try {
                                                FileUtils.cleanDirectory(dir);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (ctx.getCacheDir() != null && ctx.getCacheDir().exists()) {
                                            try {
                                                FileUtils.cleanDirectory(ctx.getCacheDir());
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        CacheUtils.clearBigThumbnailCache(ctx);
                                        CacheUtils.clearTaskImageCacheDir(ctx);

                                        VDiskDB db = VDiskDB.getInstance(ctx);
                                        db.deleteVDiskOnlinePreviewData();
                                        db.resetVdiskOnlineData();
                                        // Clears cached user values such as screen name and
                                        // storage text, so the header falls back to defaults until
                                        // the next requests succeed.
                                        User.clearUserCache(ctx);
                                        mHandler.sendEmptyMessage(CLEAR_CACHE_FINISHED);
                                    }
                                }).start();
                            }
                        });
                break;
            case R.id.settingLayout:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.eyeCareLayout:
                startActivity(new Intent(getActivity(), EyeCareActivity.class));
                break;
            case R.id.feedBackLayout:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.versionLayout:

                UserReport.onEvent(getActivity(), "more_upgrade");

                Intent intent = new Intent(getActivity(), VDiskVersionActivity.class);
                startActivity(intent);
                break;
            case R.id.readerAppLayout:
                UserReport.onEvent(getActivity(), "more_reading");
                startActivity(new Intent(getActivity(), VDiskRecommonedReaderAppActivity.class));
                break;
            case R.id.recommendAppLayout:
                UserReport.onEvent(getActivity(), "more_recommend");
                startActivity(new Intent(getActivity(), HotFileCategoryAppListActivity.class));
                break;
            case R.id.friendship_create_layout:

                UserReport.onEvent(getActivity(), "more_attention");

                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // The friendship request is only sent after the user confirms. The row is
                    // disabled until the REQUEST_FRIENDSHIP_CREATE reply re-enables it, which
                    // prevents duplicate requests.
                    DialogUtils.showNormalDialog(getActivity(), R.string.attention_vdisk_weibo, null, new DialogUtils.OnPositiveClickListenerInterface() {
                        @Override
                        public void onClick() {

                            mFriendshipProgressBar.setVisibility(View.VISIBLE);
                            mFriendshipCreateLayout.setClickable(false);
                            mFriendshipCreateLayout.setEnabled(false);
                            VDiskEngine engine = VDiskEngine.getInstance(getActivity());
                            engine.friendshipCreate(MoreFragment.this, REQUEST_FRIENDSHIP_CREATE, null);
                        }
                    });
                } else {
                    Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
                }

                break;
            case R.id.helpLayout:
                UserReport.onEvent(getActivity(), "more_help");

                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    startActivity(new Intent(getActivity(), HelpActivity.class));
                } else {
                    Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btn_account:
                UserReport.onEvent(getActivity(), "more_switching_account");
                // Builds a two-row choice dialog by hand from choose_more_layout: the first row
                // closes the app, the second switches accounts.
                LayoutInflater inflater = (LayoutInflater) getSherlockActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.choose_more_layout, null);

                AlertDialog.Builder myAlertDialog =new AlertDialog.Builder(getSherlockActivity());

                TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);
                titleView.setText("请选择");
                final AlertDialog alert = myAlertDialog.create();
                // Tapping outside the dialog cancels it, so neither action runs.
                alert.setCanceledOnTouchOutside(true);
                alert.getWindow().setGravity(Gravity.CENTER);
                alert.show();

                // The custom layout is set on the window after show(), because AlertDialog
                // installs its own content when it is first shown and would replace a layout set
                // earlier.
                alert.getWindow().setContentView(layout);

                TextView tvLineOne = (TextView) layout.findViewById(R.id.tvLineOne);
                tvLineOne.setText("关闭微盘");
                LinearLayout llDelete = (LinearLayout) layout.findViewById(R.id.delete);
                llDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        alert.dismiss();
                        // The app exits at once only when the download queue is empty, no download
                        // task is running and no upload is queued; otherwise the user must confirm
                        // leaving with transfers in progress.
                        if(DownloadManager.getInstance().getDownloadQueue().size() <= 0 && !DownloadAsyncTask.sDownloading && UploadManager.getInstance(getActivity()).isEmpty()) {
                            com.sina.weipan.activity.MainActivity.exit(getActivity(), true);
                        } else {
                            DialogUtils.showNormalDialog(getActivity(), R.string.confirm_exit, "当前有文件正在传输，是否关闭微盘？", "退出", "取消",
                                    new DialogUtils.OnPositiveClickListenerInterface() {
                                        @Override
                                        public void onClick() {
                                            com.sina.weipan.activity.MainActivity.exit(getActivity(), true);
                                        }
                            });
                        }
                    }
                });

                TextView tvLineTwo = (TextView) layout.findViewById(R.id.tvLineTwo);
                tvLineTwo.setText("切换账号");
                LinearLayout llRename = (LinearLayout) layout.findViewById(R.id.rename);
                llRename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        alert.dismiss();
                        // Switching accounts goes through logout(), which asks for its own
                        // confirmation and needs a network connection.
                        logout();
                    }
                });
                break;

            default:
                break;
        }

    }

    /**
     * Shares the sign-in result and credits it through SignInAndSendWeiBo. A null entry or a zero
     * space or star reports failure and marks sign-in done instead of sending.
     */
    private void doSendWeibo() {
        if(mSignInEntry == null) {
            onSendWeiboError();
            return;
        }
        
        if (mSignInEntry.space == 0 || mSignInEntry.star == 0) {
            onSendWeiboError();
            return;
        } else {
            // Three resource strings joined with commas: the begin text formatted with space, the
            // middle text formatted with star, then the fixed end text.
            String msg = String.format(getString(R.string.weibo_msg_begin), mSignInEntry.space) + "," +
                    String.format(getString(R.string.weibo_msg_middle), mSignInEntry.star) + "," +
                    getString(R.string.weibo_msg_end);

            VDiskEngine.getInstance(getActivity()).SignInAndSendWeiBo(this, REQUEST_CHECK_IN_SEND_WEIBO, msg, null);
        }

        // Disabled only after a request is actually sent; the error paths above return early and
        // leave the button to SignInDone.
        btn_sign.setEnabled(false);
    }

    private void onSendWeiboError() {
        pbSign.setVisibility(View.GONE);
        signInOrSendWeiBoHasFinished(getString(R.string.send_weibo_failed));
    }

    /**
     * The send_weibo flag makes the REQUEST_CHECK_IN reply store the returned entry and continue
     * straight to doSendWeibo.
     */
    private void trySendWeibo() {
        Bundle session = new Bundle();
        session.putBoolean("send_weibo", true);
        VDiskEngine.getInstance(getActivity()).getSignInfo(this, REQUEST_CHECK_IN, session);
    }
    
    /**
     * Reads the task stored in the application object by handleServiceResult. A task with both
     * link and image, and not completed, gets its image loaded on a worker thread; any other case
     * hides the banner.
     */
    private void initVDiskTask() {
        final VDiskAPI.Ad taskInfo = VDiskApplication.getInstance().mVDiskTaskInfo;
        if(taskInfo != null && !TextUtils.isEmpty(taskInfo.link_url) && !TextUtils.isEmpty(taskInfo.img_url)) {
            if (!taskInfo.is_task_complete) {
                mTask_URL = taskInfo.link_url;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.d( TAG,"img_url:" + taskInfo.img_url);
                            // The image is fetched to a file and decoded off the UI thread. Any
                            // failure is only logged and leaves the banner hidden, since only a
                            // decoded bitmap is posted to mHandler.
                            File bitmapFile = ImageService.getBitmapInputStream(taskInfo.img_url);
                            if (bitmapFile != null && bitmapFile.exists() && bitmapFile.length() > 0) {
                                Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getPath());
                                if (bitmap != null) {
                                    Logger.d( TAG,"bitmap is not null");
                                    Message msg = new Message();
                                    msg.what = TASK_BITMAP_LOAD_FINISHED;
                                    msg.obj = bitmap;
                                    mHandler.sendMessage(msg);
                                }else {
                                    Logger.d( TAG,"bitmap is null");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                taskVisibleLayout.setVisibility(View.GONE);
            }
        } else {
            taskVisibleLayout.setVisibility(View.GONE);
        }
    }

    private void clearVdiskListCache(Context ctx) {
        VDiskDB db = VDiskDB.getInstance(ctx);
        // Clears the stored file entries and the file-list preferences together, so list metadata
        // does not refer to entries that are gone.
        db.clearVdiskEntry();
        SharedPreferences spf = ctx.getSharedPreferences("filelist_cache_info_v2", Context.MODE_PRIVATE);
        spf.edit().clear().commit();
    }

    private void clearThumbnailCache(Context ctx) {
        try {
            // Each ImageCache is opened by name only to clear it. A failure in one cache skips the
            // remaining ones, since they share one try block.
            ImageCache imgCache = new ImageCache(ctx, "vdisk_thumnail");
            imgCache.clearCaches();
            imgCache = new ImageCache(ctx, FileExploerAdapter.class.getSimpleName());
            imgCache.clearCaches();
            imgCache = new ImageCache(ctx, "http");
            imgCache.clearCaches();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logout() {

        // After confirmation and with a network connection, push logout runs first. Its completion
        // cancels the first upload and empties the queue, then a worker thread clears the account,
        // passcode, permission, VIP and push settings before LOGOUT_FINISHED opens the login
        // screen.
        DialogUtils.showNormalDialog(getActivity(),
                R.string.confirm_logout,
                null,
                new DialogUtils.OnPositiveClickListenerInterface() {
                    @Override
                    public void onClick() {
                        if (NetworkUtil.isNetworkAvailable(getActivity())) {
                            // Reset so VIP-related behaviour in SplashAdActivity starts fresh for
                            // the next account.
                            SplashAdActivity.sHasClickVip = false;
                            // The context is captured before the asynchronous steps, because
                            // getActivity() may be null by the time the callbacks run.
                            final Context ctx = getActivity();

                            DialogUtils.showProgressDialog(getActivity(), getString(R.string.logout_progress), false);

                                ComponentHelper.logoutPush(getActivity(), new PushAccountTask.LogoutHandler() {

                                    @Override
                                    public void complete() {
                                        UploadManager mUploadManager = UploadManager.getInstance(ctx);
                                        // getUploadTask(0) is cancelled before the queue is
                                        // cleared, so the transfer in progress is stopped and does
                                        // not just lose its queue entry.
                                        if(!mUploadManager.isEmpty()){
                                            UploadTask ub = mUploadManager.getUploadTask(0);
                                            ub.cancel();
                                            mUploadManager.clearUploadQueue();
                                        }

                                        new Thread() {
                                            @Override
                                            public void run() {
                                                ComponentHelper.logout(ctx);

                                                Prefs.clearPasscodeLockPrefs(ctx);
                                                // Resets account-specific preferences so the next
                                                // account starts with default passcode, permission,
                                                // VIP and push settings.
                                                Prefs.setWeiBoAccountPermissionPrefs(ctx, true);
                                                Prefs.setUnreliableVIPState(ctx, false);
                                                PushHelper.clearSettingPrefs(ctx);

                                                mHandler.sendEmptyMessage(LOGOUT_FINISHED);
                                            }
                                        }.start();
                                    }
                                });

                        } else {

                            Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Single callback for every engine request made here; requestCode selects the branch and
     * session carries the Bundle given with the request. It returns at once when detached, since
     * every branch needs a context or views.
     */
    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {

        Context ctx = getActivity();
        if (ctx == null) {
            return;
        }
        switch (requestCode) {

            case REQUEST_GET_STORAGE:
                if (errCode == 0) {
                    // On success, storage numbers feed both the text and the usage bar. The
                    // formatted text is cached so displayLocalCacheData can show it on the next
                    // start.
                    initStorageComplete = true;

                    VDiskAPI.Account account = (VDiskAPI.Account) data;

                    consumed = account.consumed;
                    quota = account.quota;

                    Logger.d( TAG,"REQUEST_GET_STORAGE consumed: " + consumed + ", quota: " + quota);

                    String usedFmt = Utils.formateFileSize(account.consumed);
                    String totalFmt = Utils.formateFileSize(account.quota);
                    if (ctx != null) {
                        final String storageText = ctx.getString(R.string.storage_used);
                        tv_space.setText(String.format(storageText, usedFmt, totalFmt));
                        User.SetCacheAccountInfo(ctx, tv_space.getText().toString());
                    }
                } else {
                    if (ctx != null) {
                        // On failure, a cached storage string is left on screen without an error;
                        // only with no cache are the failure text and error toast shown.
                        String space = User.getCacheAccountInfo(ctx);
                        if (TextUtils.isEmpty(space)) {
                                final String storageText = getString(R.string.user_storage_load_failed);
                                tv_space.setText(storageText);
                            VDiskException.toastErrMessage(ctx, errCode);
                        }
                    }
                }

                // Runs for both outcomes; after a failure it redraws the bar with the previous
                // consumed and quota values.
                updateSpaceProgress();
                break;
            case REQUEST_CHECK_VDISK_TASK:
                if (errCode == 0) {
                    VDiskAPI.Ad vDiskTaskInfo = (VDiskAPI.Ad) data;
                    // The task is stored even when complete, then cleared below. A completed task
                    // leaves the application value null, which makes the network receiver check
                    // again on the next reconnect.
                    VDiskApplication.getInstance().mVDiskTaskInfo = vDiskTaskInfo;
                    if (!vDiskTaskInfo.is_task_complete) {
                        VDiskApplication.getInstance().mVDiskTaskInfo = vDiskTaskInfo;
                        // Without check_finish_all, as on the first check or a reconnect, the
                        // broadcast leads to initVDiskTask loading the banner image. With it set,
                        // the banner is already set up and is simply shown again.
                        if(session == null || !session.getBoolean("check_finish_all")) {
                            Intent intent = new Intent("com.sina.remoteservice.action.CHECK_VDISK_TASK_ACTION");
                            intent.putExtra("VDiskTaskInfo", vDiskTaskInfo);
                            ctx.sendBroadcast(intent);
                        } else {
                            taskVisibleLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        VDiskApplication.getInstance().mVDiskTaskInfo = null;
                        taskVisibleLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case REQUEST_CHECK_IN:
                pbSign.setVisibility(View.GONE);
                if (errCode == 0) {
                    // Any success counts as complete and stores today's check date, which stops
                    // onResume from asking again on the same date.
                    initSignComplete = true;
                    Prefs.setLastCheckSignInInfoDatePrefs(getActivity(), Utils.getNowDate());
                    if (data != null) {
                        // The reply type carries the state: a Boolean means not yet signed in, so
                        // the button offers sign-in; a SignInEntry means already signed in, so the
                        // button is marked done.
                        if (data instanceof Boolean) {
                            tvSign.setText(getString(R.string.btn_qiandao_text));
                            enableSignIn();
                        } else if (data instanceof VDiskAPI.SignInEntry) {
                            // Only a request made by trySendWeibo carries send_weibo; it keeps the
                            // fresh entry and sends the share before the button is marked done.
                            if(session != null && session.getBoolean("send_weibo", false)) {
                                mSignInEntry = (VDiskAPI.SignInEntry) data;
                                doSendWeibo();
                            }
                            SignInDone();
                        }
                    } else {
                        if (ctx != null) {
                            VDiskException.toastErrMessage(ctx, errCode);
                        }
                    }
                } else {
                    // A failure while online is still marked complete, so the network receiver
                    // stops retrying; a failure while offline leaves it for the next reconnect.
                    if (NetworkUtil.isNetworkAvailable(ctx)) {
                        initSignComplete = true;
                    }
                }
                break;
            case REQUEST_DO_CHECK_IN: {
                if (getActivity() == null) {
                    break;
                }
                pbSign.setVisibility(View.GONE);
                if (errCode == 0) {
                    // isSign becomes true on any transport success, even if the entry's own
                    // errCode reports failure; doSignInFailed then resets it.
                    isSign = true;
                    if (data != null) {
                        mSignInEntry = (VDiskAPI.SignInEntry) data;

                        // Entry errCode 0 is a new sign-in: the reward dialog, a storage refresh
                        // for the added space, and the share option. Code 1 means already signed
                        // in today; the share option is offered only if the share preference is
                        // still on. Other codes count as failure.
                        if (mSignInEntry.errCode == 0) {
                            String msg = String.format(getString(R.string.sign_in_succ_label), mSignInEntry.space, mSignInEntry.star);

                            showSignInDialog(mSignInEntry.space,
                                    mSignInEntry.member_bonus,
                                    mSignInEntry.star);
                            updateSpace();
                            enableSendWeibo();
                            Prefs.setLastSignInDatePrefs(getActivity(), Utils.getNowDate());
                        } else if (mSignInEntry.errCode == 1) {
                            Prefs.setLastSignInDatePrefs(getActivity(), Utils.getNowDate());
                            if (Prefs.getSignInWeiboPrefs(getActivity())) {
                                Utils.showToastString(getActivity(), getString(R.string.sign_in_done), Toast.LENGTH_SHORT);
                                enableSendWeibo();
                            } else {
                                signInOrSendWeiBoHasFinished(getString(R.string.sign_in_done));
                            }
                        } else if (mSignInEntry.errCode == -1) {
                            doSignInFailed();
                            Utils.showToast(getActivity(), R.string.sign_in_failed_label, Toast.LENGTH_SHORT);
                        } else {
                            doSignInFailed();
                            Utils.showToast(getActivity(), R.string.sign_in_failed_label, Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    doSignInFailed();
                    VDiskException.toastErrMessage(getActivity(), errCode);
                }
                break;
            }
            case REQUEST_CHECK_IN_SEND_WEIBO: {
                if (getActivity() != null) {
                    pbSign.setVisibility(View.GONE);
                    if (errCode == 0) {
                        VDiskAPI.SignInEntry rsp = (VDiskAPI.SignInEntry) data;
                        // On share success, storage is refreshed because the share credits extra
                        // space, and the button is marked done. Code 1 turns the share preference
                        // off so later sign-ins skip sharing; code 2 re-enables the button to
                        // retry.
                        if (rsp.errCode == 0 && getActivity() != null) {
                            String msg = String.format(getString(R.string.send_weibo_succ), rsp.data);
                            Utils.showNutToastString(getActivity(), msg, Toast.LENGTH_LONG);

                            updateSpace();
                            SignInDone();
                        } else if (rsp.errCode == 1) {

                            signInOrSendWeiBoHasFinished(getString(R.string.weibo_has_send));
                            Prefs.setSignInWeiboPrefs(getActivity(), false);
                        } else if (rsp.errCode == 2) {
                            enableSignIn();

                            Utils.showToast(getActivity(), R.string.send_weibo_failed, Toast.LENGTH_SHORT);
                        }
                    } else {
                        enableSignIn();
                        VDiskException.toastErrMessage(getActivity(), errCode);
                    }
                }
                break;
            }
            case REQUEST_WEIBO_PROFILE_IMAGE:
                if (getActivity() != null) {
                    if (errCode == 0) {
                        // A successful reply updates the name, reveals the share link and syncs
                        // the cached VIP state and icon with the profile.
                        userInfo = (UserInfo) data;
                        tv_username.setText(userInfo.screen_name);
                        tv_share_page.setVisibility(View.VISIBLE);
                        if (userInfo.weiboUserEntry.isVip) {
                            Prefs.setVIPRenewToastState(getActivity(), false);
                            Prefs.setUnreliableVIPState(getActivity(), true);
                            tvVipTip.setVisibility(View.GONE);
                            ivVipHonour.setVisibility(View.VISIBLE);
                        } else {
                            Prefs.setUnreliableVIPState(getActivity(), false);
                            tvVipTip.setVisibility(View.VISIBLE);
                            ivVipHonour.setVisibility(View.GONE);
                        }

                        User.setCacheScreenName(getActivity(), userInfo.screen_name);

                        isWeiboUser = true;
                    } else {
                        
                        Logger.d("DEBUG","errCode:" + errCode);
                        
                        // Error 40401 is handled as an account without a profile: a fixed name is
                        // shown and isWeiboUser is cleared. Other codes only toast.
                        if (errCode == 40401) {
                            tv_username.setText(getString(R.string._default_weibo_auth_failed_screen_name));
                            isWeiboUser = false;
                            Toast.makeText(getActivity(), getString(R.string._default_not_weibo_user), Toast.LENGTH_SHORT).show();
                        } else {
                            VDiskException.toastErrMessage(getActivity(), errCode);
                        }
                    }

                    // Started whether or not the request succeeded. With a null userInfo the task
                    // just shows the cached avatar or falls back to the default.
                    new BitmapLoadTask(userInfo).execute();
                }
                break;

            case REQUEST_GET_LATEST_VERSION_INFO:
                if (this != null) {
                    if (errCode == 0) {
                        VersionInfo versionInfo = (VersionInfo) data;
                        checkVersion(getActivity(), versionInfo);
                    } else {
                        VDiskException.toastErrMessage(getActivity(), errCode);
                    }
                    // Restores the version row only if its progress bar is showing, which is the
                    // state a version check leaves it in.
                    if (progressBar != null && progressBar.isShown()) {
                        progressBar.setVisibility(View.INVISIBLE);
                        mVersionCodeView.setVisibility(View.VISIBLE);
                        mVersionLayout.setClickable(true);
                        mVersionLayout.setEnabled(true);
                    }
                }
                break;
            case REQUEST_FRIENDSHIP_CREATE:
                if (this != null) {
                    if (errCode == 0) {
                        Utils.showToast(getActivity(), R.string.friendship_create_success, Toast.LENGTH_SHORT);
                    } else if (errCode == 20003) {
                        Toast.makeText(getActivity(), "您尚未开通微博", Toast.LENGTH_LONG).show();
                    } else {
                        VDiskException.toastErrMessage(getActivity(), errCode);
                    }
                    // Undoes the disabling done when the request was sent, so the row can be
                    // tapped again after any outcome.
                    if (mFriendshipProgressBar != null && mFriendshipProgressBar.isShown()) {
                        mFriendshipProgressBar.setVisibility(View.GONE);
                        mFriendshipCreateLayout.setClickable(true);
                        mFriendshipCreateLayout.setEnabled(true);
                    }
                }

                break;

        }
    }

    private void setDefaultProfileImage() {
        // Catches Throwable: the cast fails if icon_vdisk is not a bitmap drawable, and decoding
        // or rounding can run out of memory; either way the current image stays.
        try {
            Drawable defaultProfileDrawable = getResources().getDrawable(R.drawable.icon_vdisk);
            BitmapDrawable drawable = (BitmapDrawable) defaultProfileDrawable;
            Bitmap bitmap = drawable.getBitmap();
            iv_profileHeader.setImageBitmap(BitmapUtils.toRoundCorner(bitmap, 15));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void checkVersion(Context ctx, final VersionInfo versionInfo) {
        int versionCode = Version.getVerCode(ctx);
        final String versionName = versionInfo.verName;
        final String versionUrl = versionInfo.downloadUrl;
        final String md5 = versionInfo.md5;
        // verCode is parsed as an int and compared with the installed code. For example, installed
        // 40 and server "41" shows the update dialog, while "40" shows the latest-version toast. A
        // non-numeric verCode throws NumberFormatException here.
        if (versionCode < Integer.parseInt(versionInfo.verCode)) {
            DialogUtils.showNormalDialog(ctx,
                    R.string.version_update_title,
                    versionInfo.addition,
                    ctx.getString(R.string.version_update),
                    ctx.getString(R.string.version_after_update),
                    new DialogUtils.OnPositiveClickListenerInterface() {

                        @Override
                        public void onClick() {
                            Utils.showToastString(getActivity(), getString(R.string.download_new_version), Toast.LENGTH_SHORT);
                            // The apk file name is built from the server's version name, and size
                            // must parse as a long for Long.valueOf to succeed.
                            DownloadEntry downloadEntry = DownloadEntry.valueOf(String.format("微盘v%s.apk", versionName),
                                    versionUrl, md5, Long.valueOf(versionInfo.size));
                            DownloadManager.getInstance().downloadApk(getActivity(), downloadEntry);
                        }
                    });
        } else {
            Utils.showToastString(ctx, getString(R.string.the_lastest_version_label),
                    Toast.LENGTH_SHORT);
        }
    }

    private void showSignInDialog(long space, long member_bonus, long star) {
        Logger.d( TAG, "test sign");
        VDiskSignInDialog builder = new VDiskSignInDialog(getActivity(), space, member_bonus, star);
        builder.setTitle(null);
        // show() is wrapped because it can throw if the activity window is already gone when the
        // reply arrives.
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doSignInFailed() {
        // Returns the button to the sign-in action; the label is not changed here, so it keeps its
        // previous text.
        isSign = false;

        btn_sign.setEnabled(true);
    }

    private void signInOrSendWeiBoHasFinished(String str) {
        Utils.showToastString(getActivity(), str, Toast.LENGTH_SHORT);
        SignInDone();
    }

    /**
     * Final state of the sign button: done label and colours from theme attributes, disabled, with
     * the usage overlay shown on top as a storage bar.
     */
    @SuppressLint("InlinedApi")
    private void SignInDone() {
        tvSign.setText(getString(R.string.sign_in_done));
        tvSign.setTextColor(Utils.getResDataFromAttribute(getSherlockActivity(), R.attr.sign_done_btn_text_color));

        tv_space.setTextColor(Utils.getResDataFromAttribute(getSherlockActivity(), R.attr.sign_done_btn_space_text_color));
        btn_sign.setEnabled(false);
        btn_sign.setBackgroundResource(Utils.getResIdFromAttribute(getSherlockActivity(), R.attr.btn_sign_in_green_disable));

        btn_space_usage.setVisibility(View.VISIBLE);

        updateSpaceProgress();
    }

    /**
     * Scales the overlay to the share of quota used, clamped to [0.05, 1] so a nearly empty
     * account still shows a sliver. For example, 2 of 100 gives 0.02, raised to 0.05, so a 600 px
     * button gets a 30 px bar; 50 of 100 gives 300 px. Before layout the button width is 0, so the
     * bar is 0 wide.
     */
    private void updateSpaceProgress() {
        if(quota <= 0) {
            return;
        }

        double percent = consumed/quota;
        if(percent < 0.05) {
            percent = 0.05;
        }

        if(percent > 1) {
            percent = 1;
        }

        final int width = (int)(percent*btn_sign.getWidth());

        Logger.d(TAG, "SignInDone width: " + width + ", percent: " + percent);

        // New params replace any rules the overlay had in the layout file, and the height copies
        // the button's current measured height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, btn_sign.getHeight());
        btn_space_usage.setLayoutParams(params);
    }

    /**
     * Restores the active look and enables the button, hiding the usage overlay. Callers set the
     * label themselves, to sign-in or share.
     */
    private void enableSignIn() {
        tvSign.setTextColor(Utils.getResDataFromAttribute(getSherlockActivity(), R.attr.sign_btn_text_color));
        tv_space.setTextColor(Utils.getResDataFromAttribute(getSherlockActivity(), R.attr.sign_btn_space_text_color));
        btn_sign.setEnabled(true);
        btn_sign.setBackgroundResource(Utils.getResIdFromAttribute(getSherlockActivity(), R.attr.btn_green_sign_in));
        btn_space_usage.setVisibility(View.GONE);
    }
    
    /**
     * After a successful sign-in, accounts without a profile cannot share, so the button goes
     * straight to done; others get the share label on an active button.
     */
    public void enableSendWeibo() {
        isSign = true;
        if (!isWeiboUser) {
            SignInDone();
        } else {
            tvSign.setText(getString(R.string.send_weibo_label));
            enableSignIn();
        }
    }

    /**
     * Returns true when the stored check date is smaller than Utils.getNowDate(), for example a
     * stored 20 against a current 21. An equal or larger stored value skips the request.
     */
    private boolean compareCheckDate(){
        int lastDate = Prefs.getLastCheckSignInInfoDatePrefs(getActivity());
        if(lastDate < Utils.getNowDate()){
            return true;
        }
        return false;
    }

    private void updateSpace() {
        Logger.d(TAG, "updateSpace");
        // Skipped silently when detached or offline; the network receiver asks again when a
        // connection returns if storage never loaded.
        if (getActivity() != null && NetworkUtil.isNetworkAvailable(getActivity())) {
            VDiskEngine.getInstance(getActivity()).getVDiskAccountInfo(this, REQUEST_GET_STORAGE, null);
        }
    }

    /**
     * Loads the avatar in two steps: the cached file, if any, is published at once as progress,
     * then a larger copy is downloaded, saved over the cache and returned. A null result makes the
     * task fall back to the default icon.
     */
    private class BitmapLoadTask extends VdiskAsyncTask<Void, Bitmap, Bitmap> {

        private UserInfo info;

        public BitmapLoadTask(UserInfo info) {
            this.info = info;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            Bitmap result = null;
            try {
                if (loadCacheProfileImage()) {
                    result = ImageService.getBitmapFormSd(getActivity());
                    // Publishing the cached image first shows an avatar while the download runs;
                    // if the download fails, result still holds this cached bitmap.
                    publishProgress(result);
                }
                
                if(info == null) {
                    Logger.d( TAG,"info:" + info);
                    
                } else {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // inSampleSize 2 decodes at half width and half height, a quarter of the
                    // pixels, to limit memory for the enlarged image.
                    opt.inSampleSize = 2;

                    // The URL's size segment is swapped from 50 to 180 to ask for a larger image;
                    // the change is written back into the shared userInfo object.
                    info.profile_image_url = info.profile_image_url.replace("/50/", "/180/");

                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        InputStream is = ImageService.getImage(info.profile_image_url);
                        // The downloaded stream is written to the profile cache file, which
                        // loadCacheProfileImage and displayLocalCacheData read on later starts.
                        File file = ImageService.saveBmpToSd(is, getActivity());
                        if (file != null && file.length() > 0) {
                            result = BitmapFactory.decodeFile(file.getPath(), opt);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            // The cached decode may have failed, in which case the header keeps its current image.
            if (values[0] != null) {
                iv_profileHeader.setImageBitmap(BitmapUtils.toRoundCorner(values[0], 15));
            }

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                // A null result, when there was no cache and the download failed or was skipped,
                // resets the header to the default icon.
                if (result != null) {
                    iv_profileHeader.setImageBitmap(BitmapUtils.toRoundCorner(result, 15));
                } else {
                    setDefaultProfileImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
    //监听成员状态
    VIPManager.MemberStatusListener mMemberStatusListener = new VIPManager.MemberStatusListener() {
        @Override
        public void onChange(String member_status) {
            // Status "1" is handled as an active member; any other value as not a member. The
            // profile copy, the cached VIP state and the text-link/honour-icon switch are updated
            // together so they stay in agreement.
            if (member_status.equals("1")) {
                if (userInfo != null && userInfo.weiboUserEntry != null) {
                            userInfo.weiboUserEntry.isVip = true;
                }
                //将开关设为false
                Prefs.setVIPRenewToastState(getActivity(), false);
                //将荣誉图标打开
                Prefs.setUnreliableVIPState(getActivity(), true);
                tvVipTip.setVisibility(View.GONE);
                ivVipHonour.setVisibility(View.VISIBLE);

            } else {
                if (userInfo != null && userInfo.weiboUserEntry != null) {
                            userInfo.weiboUserEntry.isVip = false;
                }
                //隐藏荣誉图标
                Prefs.setUnreliableVIPState(getActivity(), false);
                tvVipTip.setVisibility(View.VISIBLE);
                ivVipHonour.setVisibility(View.GONE);
            }
        }
    };
}
