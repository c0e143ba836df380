/*
 * Full-screen text reader that opens the local file named by the intent's data URI and hands it,
 * with a charset and a start offset, to DrawTextView for paged drawing. Popups for the menu, text
 * size with background, and brightness sit over the page. Reader settings live in the default
 * SharedPreferences, and a Database keeps the last position per file path plus bookmarks. onCreate
 * and onNewIntent both go through start. onResume lengthens the system screen-off timeout and
 * hides the progress notification, and onPause undoes both, closes the file stream and saves the
 * position. An ad-eligibility request sent at creation returns through handleServiceResult, which
 * may create an interstitial manager whose callbacks add and remove overlay windows.
 */
package com.sina.weipan.reader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galribex.AdViewTargeting;
import com.galribex.interfaces.AdInstlInterface;
import com.galribex.screen.interstitial.AdInstlManager;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.SplashActivity;
import com.sina.weipan.pay.VIPPayActivity;
import com.sina.weipan.reader.utils.Popup;
import com.sina.weipan.reader.utils.VDisk;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.ByteOrderMarkDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for popup buttons, as the interstitial's callback target and as
 * the receiver of VDiskEngine results, so each of these paths dispatches on view ids or request
 * flags below.
 */
public class ReaderActivity extends SherlockFragmentActivity implements OnClickListener,
        AdInstlInterface, VDFetchDataEventHandler {
    public static final String TAG = ReaderActivity.class.getSimpleName();

    /**
     * Request code for BookmarkActivity, checked in onActivityResult.
     */
    private static final int REQUEST_BOOKMARK = 1;
    /**
     * Flag for the ad-eligibility request; handleServiceResult matches the engine's reply against
     * it, which is a separate channel from activity results, so it does not clash with
     * REQUEST_BOOKMARK.
     */
    private static final int REQUEST_GET_IS_SHOW_AD = 1001;

    private PopupWindow mSettingPopup;// 菜单
    private PopupWindow mTextSizePopup;
    private PopupWindow mBrightnessPopup;
    private CheckBox mBrightnessSystemCheckBox;
    private SeekBar mBrightnessSeekbar;
    private GoToDialog mGoToDialog = null;
    private DrawTextView mTextView;
    private Database mDatabase;
    private VDisk mVDisk;
    private String mFilePath;
    private String mCharset;
    /**
     * Page start offset restored from the saved state bundle; start uses it only while
     * isSavedInstanceState is true.
     */
    private long mProgress;
    /**
     * Reset in onNewIntent so a newly delivered file opens at its own initPos instead of the
     * restored offset.
     */
    private boolean isSavedInstanceState = false;
    /**
     * Set only when the user leaves by the back key or the back button. onPause then skips the
     * progress notification, and onDestroy cancels any notification still showing.
     */
    private boolean backFlag = false;

    /**
     * Whitelist used by getFileCharset; a detected name not found here by exact string match is
     * replaced with GBK.
     */
    private static List<String> acceptCharset = new ArrayList<String>();

    private static String[] acceptArray = new String[] {
            "ANSI", "GB2132", "GBK", "GB18030", "UTF-16LE", "UTF-8"
    };

    static {
        for (String item : acceptArray) {
            acceptCharset.add(item);
        }
    }

    private View mBottomPanel;
    private View mTopPanel;
    TextView mTvSeekPop;
    SeekBar mSeekBar;
    TextView mTvSeekProgress;
    /**
     * Set when the menu key opens or closes the menu, so the popup's key listener swallows the
     * next key event it receives instead of toggling again.
     */
    private boolean mPopupShowed;

    /**
     * Closing waits 1000 ms before refreshing and redrawing the page, which lets the dismissal
     * finish first; opening goes straight to showSettingsPopup.
     */
    private void toggleSettingPopup() {
        if (mSettingPopup != null && mSettingPopup.isShowing()) {
            mSettingPopup.dismiss();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "refresh");
                    mTextView.refresh();
                    mTextView.invalidate();
                }
            }, 1000);
        } else {
            showSettingsPopup();
        }
    }

    /**
     * Window attribute changes, such as the brightness set through setAttributes in
     * setScreenBrightness, end here, so the page is redrawn after each change; the null check
     * covers calls made before start has found the view.
     */
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        Logger.d(TAG, "onWindowAttributesChanged");

        if (mTextView != null) {
            mTextView.refresh();
        }
    }

    /**
     * Regaining focus, for example after a popup or dialog closes, redraws the page; the null
     * check covers calls that come before start runs.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.d(TAG, "onWindowFocusChanged");

        if (mTextView != null) {
            mTextView.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both window calls must come before super.onCreate and setContentView, because
        // requestWindowFeature fails once content has been added.
        fullScreen();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        
        // The layout is inflated here and again in start, so every view lookup has to follow
        // start.
        setPagerContent();

        mDatabase = new Database(this);

        // The offset is restored only when the bundle carries the flag written by
        // onSaveInstanceState; otherwise mProgress stays 0 and the intent's initPos is used.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isSavedInstanceState")) {
            isSavedInstanceState = savedInstanceState.getBoolean("isSavedInstanceState");
            mProgress = savedInstanceState.getLong("pageStartPos");
        }

        start(getIntent());
        // The reply arrives in handleServiceResult under REQUEST_GET_IS_SHOW_AD and decides
        // whether an interstitial manager is created.
        VDiskEngine.getInstance(this).getIsShowAd(this, REQUEST_GET_IS_SHOW_AD, "15", null);

        // 适应亮度
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // This runs after start, so it overrides the brightness start applied: -1 means follow the
        // system, and the system flag (default true) forces -1 whatever value is stored. Example:
        // stored 0.5 with the flag false gives 0.5, but stored 0.5 with the flag true gives -1.
        float readerBrightness = settings.getFloat("reader_brightness", -1);
        boolean readerBrightnessSystem = settings.getBoolean("reader_brightness_system", true);
        if (readerBrightnessSystem)
            readerBrightness = -1;
        setScreenBrightness(readerBrightness);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent");
        // Replacing the activity's intent keeps getIntent consistent with the file now being
        // shown.
        setIntent(intent);
        // Clearing the flag makes start use the new intent's initPos rather than an offset saved
        // for the previous file.
        isSavedInstanceState = false;
        start(intent);

    }

    /**
     * Original system screen-off timeout, read in onResume and written back in onPause.
     */
    private int screen_off_timeout;
    /**
     * Set only after the original timeout was read successfully, so onPause never writes back a
     * value that was not read.
     */
    private boolean screen_off_timeout_changed;

    @Override
    protected void onResume() {
        super.onResume();
        Umeng.onPageStartAndResume(this);

        try {
            // Saves the user's timeout, then sets it to one hour (1000 * 60 * 60 = 3,600,000 ms)
            // so the screen stays on while reading; if the setting is missing, the flag stays
            // false and nothing is changed.
            screen_off_timeout = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    1000 * 60 * 60);
            screen_off_timeout_changed = true;
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "onResume");
        try {
            // The notification shown in onPause is removed once the reader is in front again;
            // failures are only logged.
            hideNotify(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取文件编码格式
    private String getFileCharset(String filePath) {
        // The detectors are tried in the order added, BOM first, then parsing, then jchardet, then
        // ASCII, over at most the first 512 bytes. A null result, a name not in acceptCharset, or
        // any exception gives GBK. Example: a detected "windows-1252" is not in the list, so GBK
        // is returned.
        String mCharset = null;
        CodepageDetectorProxy charsetDetector = CodepageDetectorProxy.getInstance();
        charsetDetector.add(new ByteOrderMarkDetector()); // 在文件读取时会检测文件是否包含BOM标记
        charsetDetector.add(new ParsingDetector(true));
        charsetDetector.add(JChardetFacade.getInstance());
        charsetDetector.add(ASCIIDetector.getInstance());
        Charset charset = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // Only the underlying FileInputStream is closed in finally, which releases the file
            // descriptor the buffer reads from.
            BufferedInputStream bis = new BufferedInputStream(fis);
            charset = charsetDetector.detectCodepage(bis, 512);// 软编码检测的一种方法
            if (charset == null)
                mCharset = "GBK";
            else {
                mCharset = charset.name();
                if (!acceptCharset.contains(mCharset)) {
                    mCharset = "GBK";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCharset = "GBK";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.d(TAG, "charset: " + (charset == null ? "null" : charset.name()) + ", mCharset: "
                + mCharset);
        return mCharset;
    }

    /**
     * Sets the content view again so each new intent gets a fresh DrawTextView, then applies text
     * size, brightness and theme before opening the file, and finally refreshes.
     */
    private void start(Intent intent) {
        setPagerContent();
        mTextView = (DrawTextView)findViewById(R.id.textview);
        
        // A tap in the page's centre opens or closes the menu popup and redraws the page.
        mTextView.setOnCenterClickListener(new DrawTextView.OnCenterClickListener() {

            @Override
            public void onClick() {
                toggleSettingPopup();
                mTextView.refresh();
            }
        });

        // 读取文字大小
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
        // When no size has been saved, the view's own default size is used.
        mTextView.setTextSize(pre.getInt("reader_text_size", mTextView.getDefaultTextSize()));

        float readerBrightness = pre.getFloat("reader_brightness", -1);

        // Brightness is applied here only when a value was ever stored; unlike onCreate, this
        // check does not read the system-brightness flag.
        if (readerBrightness != -1) {
            LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = readerBrightness;
            getWindow().setAttributes(layoutParams);
        }

        setModeNight(mTextView);

        // The intent must carry a data URI and extras holding "charset" and "initPos"; a missing
        // URI or missing extras throws here, outside the try block.
        Uri uri = intent.getData();
        Logger.d(TAG, "uri.getPath: " + uri.getPath());
        mFilePath = uri.getPath();
        mCharset = intent.getExtras().getString("charset");
        long initPos = intent.getExtras().getLong("initPos");
        intent.getExtras().clear();

        try {
            // The offset comes from the restored state after a recreation, otherwise from the
            // caller's initPos. If opening fails, the reader shows a toast and finishes, and
            // mStream and mFileLength keep their earlier values.
            mStream = mTextView.setFilePath(mFilePath, mCharset,
                    isSavedInstanceState ? mProgress : initPos);

            mFileLength = mStream.length();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "文件未找到");
            Toast.makeText(ReaderActivity.this, "打开文件失败，没有找到它", Toast.LENGTH_LONG).show();
            finish();
        }

        // Refreshes at once and again 100 ms later, so the page is laid out again after the view
        // has been measured.
        mTextView.refresh();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTextView.refresh();
            }
        }, 100);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mTextView != null) {
            mTextView.refresh();
        }
    }

    /**
     * Night mode takes priority. Otherwise the stored background index (default 0) selects an
     * entry of BackgroundItem.items, and the same index also selects a child of the style
     * RadioGroup in showTextSizePopup.
     */
    private void setModeNight(DrawTextView textView) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isModeNight = pre.getBoolean("mode_night_preference", false);

        if (isModeNight) {
            textView.setModeNight();
        } else {
            int bgId = pre.getInt("pref_background_id", 0);
            Logger.d(TAG, "pref_background_id: " + bgId);
            BackgroundItem item = BackgroundItem.items.get(bgId);
            Logger.d(TAG, "BackgroundItem: " + item);
            textView.setBackground(item, false);
        }
    }

    /**
     * pager_way_preference true selects act_simple_reader_weipan; false (the default) selects act_reader_weipan.
     */
    private void setPagerContent() {
        //是否为仿真阅读，false代表仿真阅读
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Called from onCreate and from start, so switching this preference takes effect the next
		// time a file is opened.
		if (settings.getBoolean("pager_way_preference", false)){
			 setContentView(R.layout.act_simple_reader_weipan);
		}else{
			setContentView(R.layout.act_reader_weipan);
		}
    	
    }
    
    /**
     * Assigned only in start and closed in onPause.
     */
    private RandomAccessFile mStream;
    /* 文件大小 */
    private long mFileLength;

    /**
     * The order is: restore the timeout, show the notification unless leaving by back, close the
     * stream, dismiss the menu, then save the page start as the resume position for this path.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Umeng.onPageEndAndPause(this);
        if (screen_off_timeout_changed) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    screen_off_timeout);
        }

        if (!backFlag) {
            // 隐藏则显示notify
            try {
                // The notification title is the text after the last slash; for example,
                // "/sdcard/books/a.txt" gives "a.txt". A null path throws, and the catch below
                // absorbs it.
                String title = mFilePath.substring(mFilePath.lastIndexOf("/") + 1);
                showNotify(this, title, mTextView.getProgress());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.d(TAG, "onPause");

        try {
            if (mStream != null) {
                mStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mSettingPopup != null && mSettingPopup.isShowing()) {
            mSettingPopup.dismiss();
        }

        // Uses getPageStartPos rather than percent progress, so the reader can reopen at the exact
        // character offset.
        long pageEndPos = mTextView.getPageStartPos();
        Logger.d(TAG, "pageEndPos: " + pageEndPos);

        // A result of -1 means no saved row exists for this path yet, so one is inserted;
        // otherwise the existing row is updated.
        if (mDatabase.getMarkPos(mFilePath) == -1) {
            mDatabase.addMark(mFilePath, pageEndPos);
        } else {
            mDatabase.updateMark(mFilePath, pageEndPos);
        }
    }

    /**
     * 阅读进度Notification
     */
    private Notification notification;
    /**
     * Built once and reused; showNotify rebuilds it if either the notification's content view or
     * this field is missing.
     */
    private RemoteViews remoteView;
    /**
     * Shared by showNotify and hideNotify so both act on the same notification.
     */
    private static final int NOTIFY_ID = 1002;

    /**
     * Cancels any earlier copy, reuses the Notification object and updates its text, percent label
     * and progress bar. The bar value is capped at 100, so 130 shows a full bar while the label
     * still reads "130%". Tapping it launches SplashActivity the way the launcher does and removes
     * the notification because of FLAG_AUTO_CANCEL.
     */
    private void showNotify(Context mContext, String fileName, int progres) {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_ID);
            String tickerStr = String.format("正在阅读“%s”", fileName);
            if (notification == null) {
                notification = new Notification(R.drawable.notification_download_icon, tickerStr,
                        System.currentTimeMillis());
            }
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            if (notification.contentView == null || remoteView == null) {
                remoteView = new RemoteViews(mContext.getPackageName(),
                        R.layout.reader_notification_layout);
                notification.contentView = remoteView;
            }
            notification.contentView.setTextViewText(R.id.downloadText, tickerStr);
            notification.contentView.setTextViewText(R.id.downloadSumText, progres + "%");
            notification.contentView.setProgressBar(R.id.downloadProgress, 100,
                    progres > 100 ? 100 : progres, false);

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Request code 10 identifies this PendingIntent among others the app creates for the
            // same target.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 10, intent, 0x8000000);
            notification.contentIntent = contentIntent;
            try {
                // notify failures are logged and ignored, so onPause continues.
                notificationManager.notify(NOTIFY_ID, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏Notification
     */
    private void hideNotify(Context mContext) {
        // Called from onResume and, after a back exit, from onDestroy; cancelling an id that is
        // not showing has no effect.
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_ID);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        // The database is closed here, so nothing may call mDatabase after onDestroy; close
        // failures are only logged.
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        try {
            mDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a back exit clears the notification. Any other destroy keeps a notification left by
        // onPause.
        if (backFlag) {
            try {
                hideNotify(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The offset and flag written here are what onCreate checks before it prefers the saved
        // offset to initPos.
        outState.putLong("pageStartPos", mTextView.getPageStartPos());
        outState.putBoolean("isSavedInstanceState", true);
        Logger.d(TAG, "onSaveInstanceState :" + mTextView.getPageStartPos());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Shared preferences for the zoom cases; the night case reads the same preferences again
        // by itself.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        switch (v.getId()) {
            case R.id.btn_back: {
                // Setting the flag before finish makes the following onPause skip the progress
                // notification.
                backFlag = true;
                finish();
                break;
            }
            case R.id.btn_night: {
                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
                boolean isModeNight = pre.getBoolean("mode_night_preference", false);
                ImageButton btn = (ImageButton) v;
                Logger.d(TAG, "isModeNight: " + isModeNight);
                // Switching into night mode shows the sun icon, and switching back restores the
                // stored background and the moon icon; the preference is written at once, so
                // setModeNight picks it up on the next start.
                if (!isModeNight) {
                    mTextView.setModeNight();
                    pre.edit().putBoolean("mode_night_preference", true).commit();
                    btn.setImageResource(R.drawable.reader_icon_sun);
                } else {
                    int bgId = pre.getInt("pref_background_id", 0);
                    Logger.d(TAG, "pref_background_id: " + bgId);
                    BackgroundItem item = BackgroundItem.items.get(bgId);
                    Logger.d(TAG, "BackgroundItem: " + item);
                    mTextView.setBackground(item, false);
                    pre.edit().putBoolean("mode_night_preference", false).commit();
                    btn.setImageResource(R.drawable.reader_icon_night);
                }
                mTextView.refresh();
                break;
            }
            case R.id.btn_brightness: {
                // The menu closes before a sub-popup opens, so only one popup is showing at a
                // time.
                mSettingPopup.dismiss();
                showBrightnessPopup();
                break;
            }
            case R.id.font: {
                mSettingPopup.dismiss();
                showTextSizePopup();
                break;
            }
            case R.id.zoomIn: {
                // zoomIn and zoomOut return the resulting size, which is stored so that start
                // reapplies it next time.
                int textSize = mTextView.zoomIn();
                settings.edit().putInt("reader_text_size", textSize).commit();
                break;
            }
            case R.id.zoomOut: {
                int textSize = mTextView.zoomOut();
                settings.edit().putInt("reader_text_size", textSize).commit();
                break;
            }

            case R.id.btn_collect: {
                ImageButton btnCollect = (ImageButton) v;
                // The tag is a Boolean set by showSettingsPopup and by the seek bar's stop
                // handler, so it describes the page that was showing when the menu last updated
                // it.
                boolean isMarked = (Boolean) v.getTag();
                if (!isMarked) {
                    StringBuilder sb = new StringBuilder();
                    // Trimmed lines are appended until the text passes 50 characters, so the
                    // snippet can go past 50. Example: lines of 30 and 40 characters give 70.
                    for (String str : mTextView.getCurrentPageStrings()) {
                        sb.append(str.trim());
                        if (sb.length() > 50) {
                            break;
                        }
                    }
                    // The page start offset is narrowed to int for storage.
                    mDatabase.addBookMark(mFilePath, (int) mTextView.getPageStartPos(),
                            sb.toString());
                    // Marking the tag true stops a second tap from adding a duplicate bookmark
                    // while the menu stays on the same page.
                    btnCollect.setTag(true);
                    Toast.makeText(this, "添加书签成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "已经添加过书签", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.btn_bookmark: {
                Intent intent = new Intent(this, BookmarkActivity.class);
                // File length and path go to BookmarkActivity, which returns a "position" on
                // RESULT_OK.
                intent.putExtra("fileLength", (int) mFileLength);
                intent.putExtra("file_path", mFilePath);
                startActivityForResult(intent, REQUEST_BOOKMARK);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_BOOKMARK:
                if (resultCode == RESULT_OK) {
                    // A missing extra defaults to -1 and negative values are ignored, so only a
                    // real offset moves the page.
                    int position = data.getIntExtra("position", -1);
                    Logger.d(TAG, "position: " + position);

                    if (position >= 0) {
                        mTextView.refresh(position);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d(TAG, "keyCode: " + keyCode + " ,KEYCODE_MENU: " + KeyEvent.KEYCODE_MENU);
        // The menu key toggles the menu, and the flag keeps the popup's own key listener from
        // acting on the same press.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleSettingPopup();
            // 防止Menu键按下两次
            mPopupShowed = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys turn pages when the preference is on (default true); they are consumed
            // even when it is off.
            boolean prefVolumnKey = PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .getBoolean("pref_volumn_key", true);
            if (prefVolumnKey)
                mTextView.toPrePage();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            boolean prefVolumnKey = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_volumn_key", true);
            if(prefVolumnKey)
                mTextView.toNextPage();
        } else {
            // Only keys not handled above reach the default handling and may return false.
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }


    @Override
    public void onBackPressed() {
        Logger.d(TAG, "onBackPressed");
        // While an ad's own close button is held, back clicks it and clears the reference, so the
        // first back closes the ad and a later back leaves the reader.
        if(closeIv != null) {
            closeIv.performClick();
            closeIv = null;
        } else {
            // Marks a back exit before the default handling finishes the activity.
            backFlag = true;
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releases of the volume keys are consumed as well, to match onKeyDown, so they never
        // reach default handling.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showGotoDialog() {
        // The dialog is built once. Its listener jumps to the chosen percent and closes it, and
        // each showing starts at the current progress.
        if (mGoToDialog == null) {
            mGoToDialog = new GoToDialog(this);
            mGoToDialog.setOnStopTrackingTouch(new GoToDialog.OnStopTrackingTouchListener() {

                @Override
                public void OnStop() {
                    mTextView.goProgressPage(mGoToDialog.getProgress());
                    mGoToDialog.dismiss();
                }
            });
        }

        mGoToDialog.setProgress(mTextView.getProgress());
        mGoToDialog.show();
    }

    /**
     * 获取顶部状态栏高度
     */
    private int getStatusBarHeight() {
        // Looks up the platform dimension by name and returns pixels; when the identifier is not
        // found, the lookup throws and the result stays 0.
        int result = 0;
        try {
            Resources myResources = getResources();
            int resourceId = myResources.getIdentifier("status_bar_height", "dimen", "android");
            result = myResources.getDimensionPixelSize(resourceId);
            Logger.v("dbw", "Status height:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取底部导航栏高度
     */
    private int getNavigationBarHeight() {
        // Same lookup as getStatusBarHeight for the navigation bar; gives 0 when the resource
        // cannot be read.
        int navigationBarHeight = 0;
        try {
            Resources rs = getResources();
            int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            navigationBarHeight = rs.getDimensionPixelSize(id);
            Logger.v("dbw", "Navi height:" + navigationBarHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return navigationBarHeight;
    }

    ImageButton mBtnNight;

    /**
     * The first call inflates the popup, wires the listeners and stores the views in fields. Every
     * call then updates the night icon, the progress bar and label, and the bookmark tag for the
     * current page, slides the top panel in from above and the bottom panel from below, and shows
     * the popup centred over the content.
     */
    private void showSettingsPopup() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        getStatusBarHeight();
        getNavigationBarHeight();

        if (mSettingPopup == null) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with a null root, so it gets no parent layout params;
            // Popup.createDefaultPopup wraps it below.
            final View view = inflater.inflate(R.layout.popup_settings_txt, null, true);
            mTopPanel = view.findViewById(R.id.top);
            mBottomPanel = view.findViewById(R.id.bottom);

            ((TextView) view.findViewById(R.id.title)).setText(mTextView.getTitle());
            view.findViewById(R.id.btn_back).setOnClickListener(this);
            view.findViewById(R.id.btn_bookmark).setOnClickListener(this);
            view.findViewById(R.id.btn_collect).setOnClickListener(this);

            mTvSeekPop = (TextView) view.findViewById(R.id.tv_seek_pop);
            mTvSeekProgress = (TextView) view.findViewById(R.id.tv_progress);
            mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
            mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Jumps to the dragged percent, then reads progress back from the view so the
                    // bar and label show the position actually reached.
                    mTextView.goProgressPage(seekBar.getProgress());
                    mTvSeekProgress.setText(mTextView.getProgress() + "%");
                    seekBar.setProgress(mTextView.getProgress());
                    mTvSeekPop.setVisibility(View.GONE);
                    // The page has changed, so the bookmark tag is recomputed for the new page
                    // start.
                    ImageButton btnCollect = (ImageButton) view.findViewById(R.id.btn_collect);
                    boolean isMarked = mDatabase.isBookmark(mFilePath,
                            mTextView.getPageStartPos());
                    btnCollect.setTag(isMarked);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mTvSeekPop.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Keeps the percent bubble above the thumb and inside the popup. Example:
                    // width 1080, density 3, progress 50 gives popWidth 177 and a margin of 540 -
                    // 88.5, cast to 451. Progress 0 would be -88 and is clamped to 0; progress 100
                    // would be 991 and is clamped to 1080 - 177 = 903.
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    
                    float density = getResources().getDisplayMetrics().density;
                    
                    Logger.d(TAG,
                            "onProgressChanged: mTvSeekPop width: " + mTvSeekPop.getWidth() + ", view width: " + view.getWidth() + ", density: " + density + ", mSeekBar.getThumbOffset();: " + mSeekBar.getThumbOffset());
                    
                    p.gravity = Gravity.TOP | Gravity.LEFT;
                    float popWidth = 59 * density;
                    // The integer division happens before the half-width is subtracted, so the
                    // thumb's position is truncated to whole pixels.
                    p.leftMargin = (int) (view.getWidth() * progress / 100 - popWidth / 2);
                    
                    if (p.leftMargin < 0) {
                        p.leftMargin = 0;
                    } else if (p.leftMargin > view.getWidth() - popWidth) {
                        p.leftMargin = (int) (view.getWidth() - popWidth);
                    }
                    mTvSeekPop.setLayoutParams(p);
                    mTvSeekPop.setText(progress + "%");
                }
            });
            mBtnNight = (ImageButton) view.findViewById(R.id.btn_night);
            boolean isModeNight = settings.getBoolean("mode_night_preference", false);
            mBtnNight
                    .setImageResource(isModeNight ? R.drawable.reader_icon_sun : R.drawable.reader_icon_night);
            mBtnNight.setOnClickListener(this);
            view.findViewById(R.id.font).setOnClickListener(this);
            // The content view must be focusable in touch mode for the OnKeyListener below to
            // receive keys.
            view.setFocusableInTouchMode(true);
            // A tap on the popup's centre area only closes the popup.
            view.findViewById(R.id.center).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSettingPopup.isShowing()) {
                        mSettingPopup.dismiss();
                    }
                }
            });
            view.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Logger.d(TAG, "keyCode: " + keyCode);
                    // Consumes one key event after onKeyDown handled the menu key, so one press
                    // does not both open and close the popup.
                    if (mPopupShowed) {
                        mPopupShowed = false;
                        return true;
                    }

                    // A menu press while the popup is open closes it; every other key is left
                    // unhandled.
                    if (keyCode == KeyEvent.KEYCODE_MENU && mSettingPopup != null
                            && mSettingPopup.isShowing()) {
                        mSettingPopup.dismiss();
                        return true;
                    }

                    return false;
                }
            });
            mSettingPopup = Popup.createDefaultPopup(view);
            // The dismiss listener only logs, so closing the popup by any path does not refresh
            // the page.
            mSettingPopup.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    Logger.d(TAG, "mSettingPopup onDismiss");
                }
            });

            view.findViewById(R.id.btn_brightness).setOnClickListener(this);
        }

        // Read again on every showing because the night button or the style picker may have
        // changed it since the last call.
        boolean isModeNight = settings.getBoolean("mode_night_preference", false);
        mBtnNight.setImageResource(isModeNight ? R.drawable.reader_icon_sun : R.drawable.reader_icon_night);

        mSeekBar.setProgress(mTextView.getProgress());
        mTvSeekProgress.setText(mSeekBar.getProgress() + "%");

        // The lookup goes through the popup's content view because the bookmark button lives in
        // the popup, not in the activity layout.
        ImageButton btnCollect = (ImageButton) mSettingPopup.getContentView().findViewById(
                R.id.btn_collect);
        boolean isMarked = mDatabase.isBookmark(mFilePath, mTextView.getPageStartPos());
        btnCollect.setTag(isMarked);

        SeekBar seekBar = (SeekBar) mSettingPopup.getContentView().findViewById(R.id.seekBar);
        seekBar.setProgress(mTextView.getProgress());

        // Both panels start one parent-height beyond their edge (-1 above, +1 below) and slide to
        // 0 over the platform's short animation time.
        int animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        TranslateAnimation topAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f);
        topAnim.setDuration(animDuration);
        mTopPanel.startAnimation(topAnim);
        TranslateAnimation bottomAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f);
        bottomAnim.setDuration(animDuration);
        mBottomPanel.startAnimation(bottomAnim);
        mSettingPopup.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        mTextView.invalidate();
    }

    /**
     * Must run before the window is decorated, which is why onCreate calls it first.
     */
    private void fullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The first call builds the popup and wires its seek bar and checkbox. Every call then loads
     * the stored level and system flag into them and applies the matching brightness before
     * showing it at the bottom.
     */
    private void showBrightnessPopup() {
        if (mBrightnessPopup == null) {
            final View view = getLayoutInflater().inflate(R.layout.popup_brightness, null, true);
            mBrightnessPopup = Popup.createDefaultPopup(view);
            mBrightnessSeekbar = (SeekBar) view.findViewById(R.id.seekBar);
            // A maximum of 99 with the +1 below maps progress 0..99 onto brightness 0.01..1.00, so
            // the bar never reaches 0, which could blank the screen.
            mBrightnessSeekbar.setMax(99);
            mBrightnessSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This also runs for programmatic setProgress calls because fromUser is not
                    // checked, so loading the stored value later also rewrites the preference.
                    // Example: progress 34 gives (34 + 1) / 100 = 0.35.
                    float brightness = (float) (seekBar.getProgress() + 1) / 100;

                    setScreenBrightness(brightness);
                    SharedPreferences settings = PreferenceManager
                            .getDefaultSharedPreferences(ReaderActivity.this);
                    settings.edit().putFloat("reader_brightness", brightness).commit();
                }
            });

            mBrightnessSystemCheckBox = (CheckBox) view.findViewById(R.id.cb_brightness_system);
            // Checked before its listener is attached, so this initial state triggers no callback.
            mBrightnessSystemCheckBox.setChecked(true);
            mBrightnessSystemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked means follow the system (-1). Unchecked reapplies the bar's value,
                    // and the bar is enabled only while the system option is off.
                    if (isChecked) {
                        setScreenBrightness(-1);
                    } else {
                        setScreenBrightness((float) (mBrightnessSeekbar.getProgress() + 1) / 100);
                    }

                    mBrightnessSeekbar.setEnabled(!isChecked);
                    SharedPreferences settings = PreferenceManager
                            .getDefaultSharedPreferences(ReaderActivity.this);
                    settings.edit().putBoolean("reader_brightness_system", isChecked).commit();
                }
            });
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        float readerBrightness = settings.getFloat("reader_brightness", 1);
        // The reverse mapping is progress = round(brightness * 100) - 1; for example, 0.35 gives
        // 34, and the default 1 gives 99, a full bar.
        boolean readerBrightnessSystem = settings.getBoolean("reader_brightness_system", true);

        // 进度与亮度的对应关系为 (progress + 1) / 100
        mBrightnessSeekbar.setProgress(Math.round(readerBrightness * 100) - 1);
        // setChecked fires the listener only when the state actually changes, and that listener
        // also applies and stores brightness.
        mBrightnessSystemCheckBox.setChecked(readerBrightnessSystem);
        mBrightnessSeekbar.setEnabled(!readerBrightnessSystem);

        // Same rule as in onCreate: with the system flag on, the stored level is kept in the
        // preferences but -1 is applied.
        if (readerBrightnessSystem)
            readerBrightness = -1;
        setScreenBrightness(readerBrightness);
        mBrightnessPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 设置屏幕亮度
     * 
     * @param result 0-1为自定义值 ，-1为系统亮度
     */
    private void setScreenBrightness(float result) {
        // A negative screenBrightness makes the window use the user's system brightness; 0..1
        // overrides it for this window only. setAttributes also calls onWindowAttributesChanged,
        // which refreshes the page.
        LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = result;
        getWindow().setAttributes(layoutParams);

        // Attributes are read back only to log the value the window now holds.
        layoutParams = getWindow().getAttributes();
        Log.d(TAG, "setScreenBrightness: " + layoutParams.screenBrightness);
    }

    private void showTextSizePopup() {
        // The stored background index chooses which style radio button starts checked; it must be
        // below the RadioGroup's child count.
        final SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
        int bgId = pre.getInt("pref_background_id", 0);
        if (mTextSizePopup == null) {
            final View view = getLayoutInflater().inflate(R.layout.popup_textsize, null, true);
            view.findViewById(R.id.zoomIn).setOnClickListener(this);
            view.findViewById(R.id.zoomOut).setOnClickListener(this);
            mTextSizePopup = Popup.createDefaultPopup(view);
            mRgReaderStyle = (RadioGroup) view.findViewById(R.id.rg_reader_style);
            // Checked before the listener is attached, so the first build writes no preferences.
            mRgReaderStyle.check(mRgReaderStyle.getChildAt(bgId).getId());
            mRgReaderStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    group.findViewById(checkedId);

                    int i;
                    // Finds the checked button's position among the children; if the id is not
                    // found, i ends at getChildCount and the range check rejects it.
                    for (i = 0; i < group.getChildCount(); i++) {
                        if (checkedId == group.getChildAt(i).getId()) {
                            break;
                        }
                    }

                    // The index is also checked against BackgroundItem.items. Choosing a
                    // background applies it and turns night mode off, so setModeNight later uses
                    // this background.
                    if (i >= 0 && i < BackgroundItem.items.size()) {
                        pre.edit().putInt("pref_background_id", i).commit();
                        mTextView.setBackground(BackgroundItem.items.get(i));
                        pre.edit().putBoolean("mode_night_preference", false).commit();
                    }
                }
            });

        }

        // Re-syncs the selection each time the popup opens; with the listener attached, a changed
        // selection stores the same index again.
        mRgReaderStyle.check(mRgReaderStyle.getChildAt(bgId).getId());
        mTextSizePopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
    }

    WindowManager mWindowManager;
    RelativeLayout mVipView = null;
    ImageView mCloseView = null;
    /**
     * Created only in handleServiceResult, when the server allows ads and Constants.SHOW_AD is on.
     */
    AdInstlManager adInstlManager;
    RadioGroup mRgReaderStyle;

    /**
     * Removes both overlay windows that onDisplayAd added and clears the fields, so a later
     * onDisplayAd can add them again; posting to the UI thread keeps the WindowManager calls on
     * the thread that owns the views.
     */
    @Override
    public void onAdDismiss() {
        Logger.d(TAG, "onAdDismiss");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWindowManager.removeView(mVipView);
                mVipView = null;

                mWindowManager.removeView(mCloseView);
                mCloseView = null;
            }
        });
    }

    /**
     * Only logs; clicks on the overlays are handled by their own listeners in onDisplayAd.
     */
    @Override
    public void onClickAd() {
        Logger.d(TAG, "onAdDismiss");
    }

    /**
     * Ad type reported by onReceivedAd; -1 until an ad arrives, and it selects the size rules and
     * close behaviour in onDisplayAd.
     */
    int adType = -1;
    /**
     * The ad's own close button, hidden in onReceivedAd. The overlay close button and
     * onBackPressed click it and then set it to null.
     */
    ImageView closeIv = null;
    View adViewView = null;

    /**
     * Adds two overlay windows over the interstitial: a VIP strip that opens VIPPayActivity and a
     * close button. They are added only when mVipView is null, so a repeated display does not
     * stack them. Sizes are worked out in dp and converted with Utils.dip2px.
     */
    @Override
    public void onDisplayAd() {
        Logger.d(TAG, "onDisplayAd");

        final ReaderActivity activity = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVipView == null) {
                    int adWidth = 290;
                    int adHeight = 250;
                    int vipViewHeight = 26;
                    int vipViewTouchHeight = 66;
                    // ADTYPE_GDT keeps 290x250 dp. Other types use 628x523 pixels divided by
                    // density, for example 314x261 at density 2, and if the ad view is known they
                    // use its image child's layout size divided by density instead.
                    if (adType != Constants.ADTYPE_GDT) {
                        float density = getResources().getDisplayMetrics().density;
                        adWidth = (int) (628 / density);
                        adHeight = (int) (523 / density);
                    
                        if (adViewView != null) {
                            View iv = adViewView.findViewById(20001);
                            if (iv == null) {
                                iv = adViewView.findViewById(20004);
                            }
                            Logger.d(TAG, "adViewView iv: " + iv + ", width: " + iv.getLayoutParams().width + ", height: " + iv.getHeight());

                            adWidth = (int) (iv.getLayoutParams().width / density);
                            adHeight = (int) (iv.getLayoutParams().height / density);
                        }
                    }

                    mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    LayoutInflater layoutInflater = LayoutInflater.from(activity);
                    mVipView = (RelativeLayout) layoutInflater.inflate(
                            R.layout.interstitial_ad_vip_layer, null);

                    // Opens the VIP purchase screen and reports the click; the interstitial itself
                    // stays open.
                    mVipView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, VIPPayActivity.class);
                            startActivity(intent);
                            UserReport.onEvent(activity, "vip_interstitial_vip_click");
                        }
                    });

                    // 设置全局按钮
                    LayoutParams vipParams = new WindowManager.LayoutParams(
                            Utils.dip2px(activity, adWidth),
                            Utils.dip2px(activity, vipViewTouchHeight),
                            0,
                            -Utils.dip2px(activity, adHeight) / 2 - Utils.dip2px(activity, vipViewHeight) / 2,
                            WindowManager.LayoutParams.TYPE_APPLICATION,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.RGBA_8888);
                    
                    // The strip's window is taller (66 dp) than its visible height (26 dp), which
                    // enlarges the touch area while the offset is computed from the visible
                    // height.
                    mWindowManager.addView(mVipView, vipParams);

                    int closeWidth = 48;
                    int closeHeight = 48;
                    mCloseView = new ImageView(activity);
                    mCloseView.setImageResource(R.drawable.interstitial_close);
                    mCloseView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // For types other than ADTYPE_GDT the hidden original close button is
                            // clicked; for ADTYPE_GDT Utils.setKeyPress is called with the back
                            // key code.
                            if(adType != Constants.ADTYPE_GDT) {
                                if(closeIv != null) {
                                    closeIv.performClick();
                                    closeIv = null;
                                }
                            } else {
                                Utils.setKeyPress(KeyEvent.KEYCODE_BACK);
                            }
                            
                            UserReport.onEvent(activity, "vip_interstitial_close_click");
                        }
                    });

                    LayoutParams closeParams = new WindowManager.LayoutParams(
                            Utils.dip2px(activity, closeWidth),
                            Utils.dip2px(activity, closeHeight),
                            Utils.dip2px(activity, adWidth) / 2 - Utils.dip2px(activity, closeWidth) / 2, // 右对齐
                            -Utils.dip2px(activity, adHeight) / 2 + Utils.dip2px(activity, closeHeight) / 2,
                            WindowManager.LayoutParams.TYPE_APPLICATION,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
                    // Offsets come from half the ad size, so the 48 dp button sits at the ad's
                    // right edge, as the existing comment notes, and near its top.
                    mWindowManager.addView(mCloseView, closeParams);
                }

            }
        });
    }

    /**
     * Shows the interstitial at most once per activity. A background thread polls every 500 ms
     * until loading has finished with either success or failure, then calls showInstal on the UI
     * thread.
     */
    private void showAd() {
        if (adInstlManager != null
                && !isFinishing()
                && !mAdHasShow) {
            mAdHasShow = true;

            final ReaderActivity activity = this;
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Waits while the state is 0. When called from onReceivedAd the state is
                    // already 1, so the loop exits at once; after a failure, state 2 ends it as
                    // well.
                    while(mLoadingAdState == 0) {
                        try {
                            Thread.sleep(500);
                        } catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            adInstlManager.showInstal(activity);
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Created when the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    Handler mHandler = new Handler();
    VDiskAPI.AdShowInfoEntry mAdEntry;
    /**
     * Set by showAd before its thread starts, so later delayed calls do nothing.
     */
    boolean mAdHasShow = false;
    /**
     * 0 while loading, 1 after onReceivedAd, 2 after onReceivedAdFailed.
     */
    int mLoadingAdState = 0;
    
    /**
     * Records the ad type and view and hides the ad's own close button, so only the overlay close
     * button from onDisplayAd is visible. On the UI thread it marks the ad as loaded and shows it
     * now, or after show_page seconds when that is above 1; for example, 5 gives a 5000 ms delay.
     */
    @Override
    public void onReceivedAd(int id, final View adView) {
        Logger.d(TAG, "onReceivedAd " + id);

        adType = id;
        if(adView != null) {
            Log.d(TAG, "arg1: " + adView.getClass().getName() + ", width: " + adView.getWidth() + ", height: " + adView.getHeight());
            adViewView = adView;
            
            // 隐藏原来的关闭按钮
            closeIv = (ImageView)((ViewGroup)adView).findViewById(20002);
            closeIv.setVisibility(View.INVISIBLE);
            Log.d(TAG, "arg1: iv: " + closeIv);
        }
        
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mLoadingAdState = 1;
                if (adInstlManager != null && !isFinishing()
                        && mAdEntry.is_show) {
                    Logger.d(TAG, "onReceivedAd " + adView);
                    if (mAdEntry.show_page <= 1) {
                        showAd();
                    } else {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                showAd();
                            }
                        }, mAdEntry.show_page * 1000);
                    }
                }
            }
        });
    }

    @Override
    public void onReceivedAdFailed(String reason) {
        Logger.d(TAG, "onReceivedAdFailed " + reason);
        // Failure moves the state off 0, which ends any showAd thread that is still polling.
        mLoadingAdState = 2;
    }

    @Override
    public void handleServiceResult(int requestFlag, int errCode, Object data, Bundle session) {
        switch (requestFlag) {
        // 广告
            case REQUEST_GET_IS_SHOW_AD: {
                // Only errCode 0 is handled. Any error leaves mAdEntry and adInstlManager null, so
                // no ad is requested or shown.
                if (errCode == 0) {
                    VDiskAPI.AdShowInfoEntry entry = (VDiskAPI.AdShowInfoEntry) data;
                    Logger.d(TAG, "ad entry.show_page: " + entry.show_page + ", entry.is_show: "
                            + entry.is_show);

                    // Stored before the manager is created, because onReceivedAd reads is_show and
                    // show_page from it.
                    mAdEntry = entry;

                    if (entry.is_show && Constants.SHOW_AD) {
                        // The switcher mode is set before the manager is constructed, and
                        // requestAd then starts loading, which later ends in onReceivedAd or
                        // onReceivedAdFailed.
                        AdViewTargeting.setInstlSwitcherMode(AdViewTargeting.InstlSwitcher.CANCLOSED);

                        adInstlManager = new AdInstlManager(this, Constants.ADVIEW_KEY);
                        adInstlManager.setAdInstlInterface(this);
                        adInstlManager.requestAd();
                    }
                }
            }

            break;

            default:
                break;
        }

    }
}
