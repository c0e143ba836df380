/*
 * Settings screen for automatic media backup: it turns the backup on or off, chooses photo and
 * video content, opens the local folder picker and the cloud backup folder, and claims a one-time
 * extra-space reward. The master switch and reward state live in Prefs, while the photo and video
 * flags and the last backup time live in VDiskDB settings. Checkbox changes go through
 * onCheckedChanged to backupSwitch or the photo and video updaters, which start, stop or pause the
 * backup service with package-bound intents. A receiver registered in onCreate and unregistered in
 * onDestroy turns upload broadcasts and connectivity changes into progress UI, using mTotalCount
 * and mCurrentIndex. The reward request goes out through VDiskEngine and comes back in
 * handleServiceResult.
 */
package com.sina.weipan.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.backup.BackupUtils;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.exception.VDiskException;

import java.util.List;

/**
 * The activity is its own click, checked-change and service-result listener, so onClick,
 * onCheckedChanged and handleServiceResult each switch on a view id or request code to tell the
 * sources apart.
 */
public class BackUpSettingActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, VDFetchDataEventHandler {
    private static final String TAG = BackUpSettingActivity.class
            .getSimpleName();

    /**
     * Request code for backupAddSpace, matched in handleServiceResult and onActivityResult. The
     * folder chooser is also started with the literal 0, so an OK result from it matches this
     * value in onActivityResult too.
     */
    private static final int REQUEST_ADD_SPACE = 0;

    private LinearLayout mBackupSwitchLayout;

    private CheckBox mBackupSwitchCheckBox;

    private RelativeLayout mWatchCloudLayout;

    private RelativeLayout llAddSpace;
    private Button mBtnAddSpace;
    private ProgressBar pbAddSpace;
    private TextView tvAddSpaceToast;

    private RelativeLayout mBackupType;

    private RelativeLayout mPhotoLayout;

    private RelativeLayout mVideoLayout;

    private CheckBox mPhotoCheckBox;

    private CheckBox mVideoCheckBox;

    private LinearLayout mBackupingState;

    private TextView mTvBackupState;

    private ProgressBar mPbBackupProgress;

    private TextView mTvBackupPercent;

    /**
     * Backup path label built by updateBackupPath from the master, photo and video checkboxes.
     */
    private String mSBPath;

    private TextView mBackupTime;

    private Button mBackupNow;

    private RelativeLayout mChooseBackupDir;

    /**
     * Indeterminate wait indicator, shown by updateBackupNowState(true) and by backupSwitch when
     * the service is started.
     */
    private ProgressBar mPbBackupLoading;

    // backup progress
    private int mTotalCount = 0;
    /**
     * 1-based position of the file being uploaded. START_ALL sets it to 1, and FINISH_ONE
     * recomputes it from the remaining count, clamped to the range 1..mTotalCount.
     */
    private int mCurrentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or they return null.
        setContentView(R.layout.backup_setting_activity);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.backup_setting));
        VDiskApplication.getInstance().addActivity(this);

        mBackupSwitchLayout = (LinearLayout) findViewById(R.id.backupswitchlayout);
        mPhotoLayout = (RelativeLayout) findViewById(R.id.photolayout);
        mVideoLayout = (RelativeLayout) findViewById(R.id.videolayout);
        mBackupType = (RelativeLayout) findViewById(R.id.rl_backup_type);
        mChooseBackupDir = (RelativeLayout) findViewById(R.id.choose_backup_dir);

        llAddSpace = (RelativeLayout) findViewById(R.id.ll_add_space);
        pbAddSpace = (ProgressBar) findViewById(R.id.pb_add_space);
        tvAddSpaceToast = (TextView) findViewById(R.id.tv_add_space_toast);
        mBtnAddSpace = (Button) findViewById(R.id.btn_add_space);
        mBtnAddSpace.setOnClickListener(this);

        mTvBackupPercent = (TextView) findViewById(R.id.tv_backup_percent);
        mTvBackupState = (TextView) findViewById(R.id.tv_backup_state);
        mPbBackupProgress = (ProgressBar) findViewById(R.id.pb_backup_progress);
        mPbBackupLoading = (ProgressBar) findViewById(R.id.pb_backup_loading);

        mBackupSwitchLayout.setOnClickListener(this);
        mPhotoLayout.setOnClickListener(this);
        mVideoLayout.setOnClickListener(this);
        mChooseBackupDir.setOnClickListener(this);

        mBackupSwitchCheckBox = (CheckBox) findViewById(R.id.backup_switch_checkbox);

        mPhotoCheckBox = (CheckBox) findViewById(R.id.photo_checkbox);
        mVideoCheckBox = (CheckBox) findViewById(R.id.video_checkbox);

        mWatchCloudLayout = (RelativeLayout) findViewById(R.id.watch_cloud_backup_dir);
        mBackupTime = (TextView) findViewById(R.id.tv_backup_ltime);
        mWatchCloudLayout.setOnClickListener(this);

        mBackupNow = (Button) findViewById(R.id.btn_backup_now);
        mBackupNow.setOnClickListener(this);

        mBackupingState = (LinearLayout) findViewById(R.id.ll_backup_state);

        // This listener is attached after the saved state is loaded, so setChecked in
        // getBackupToogledState does not run backupSwitch like a user tap.
        getBackupToogledState();
        // The master checkbox listener is attached only here, after its restored value has been
        // applied.
        mBackupSwitchCheckBox.setOnCheckedChangeListener(this);
        // One filter covers the app's upload lifecycle actions and system connectivity changes. It
        // is registered here and unregistered in onDestroy, so the receiver lives exactly as long
        // as the activity.
        IntentFilter intf = new IntentFilter();
        intf.addAction("com.sina.weipan.action.UPLOAD_START");
        intf.addAction("com.sina.weipan.action.UPLOAD_START_ALL");
        intf.addAction("com.sina.weipan.action.UPLOAD_FINISH_ONE");
        intf.addAction("com.sina.weipan.action.UPLOAD_FINISH");
        intf.addAction("com.sina.weipan.action.UPLOAD_FAILED");
        intf.addAction("com.sina.weipan.action.UPLOAD_BACKUP_CLOSED");
        intf.addAction("com.sina.weipan.action.UPLOAD_PROGRESS");
        intf.addAction("com.sina.weipan.action.UPLOAD_RESTART");
        intf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(mReceiver, intf);

        // getBackupToogledState, through updateBackupToogledState and initBackupSettings, has
        // already loaded the saved photo and video values. Attaching these listeners afterwards
        // keeps that restore from writing the DB or calling backupRestart.
        mPhotoCheckBox.setOnCheckedChangeListener(this);
        mVideoCheckBox.setOnCheckedChangeListener(this);

        // Runs after the checkboxes hold their restored values, because the path is derived from
        // them.
        updateBackupPath();
        BackupUtils.scanDirAsync(BackUpSettingActivity.this);

        // 夜间模式
        if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
            setNightTheme();
        } else {
            clearNightTheme();
        }
    }

    /**
     * Multiplies gray into the add-space button background, the add-space row background and
     * imageView2's drawable. Each one is null-checked because a view may have no background or
     * drawable.
     */
    private void setNightTheme() {
        if (((Button) findViewById(R.id.btn_add_space)).getBackground() != null)
            ((Button) findViewById(R.id.btn_add_space)).getBackground()
                    .setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        if (((RelativeLayout) findViewById(R.id.ll_add_space)).getBackground() != null)
            ((RelativeLayout) findViewById(R.id.ll_add_space)).getBackground()
                    .setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        if (((ImageView) findViewById(R.id.imageView2)).getDrawable() != null)
            ((ImageView) findViewById(R.id.imageView2)).getDrawable()
                    .setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Reverses setNightTheme by removing the color filter from the same three drawables, again
     * skipping any that are null.
     */
    private void clearNightTheme() {
        if (((Button) findViewById(R.id.btn_add_space)).getBackground() != null)
            ((Button) findViewById(R.id.btn_add_space)).getBackground()
                    .clearColorFilter();
        if (((RelativeLayout) findViewById(R.id.ll_add_space)).getBackground() != null)
            ((RelativeLayout) findViewById(R.id.ll_add_space)).getBackground()
                    .clearColorFilter();
        if (((ImageView) findViewById(R.id.imageView2)).getDrawable() != null)
            ((ImageView) findViewById(R.id.imageView2)).getDrawable()
                    .clearColorFilter();
    }

    /**
     * Only reloads the photo and video checkboxes. It is called each time the backup panel is
     * shown as enabled.
     */
    private void initBackupSettings() {
        getAutoBackUpContentToogledState();
    }

    /**
     * Refreshes the last-backup label, sends the backup service an intent with the "pause" extra,
     * then broadcasts a mode change. It is used on the restart broadcast, on loss of Wi-Fi while
     * backup is on, and on photo or video changes.
     */
    private void backupRestart() {
        Logger.d(TAG, "backup restart...");
        setBackupTime();
        Intent bitent = new Intent(
                "com.sina.backupservice.action.BACKUP_SERVICE_ACTION");
        bitent.putExtra("pause", true);
        // Binding the intent to this package makes it explicit, which Android 5.0 and later
        // require for startService. An implicit service intent there throws
        // IllegalArgumentException.
        bitent.setPackage(getPackageName());
        startService(bitent);
        sendBroadcast(new Intent("com.sina.weipan.action.UPLOAD_MODE_CHANGED"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same report key is used in onPause, so each resume/pause pair measures time spent on
        // this screen.
        UserReport.onResume(this, "more_backup_duration");
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserReport.onPause(this, "more_backup_duration");
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver before super.onDestroy, pairing with the registerReceiver call
        // in onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Broadcasts registered this way arrive on the main thread, so each branch can update views
     * directly.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.sina.weipan.action.UPLOAD_START".equals(action)) {
                Logger.d(TAG, "backup started!");
                // UPLOAD_START is only logged. The progress bar is set up by START_ALL and
                // FINISH_ONE.
                int total = intent.getIntExtra("left", 0);
                Logger.d(TAG, "onReceive ACTION_UPLOAD_START total: " + total);
            } else if ("com.sina.weipan.action.UPLOAD_START_ALL".equals(action)) {
                Logger.d(TAG, "backup ACTION_UPLOAD_START_ALL!");
                int total = intent.getIntExtra("total", 0);
                Logger.d(TAG, "onReceive ACTION_UPLOAD_START_ALL total: "
                        + total);
                // Switches the UI into backing-up mode, then starts the counter at 1 of total, for
                // example 1/12.
                updateBackupNowState(true);
                mTotalCount = total;
                mCurrentIndex = 1;
                mTvBackupState.setText("正在备份...");
                mPbBackupProgress.setVisibility(View.VISIBLE);
                mPbBackupProgress.setMax(mTotalCount);
                mPbBackupProgress.setProgress(mCurrentIndex);
                mTvBackupPercent.setVisibility(View.VISIBLE);
                mTvBackupPercent.setText(mCurrentIndex + "/" + mTotalCount);
            } else if ("com.sina.weipan.action.UPLOAD_FINISH_ONE".equals(action)) {
                Logger.d(TAG, "backup ACTION_UPLOAD_FINISH_ONE!");
                int left = intent.getIntExtra("left", 0);
                Logger.d(TAG, "left: " + left);
                // If more files remain than the known total, the total grows to match. This
                // happens, for example, when the screen opened mid-backup with mTotalCount still
                // 0.
                if (mTotalCount <= left) {
                    mTotalCount = left;
                }
                // Example: total 10 and left 7 gives 10 - 7 + 1 = 4, shown as 4/10. With left 0 it
                // gives 11, which the clamp below reduces to 10.
                mCurrentIndex = mTotalCount - left + 1;
                mCurrentIndex = Math.min(mTotalCount, mCurrentIndex);
                mCurrentIndex = Math.max(1, mCurrentIndex);
                mTvBackupState.setText("正在备份...");
                mPbBackupProgress.setVisibility(View.VISIBLE);
                mPbBackupProgress.setMax(mTotalCount);
                mPbBackupProgress.setProgress(mCurrentIndex);
                mTvBackupPercent.setVisibility(View.VISIBLE);
                mTvBackupPercent.setText(mCurrentIndex + "/" + mTotalCount);

            } else if ("com.sina.weipan.action.UPLOAD_FINISH".equals(action)) {
                Logger.d(TAG, "backup finished!");
                setBackupTime();
                updateBackupNowState(false);
                // The finished style and text come from theme attributes, so day and night themes
                // resolve different resources.
                mBackupNow.setBackgroundResource(Utils.getResIdFromAttribute(
                        BackUpSettingActivity.this,
                        R.attr.btn_backup_now_finished));
                mBackupNow.setTextColor(Utils.getResDataFromAttribute(
                        BackUpSettingActivity.this,
                        R.attr.btn_backup_now_finished_text_color));
                mBackupNow.setText(getString(R.string.backup_finished_toast));
            } else if ("com.sina.weipan.action.UPLOAD_FAILED".equals(action)) {
                Logger.d(TAG, "backup failed!");
                setBackupTime();
                updateBackupNowState(false);
            } else if ("com.sina.weipan.action.UPLOAD_BACKUP_CLOSED".equals(action)) {
                Logger.d(TAG, "receiver backup closed.....");
                // Hides the content and reward panels and the progress UI. The master checkbox
                // itself is left unchanged.
                updateBackupToogledState(false);
                updateBackupNowState(false);
            } else if ("com.sina.weipan.action.UPLOAD_PROGRESS".equals(action)) {
                Logger.d(TAG, "receiver bakcup progress.....");
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Logger.d(TAG, "backup CONNECTIVITY_ACTION!");
                // When Wi-Fi is not the active network and backup is enabled, backupRestart sends
                // the pause intent to the service.
                if (!NetworkUtil.isWiFiActive(BackUpSettingActivity.this)) {
                    if (Prefs.getBackupPrefs(BackUpSettingActivity.this)) {
                        backupRestart();
                    }
                }
            } else if ("com.sina.weipan.action.UPLOAD_RESTART".equals(action)) {
                backupRestart();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the reward request and the folder chooser use request code 0. Any OK result
        // therefore shows the waiting state and the enabled panels.
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_ADD_SPACE) {
            updateBackupNowState(true);
            updateBackupToogledState(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_add_space:
            UserReport.onEvent(this, "more_backup_getting");
            // The spinner stays visible until handleServiceResult hides it for this request code.
            pbAddSpace.setVisibility(View.VISIBLE);
            VDiskEngine.getInstance(this).backupAddSpace(this,
                    REQUEST_ADD_SPACE);
            break;
        case R.id.backupswitchlayout:
            // toggle fires onCheckedChanged, which runs backupSwitch just like tapping the
            // checkbox.
            mBackupSwitchCheckBox.toggle();
            break;
        case R.id.choose_backup_dir:
            UserReport.onEvent(this, "more_backup_select_albums");
            Intent intent = new Intent();
            intent.setClass(this, BackupChooseDirActivity.class);
            // Uses request code 0, the same value as REQUEST_ADD_SPACE, which onActivityResult
            // checks.
            startActivityForResult(intent, 0);
            break;
        case R.id.watch_cloud_backup_dir:
            UserReport.onEvent(this, "more_backup_route_display");
            Intent intent2 = new Intent();
            intent2.setClass(this, BackUpFileActivity.class);
            // Cloud-side folder passed to the file browser through the "path" extra.
            String path = "/手机备份";
            intent2.putExtra("path", path);
            startActivity(intent2);
            break;
        case R.id.photolayout:
            mPhotoCheckBox.toggle();
            break;
        case R.id.videolayout:
            mVideoCheckBox.toggle();
            break;
        case R.id.btn_backup_now:
            // Acts only while backup is off. setChecked(true) fires the listener and so runs
            // backupSwitch(true), but only when Wi-Fi is active; otherwise a toast is shown and
            // nothing changes.
            if (!mBackupSwitchCheckBox.isChecked()) {
                if (!NetworkUtil.isWiFiActive(this)) {
                    Utils.showToastString(BackUpSettingActivity.this,
                            "请在WIFI环境下进行备份", Toast.LENGTH_SHORT);
                } else {
                    mBackupSwitchCheckBox.setChecked(true);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The master, photo and video checkboxes share this callback, so it dispatches on the view
        // id.
        switch (buttonView.getId()) {
        case R.id.backup_switch_checkbox:
            backupSwitch(isChecked);
            break;
        case R.id.photo_checkbox:
            UserReport.onEvent(this, "more_backup_photo_switcher",
                    UserReport.EVENTS_ON_OFF.valueOf(isChecked));
            updateAutoBackUpPhotoToogledState(isChecked);
            break;
        case R.id.video_checkbox:
            UserReport.onEvent(this, "more_backup_video_switcher",
                    UserReport.EVENTS_ON_OFF.valueOf(isChecked));
            updateAutoBackUpVideoToogledState(isChecked);
            break;
        default:
            break;
        }
    }

    /**
     * Persists the switch and clears the new-feature tip before updateBackupPath reads the
     * checkbox. When turned off, it stops the service and resets the DB backup settings. When
     * turned on, it starts the service only if at least one local folder has been chosen, and
     * otherwise opens the folder chooser.
     */
    private void backupSwitch(boolean isChecked) {

        UserReport.onEvent(this, "more_auto_backup_switcher",
                UserReport.EVENTS_ON_OFF.valueOf(isChecked));

        Prefs.updateAutoBackupPref(this, isChecked);
        Prefs.setIsShowBackupNewTip(this, false);
        updateBackupPath();

        if (isChecked == false) {
            Intent bitent = new Intent(
                    "com.sina.backupservice.action.BACKUP_SERVICE_ACTION");
            // The "stop" extra ends the service's work, unlike the "pause" extra used by
            // backupRestart.
            bitent.putExtra("stop", true);
            bitent.setPackage(getPackageName());
            startService(bitent);
            VDiskDB db = VDiskDB.getInstance(this);
            db.resetBackupSettings();
            updateBackupToogledState(false);
            updateBackupNowState(false);
            // Restores the normal button style, replacing the finished style set by the
            // UPLOAD_FINISH branch.
            mBackupNow.setBackgroundResource(Utils.getResIdFromAttribute(
                    BackUpSettingActivity.this, R.attr.btn_backup_now));
            mBackupNow.setTextColor(Utils.getResDataFromAttribute(
                    BackUpSettingActivity.this,
                    R.attr.btn_backup_now_text_color));
            mBackupNow.setText(getString(R.string.auto_backup_now));
        } else {
            List<String> chosedDirPaths = BackupUtils
                    .getChosedDirPaths(BackUpSettingActivity.this);
            // A null or empty folder list sends the user to the chooser instead. The checkbox
            // stays checked and the service is not started.
            if (chosedDirPaths != null && !chosedDirPaths.isEmpty()) {
                mPbBackupLoading.setVisibility(View.VISIBLE);
                mTvBackupState.setText("请稍候...");
                startService(new Intent(
                        "com.sina.backupservice.action.BACKUP_SERVICE_ACTION").setPackage(getPackageName()));
                updateBackupToogledState(true);
                updateBackupNowState(true);
            } else {
                // no album chosen yet: let the user pick the backup directories first
                UserReport.onEvent(this, "more_backup_select_albums");
                Intent intent = new Intent();
                intent.setClass(this, BackupChooseDirActivity.class);
                startActivityForResult(intent, 0);
            }
        }
        // The backup-now button ends hidden after either branch.
        mBackupNow.setVisibility(View.GONE);
    }

    /**
     * Changes only the visibility of the panels and hint text, never the checkbox state.
     */
    private void updateBackupToogledState(boolean isChecked) {
        if (isChecked) {
            mBackupType.setVisibility(View.VISIBLE);
            // The reward row shows until Prefs records that the space was claimed, either on
            // success or on error 40623 in handleServiceResult.
            if (!Prefs.getBackupAddSpaceState(this)) {
                llAddSpace.setVisibility(View.VISIBLE);
            } else {
                llAddSpace.setVisibility(View.GONE);
            }
            // setChecked fires a listener only when the value changes. Reloading values that
            // already match the checkboxes therefore triggers no DB write or restart.
            initBackupSettings();
            tvAddSpaceToast.setVisibility(View.VISIBLE);
            tvAddSpaceToast
                    .setText(getString(R.string.backup_switch_hint_open_text));
        } else {
            mBackupType.setVisibility(View.GONE);
            llAddSpace.setVisibility(View.GONE);
            tvAddSpaceToast.setVisibility(View.VISIBLE);
            tvAddSpaceToast
                    .setText(getString(R.string.backup_switch_hint_close_text));
        }
        setBackupTime();
    }

    /**
     * true shows the waiting indicator and state text, while false clears and hides all progress
     * views.
     */
    private void updateBackupNowState(boolean isChecked) {
        Logger.d(TAG, "updateBackupNowState:" + isChecked);
        if (isChecked) {
            mBackupNow.setVisibility(View.GONE);
            mBackupingState.setVisibility(View.VISIBLE);
            mPbBackupLoading.setVisibility(View.VISIBLE);
            mTvBackupState.setVisibility(View.VISIBLE);
            mTvBackupState.setText("请稍候...");
        } else {
            mBackupNow.setVisibility(View.VISIBLE);
            mBackupingState.setVisibility(View.GONE);
            mPbBackupLoading.setVisibility(View.GONE);
            mTvBackupState.setVisibility(View.GONE);
            mTvBackupState.setText("");
            mPbBackupProgress.setVisibility(View.GONE);
            mTvBackupPercent.setVisibility(View.GONE);
            mTvBackupPercent.setText("");
        }
        // This last line runs after both branches, so the backup-now button is hidden either way.
        mBackupNow.setVisibility(View.GONE);
    }

    /**
     * An empty or missing "backupTime" setting leaves the label as it was. It is neither hidden
     * nor cleared.
     */
    private void setBackupTime() {
        VDiskDB mDb = VDiskDB.getInstance(this);
        String date = mDb.getSettingValue("backupTime", "");
        String backupTime;
        if (!TextUtils.isEmpty(date)) {
            backupTime = String.format(getString(R.string.backup_ltime), date);
            mBackupTime.setVisibility(View.VISIBLE);
            mBackupTime.setText(backupTime);
        }
    }

    /**
     * Applies the saved master switch to the checkbox, the progress area and the panels before any
     * listener is attached.
     */
    private void getBackupToogledState() {
        boolean toogledState = Prefs.getBackupPrefs(this);
        mBackupSwitchCheckBox.setChecked(toogledState);
        updateBackupNowState(toogledState);
        updateBackupToogledState(toogledState);
    }

    private void getAutoBackUpContentToogledState() {
        VDiskDB db = VDiskDB.getInstance(this);
        // Unset values default to "true". Boolean.valueOf returns true only for "true" in any
        // letter case, and false for everything else.
        Boolean photoToogled = Boolean.valueOf(db.getSettingValue(
                "photoToogled", "true"));
        Boolean videoToogled = Boolean.valueOf(db.getSettingValue(
                "videoToogled", "true"));
        mPhotoCheckBox.setChecked(photoToogled);
        mVideoCheckBox.setChecked(videoToogled);
    }

    /**
     * Saves the photo flag and recomputes the path. If both content types are now off, backup is
     * switched off entirely; otherwise the service is paused and restarted with the new mode.
     */
    private void updateAutoBackUpPhotoToogledState(boolean isChecked) {
        Logger.d(TAG, "updateAutoBackUpPhotoToogledState");
        VDiskDB db = VDiskDB.getInstance(this);
        db.setSettingValue("photoToogled", String.valueOf(isChecked));
        updateBackupPath();
        if (isChecked == false && mVideoCheckBox.isChecked() == false) {
            backupSwitch(false);
            // The box is still checked here, so this setChecked fires onCheckedChanged, and
            // backupSwitch(false) runs a second time.
            mBackupSwitchCheckBox.setChecked(false);
        } else {
            updateBackupNowState(true);
            backupRestart();
        }
    }

    /**
     * Mirror of the photo updater for the video flag. Turning off the last enabled type switches
     * the whole backup off.
     */
    private void updateAutoBackUpVideoToogledState(boolean isChecked) {
        Logger.d(TAG, "updateAutoBackUpVideoToogledState");
        VDiskDB db = VDiskDB.getInstance(this);
        db.setSettingValue("videoToogled", String.valueOf(isChecked));
        updateBackupPath();
        if (isChecked == false && mPhotoCheckBox.isChecked() == false) {
            backupSwitch(false);
            // As in the photo case, this setChecked fires onCheckedChanged and runs
            // backupSwitch(false) again.
            mBackupSwitchCheckBox.setChecked(false);
        } else {
            updateBackupNowState(true);
            backupRestart();
        }
    }

    /**
     * Picks the path label. With backup off, or with photo and video in the same state, the label
     * is the root folder. With exactly one type on, its subfolder is appended; for example, photo
     * on and video off gives root plus the picture subfolder.
     */
    private void updateBackupPath() {

        String prePath = "备份路径: ";
        String rootPath = prePath + "我的微盘/手机备份";

        if (mBackupSwitchCheckBox.isChecked() == false) {
            mSBPath = rootPath;
        } else {
            boolean isPhotoToogle = mPhotoCheckBox.isChecked();
            boolean isVideoToogle = mVideoCheckBox.isChecked();
            // The XOR is true only when exactly one type is on, so both on and both off fall
            // through to the root path.
            if (!(isPhotoToogle ^ isVideoToogle)) {
                mSBPath = rootPath;
            } else if (isPhotoToogle) {
                mSBPath = rootPath + "/图片";
            } else {
                mSBPath = rootPath + "/视频";
            }
        }

    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data,
            Bundle session) {
        switch (requestCode) {
        case REQUEST_ADD_SPACE:
            pbAddSpace.setVisibility(View.INVISIBLE);
            if (errCode == 0) {
                // On success data holds the quota in bytes as a Long. The division truncates to
                // whole GiB, so 5368709120 gives 5 and anything under 1 GiB gives 0.
                long quato = (Long) data;
                Prefs.setBackupAddSpaceState(this, true);
                int size = (int) (quato / 1024 / 1024 / 1024);
                Utils.showToastString(this, "您已成功获取 " + size + "GB 空间奖励!",
                        Toast.LENGTH_SHORT);
                llAddSpace.setVisibility(View.GONE);
                // notify the space view that the quota changed
                Intent intent = new Intent(
                        "com.sina.remoteservice.action.VDISK_TASK_FINISH_ACTION");
                sendBroadcast(intent);
            } else {
                VDiskException.toastErrMessage(this, errCode);
                // For this error code the row is also hidden and the reward marked as claimed, as
                // on success, after the error toast is shown.
                if (errCode == 40623) {
                    Prefs.setBackupAddSpaceState(this, true);
                    llAddSpace.setVisibility(View.GONE);
                }
            }
            break;
        }
    }
}
