/*
 * Shows a local text file as a paged, full-screen reader and lets the user change its look and
 * reading position through popups. Subclasses supply the dependencies, a readiness check, the
 * launcher class and the file-provider authority. Startup runs initDependencies, then the layout,
 * then loadFromIntent. loadFromIntent opens the file's URI path in DrawTextView at either the
 * saved-instance position or the position stored in ReaderDao. Appearance settings live in the
 * default SharedPreferences and are reread whenever a view is rebuilt. onPause stores the page
 * position and posts an ongoing notification unless the user is leaving, and onResume removes that
 * notification.
 */
package com.sina.vdisk2.reader;

import com.sina.VDisk.R;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.sina.mail.lib.common.widget.toast.Toaster;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for the reader screen. It is its own click listener for every popup button, and
 * onClick dispatches on the view id. A subclass must implement the four abstract methods, and
 * until isReaderReady returns true, clicks and the menu key do nothing.
 */
public abstract class ReaderActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = ReaderActivity.class.getSimpleName();

    /**
     * Looked up again on each loadFromIntent because the layout is re-inflated there. It is set to
     * null when opening the file runs out of memory, and only some callers check for that.
     */
    private DrawTextView drawTextView;
    /**
     * Each popup is inflated on its first show and reused afterwards. textSizePopup is cleared
     * when the page-turn mode changes and the activity restarts.
     */
    private PopupWindow  textSizePopup, brightnessPopup;

    /**
     * These views belong to the settings popup and stay null until the first showSettingsPopup.
     */
    ImageButton nightButton;
    TextView    seekPopText, progressText;
    SeekBar     settingsSeekBar;
    private   PopupWindow    settingsPopup;
    private   View           topView, bottomView;
    /**
     * Mirrors the "reader_brightness_system" preference. True means the window brightness is -1,
     * so the system value applies, and the brightness seek bar is disabled.
     */
    boolean   followSystemBrightness = true;
    /**
     * Returned by drawTextView.openFile. Its length is copied to fileLength, and it is closed in
     * onPause.
     */
    private RandomAccessFile readerFile;

    /**
     * Kept between showReadingNotification calls so the custom RemoteViews can be reused instead
     * of rebuilt.
     */
    private Notification notification;
    private RemoteViews  remoteViews;

    private int savedScreenTimeout;
    private boolean screenTimeoutChanged;

    /**
     * Channel used on Android 8.0 and later. The notification builder is always given this id.
     */
    private static String   notificationChannelId   = "com.sina.vdisk2.notification.channel_reader";
    private static String   notificationChannelName = "VDiskNotificationReadedr";
    private static String[] supportedCharsets       = {
            "ANSI",
            "GB2132",
            "GBK",
            "GB18030",
            "UTF-16LE",
            "UTF-8"
    };
    private static List<String> charsetList = new ArrayList<String>();

    /**
     * Taken from the intent's data URI path. It is the key for read positions and bookmarks, and
     * its last segment names the notification.
     */
    private String filePath;
    /**
     * Detected per file in loadFromIntent and passed into the restart intent when the page-turn
     * mode changes.
     */
    private String charset;

    /**
     * Filled from the saved instance state in onCreate. While restoringState is true,
     * loadFromIntent opens at savedPageStartPos instead of the stored position. onNewIntent clears
     * the flag so a newly delivered file starts at its own position.
     */
    private long savedPageStartPos;
    private boolean restoringState;

    static {
        // Runs once at class load and copies the array into the static list in the same order.
        for (String charset : supportedCharsets) {
            charsetList.add(charset);
        }
    }

    private TextView addBrightnessText, reduceBrightnessText;
    private SeekBar     brightnessSeekBar;

    /**
     * Stores per-file read positions and bookmarks, keyed by filePath. It must exist before
     * loadFromIntent runs, and onDestroy closes it.
     */
    private ReaderDao readProgressStore;

    /**
     * Created with the activity and used to post the delayed page refreshes after the file opens
     * and after the settings popup closes.
     */
    Handler handler = new Handler();

    // 菜单键打开设置弹窗后，跳过弹窗收到的下一次按键
    private boolean skipNextKey = false;

    private LinearLayout followSystemButton;
    private ImageView    followSystemImage;

    private ImageView animateImage; // 仿真翻页
    private ImageView slideImage;   // 平滑翻页
    private ImageView readerStyle1Image, readerStyle2Image, readerStyle3Image, readerStyle4Image;

    /**
     * Holds the same value as "pref_background_id". resetStyle uses it to un-highlight the
     * previous button before a new style is highlighted.
     */
    private int selectedBackgroundIndex = 0;        // 当前使用的背景素材
    /**
     * Passed to BookmarkActivity after a cast to int.
     */
    private long fileLength;

    /**
     * Tells a real exit apart from going to the background. Only when it is false does onPause
     * post the reading notification.
     */
    private boolean exiting = false;

    /**
     * The notification's tap intent starts this class with the launcher action and category.
     */
    protected abstract Class<?> getLauncherActivityClass();

    /**
     * The suffix ".fileprovider" is appended to this authority when a content URI is built for
     * another app.
     */
    public abstract String getFileProviderAuthority();

    /**
     * Gate checked by onClick, toggleSettingsPopup and the menu key. While it returns false, those
     * inputs are ignored.
     */
    public abstract boolean isReaderReady();

    /**
     * Called first in onCreate, before the layout, the DAO and the file are set up.
     */
    public abstract void initDependencies();

    /**
     * 标记允许onResume
     */
    private void markActivityCalled() {
        // Uses reflection to set Activity's private mCalled flag to true. It runs after
        // super.onResume threw, so the framework's later check that the super method was called
        // still passes. If the field is missing or blocked, the exception is printed and nothing
        // changes.
        try {
            Field field = Activity.class.getDeclaredField("mCalled");
            field.setAccessible(true);
            field.setBoolean(this, true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private int getNavigationBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name. If it does not exist, getIdentifier returns 0,
        // getDimensionPixelSize throws, the catch logs it, and the method returns 0.
        try {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            //获取NavigationBar的高度
            result = resources.getDimensionPixelSize(resourceId);
            Log.v("dbw", "Navi height:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Same lookup as for the navigation bar, so it also returns 0 when the platform resource
        // cannot be read.
        try {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            //获取状态栏的高度
            result = resources.getDimensionPixelSize(resourceId);
            Log.v("dbw", "Status height:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Picks the layout from "pager_way_preference", which defaults to true and gives the simple
     * layout. Both layouts must provide R.id.textview and R.id.main. onCreate calls this and then
     * loadFromIntent calls it again, so the content view is set twice at startup.
     */
    private void setReaderLayout() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean pagerWayPreference = settings.getBoolean("pager_way_preference", true);
        if (pagerWayPreference) {
            setContentView(R.layout.act_simple_reader);
        } else {
            setContentView(R.layout.act_reader);
        }
    }

    private void showBrightnessPopup() {
        // Builds the popup and its listeners on the first call only. Every later call just reloads
        // the values from preferences and shows it again.
        if (brightnessPopup == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_brightness, null, true);
            brightnessPopup = PopupUtil.createPopupWindow(view);

            brightnessSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
            // With a maximum of 99, the mapping (progress + 1) / 100 gives 0.01 to 1.0. Progress 0
            // becomes 0.01, so the screen is never fully dark.
            brightnessSeekBar.setMax(99);
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires on programmatic setProgress too, so every change, even one that is not
                    // from the user, applies and saves a brightness.
                    float currentLumimance = (seekBar.getProgress() + 1) / 100.0f;
                    setScreenBrightness(currentLumimance);
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ReaderActivity.this);
                    settings.edit().putFloat("reader_brightness", currentLumimance).commit();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // 加减按钮
            addBrightnessText = (TextView) view.findViewById(R.id.tv_add_brightness);
            reduceBrightnessText = (TextView) view.findViewById(R.id.tv_reduce_brightness);

            // 跟随系统
            followSystemImage = (ImageView) view.findViewById(R.id.is_follow_system_imageview);
            followSystemButton = (LinearLayout) view.findViewById(R.id.follow_sysytem_btn);
            followSystemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches mode. Going to manual applies the seek bar's current value and
                    // brightens the +/- labels. Going back to system applies -1 and greys the
                    // labels out.
                    if (followSystemBrightness) {
                        float currentLumimance = (brightnessSeekBar.getProgress() + 1) / 100.0f;
                        setScreenBrightness(currentLumimance);
                        followSystemImage.setImageResource(R.drawable.follow_system_unclicked);
                        addBrightnessText.setTextColor(getResources().getColor(R.color.white));
                        reduceBrightnessText.setTextColor(getResources().getColor(R.color.white));
                        followSystemBrightness = false;
                    } else {
                        // -1 is WindowManager's "no override" value, which hands brightness
                        // control back to the system.
                        setScreenBrightness(-1);
                        followSystemImage.setImageResource(R.drawable.follow_system_clicked);
                        addBrightnessText.setTextColor(getResources().getColor(R.color.unenbled_text_color));
                        reduceBrightnessText.setTextColor(getResources().getColor(R.color.unenbled_text_color));
                        followSystemBrightness = true;
                    }
                    brightnessSeekBar.setEnabled(!followSystemBrightness);
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ReaderActivity.this);
                    settings.edit().putBoolean("reader_brightness_system", followSystemBrightness).commit();
                }
            });
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The default here is 1.0, while onCreate uses -1. With no saved value the bar starts at
        // progress 99.
        float brightness = settings.getFloat("reader_brightness", 1.0f);
        followSystemBrightness = settings.getBoolean("reader_brightness_system", true);

        // Progress is the stored brightness times 100 minus one, so a stored 1.0 gives progress
        // 99, which maps back to 1.0. A stored 0.5 gives progress 49. setProgress can fire the listener above,
        // which applies and stores a brightness; the follow-system value is applied after this so
        // it wins.
        brightnessSeekBar.setProgress(Math.round(brightness * 100) - 1);
        // In manual mode this reapplies the bar value and restores white labels, because a reused
        // popup may still show its last state.
        if (!followSystemBrightness) {
            float currentLumimance = (brightnessSeekBar.getProgress() + 1) / 100.0f;
            setScreenBrightness(currentLumimance);
            followSystemImage.setImageResource(R.drawable.follow_system_unclicked);
            addBrightnessText.setTextColor(getResources().getColor(R.color.white));
            reduceBrightnessText.setTextColor(getResources().getColor(R.color.white));
        }
        brightnessSeekBar.setEnabled(followSystemBrightness ? false : true);
        // 根据设置更改当前屏幕亮度
        setScreenBrightness(followSystemBrightness ? -1 : brightness);
        View parent = findViewById(R.id.main);
        brightnessPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Inflates the popup and its listeners once. Every show then resyncs the night icon, progress,
     * bookmark tag and slide-in animations with the current page.
     */
    private void showSettingsPopup() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        int statusBarHeight = getStatusBarHeight();
        int navigationBarHeight = getNavigationBarHeight();
        if (settingsPopup == null) {
            final View view = getLayoutInflater().inflate(R.layout.popup_settings_txt, null, true);
            topView = view.findViewById(R.id.top);
            bottomView = view.findViewById(R.id.bottom);

            TextView titleView = (TextView) view.findViewById(R.id.title);
            // The title is set only when the popup is inflated.
            titleView.setText(drawTextView.getTitle());

            view.findViewById(R.id.btn_back).setOnClickListener(this);
            view.findViewById(R.id.btn_use_other_app).setOnClickListener(this);
            view.findViewById(R.id.btn_bookmark).setOnClickListener(this);
            view.findViewById(R.id.btn_collect).setOnClickListener(this);

            seekPopText = (TextView) view.findViewById(R.id.tv_seek_pop);
            progressText = (TextView) view.findViewById(R.id.tv_progress);
            settingsSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
            settingsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Places the percentage bubble above the thumb. Say the view is 1080 px wide
                    // with density 3, so popWidth is 177. At progress 50 the margin is 1080*50/100
                    // - 88.5 = 451.5, which becomes 451. At 98 it would be 969, so it is clamped
                    // to 1080 - 177 = 903. At 2 it comes out negative, so it is clamped to 0.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    float scale = getResources().getDisplayMetrics().density;
                    Log.d(TAG, "onProgressChanged: mTvSeekPop width: " + seekPopText.getWidth() + ", view width: " + view.getWidth() + ", density: " + scale + ", mSeekBar.getThumbOffset();: " + settingsSeekBar.getThumbOffset());
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    // Treats the bubble as 59 dp wide, converted to pixels so the clamp keeps it
                    // fully on screen.
                    float popWidth = 59 * scale;
                    layoutParams.leftMargin = (int) (view.getWidth() * progress / 100 - popWidth / 2);
                    if (layoutParams.leftMargin < 0) {
                        layoutParams.leftMargin = 0;
                    } else if (layoutParams.leftMargin > view.getWidth() - popWidth) {
                        layoutParams.leftMargin = (int) (view.getWidth() - popWidth);
                    }
                    seekPopText.setLayoutParams(layoutParams);
                    seekPopText.setText(progress + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seekPopText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The page moves only when the finger is lifted. The label and the bar are
                    // then set from the progress drawTextView reports, so they show where the view
                    // actually landed.
                    drawTextView.seekToProgress(seekBar.getProgress());
                    progressText.setText(drawTextView.getProgress() + "%");
                    seekBar.setProgress(drawTextView.getProgress());
                    seekPopText.setVisibility(View.GONE);

                    ImageButton imageButton = (ImageButton) view.findViewById(R.id.btn_collect);
                    // The btn_collect tag holds a Boolean saying whether the current page start is
                    // bookmarked. onClick reads it to decide between adding a bookmark and warning
                    // that one exists.
                    imageButton.setTag(readProgressStore.hasBookmark(filePath, drawTextView.
                            getPageStartPos()));
                }
            });

            nightButton = (ImageButton) view.findViewById(R.id.btn_night);
            boolean isNightMode = settings.getBoolean("mode_night_preference", false);
            // Shows the sun icon while night mode is on, meaning "switch to day", and the moon
            // icon otherwise.
            nightButton.setImageResource(isNightMode ? R.drawable.reader_icon_sun : R.drawable.reader_icon_night);
            nightButton.setOnClickListener(this);

            view.findViewById(R.id.font).setOnClickListener(this);

            // 可获取焦点以响应按键事件
            view.setFocusableInTouchMode(true);

            // 点击展现界面时，菜单消失
            view.findViewById(R.id.center).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settingsPopup.isShowing()) {
                        settingsPopup.dismiss();
                    }
                }
            });

            // The popup view has focus while it is shown, so key presses arrive here instead of at
            // onKeyDown.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.d(TAG, "keyCode: " + keyCode);
                    // onKeyDown opens the popup on the menu key's down event and sets skipNextKey.
                    // Without swallowing the next event, the branch below would see the same
                    // press's up event and close the popup at once.
                    if (skipNextKey) {
                        skipNextKey = false;
                        return true;
                    }
                    // The menu key closes the popup. Other keys return false so they are not
                    // consumed.
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        if (settingsPopup != null && settingsPopup.isShowing()) {
                            settingsPopup.dismiss();
                            return true;
                        }
                    }
                    return false;
                }
            });

            settingsPopup = PopupUtil.createPopupWindow(view);
            // The dismiss listener only logs. The page refresh after closing comes from
            // toggleSettingsPopup.
            settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Log.d(TAG, "mSettingPopup onDismiss");
                }
            });

            view.findViewById(R.id.btn_brightness).setOnClickListener(this);
        }

        // Re-read on every show because the night icon may be stale after a style button cleared
        // night mode.
        boolean isNightMode = settings.getBoolean("mode_night_preference", false);
        nightButton.setImageResource(isNightMode ? R.drawable.reader_icon_sun : R.drawable.reader_icon_night);
        settingsSeekBar.setProgress(drawTextView.getProgress());
        progressText.setText(settingsSeekBar.getProgress() + "%");
        ImageButton imageButton = (ImageButton) settingsPopup.getContentView().findViewById(R.id.btn_collect);
        imageButton.setTag(readProgressStore.hasBookmark(filePath, drawTextView.getPageStartPos()));

        SeekBar seekBar = (SeekBar) settingsPopup.getContentView().findViewById(R.id.seekBar);
        seekBar.setProgress(drawTextView.getProgress());

        // The top bar slides down from one parent height above and the bottom bar up from one
        // below, over the platform's short animation time.
        final int animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        final TranslateAnimation topAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        topAnimation.setDuration(animationDuration);
        topView.startAnimation(topAnimation);
        final TranslateAnimation bottomAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        bottomAnimation.setDuration(animationDuration);
        bottomView.startAnimation(bottomAnimation);

        View parent = findViewById(android.R.id.content);
        // Anchored to the content root so the popup covers the whole height, with its top and
        // bottom bars over the page.
        settingsPopup.showAtLocation(parent, Gravity.FILL_VERTICAL, 0, 0);

        drawTextView.invalidate();
    }

    /**
     * On the first show, the page-turn button for the stored mode and the stored background are
     * highlighted. Later shows reuse the popup without re-reading them.
     */
    private void showTextSizePopup() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        int backgroundId = settings.getInt("pref_background_id", 0);

        // 初始化背景色选择
        if (textSizePopup == null) {
            final View view = getLayoutInflater().inflate(R.layout.popup_textsize, null, true);
            view.findViewById(R.id.zoomIn).setOnClickListener(this);
            view.findViewById(R.id.zoomOut).setOnClickListener(this);

            // 翻页设置按钮
            animateImage = (ImageView) view.findViewById(R.id.animate);
            animateImage.setOnClickListener(this);
            slideImage = (ImageView) view.findViewById(R.id.slide);
            slideImage.setOnClickListener(this);
            // Marks the active page-turn mode, so "slide" is highlighted when the preference is
            // true or missing.
            boolean pagerWayPreference = settings.getBoolean("pager_way_preference", true);
            if (pagerWayPreference) {
                slideImage.setImageResource(R.drawable.aslide_page_turn_clicked);
            } else {
                animateImage.setImageResource(R.drawable.animate_page_turn_rn_clicked);
            }

            // 背景色设置按钮
            readerStyle1Image = (ImageView) view.findViewById(R.id.rg_reader_style_1);
            readerStyle1Image.setOnClickListener(this);
            readerStyle2Image = (ImageView) view.findViewById(R.id.rg_reader_style_2);
            readerStyle2Image.setOnClickListener(this);
            readerStyle3Image = (ImageView) view.findViewById(R.id.rg_reader_style_3);
            readerStyle3Image.setOnClickListener(this);
            readerStyle4Image = (ImageView) view.findViewById(R.id.rg_reader_style_4);
            readerStyle4Image.setOnClickListener(this);

            textSizePopup = PopupUtil.createPopupWindow(view);
            // Brings the highlight and selectedBackgroundIndex into line with the stored
            // background before the first show.
            highlightStyle(backgroundId);
            selectedBackgroundIndex = backgroundId;
        }

        View parent = findViewById(R.id.main);
        textSizePopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void toggleSettingsPopup() {
        // Does nothing while finishing or before the reader is ready, because the popups read
        // state from drawTextView.
        if (isFinishing()) {
            return;
        }
        if(!isReaderReady()){
            return;
        }
        if (settingsPopup != null && settingsPopup.isShowing()) {
            settingsPopup.dismiss();

            // Closing the popup triggers a full repaint one second later, after the popup has
            // gone.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "refresh");
                    drawTextView.refreshPage();
                    drawTextView.invalidate();
                }
            }, 1000);
        } else {
            showSettingsPopup();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the bookmark list started from onClick. A missing or negative
        // "position" is ignored, so the page stays where it was.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("position", -1);
            Log.d(TAG, "position: " + position);
            if (position >= 0) {
                drawTextView.loadPageFrom(position);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");

        // Set before super so the onPause that follows knows not to post the reading notification.
        exiting = true;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(!isReaderReady()){
            return;
        }
        // Every setting below is saved with commit, so it is on disk before any restart or re-read
        // that comes next.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        int id = v.getId();
        // Switching page-turn mode needs the other layout, so the activity restarts itself with
        // its own intent. The current page start and charset travel as extras, and zero-duration
        // transitions hide the restart.
        if (id == R.id.animate) {
            settings.getBoolean("pager_way_preference", true);
            settings.edit().putBoolean("pager_way_preference", false).commit();
            if (textSizePopup != null && textSizePopup.isShowing()) {
                textSizePopup.dismiss();
                textSizePopup = null;
            }
            Intent intent1 = getIntent();
            intent1.putExtra("initPos", drawTextView.getPageStartPos());
            intent1.putExtra("charset", charset);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent1);
            overridePendingTransition(0, 0);
        } else if (id == R.id.slide) {
            settings.getBoolean("pager_way_preference", true);
            settings.edit().putBoolean("pager_way_preference", true).commit();
            if (textSizePopup != null && textSizePopup.isShowing()) {
                textSizePopup.dismiss();
                textSizePopup = null;
            }
            Intent intent2 = getIntent();
            intent2.putExtra("initPos", drawTextView.getPageStartPos());
            intent2.putExtra("charset", charset);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent2);
            overridePendingTransition(0, 0);
        } else if (id == R.id.zoomIn) {
            // zoomIn and zoomOut return the new size. It is stored as "reader_text_size", which
            // loadFromIntent applies on the next open.
            int zoomInSize = drawTextView.zoomIn();
            settings.edit().putInt("reader_text_size", zoomInSize).commit();
        } else if (id == R.id.zoomOut) {
            int zoomOutsize = drawTextView.zoomOut();
            settings.edit().putInt("reader_text_size", zoomOutsize).commit();
        } else if (id == R.id.rg_reader_style_1) {
            // Each style button does the same steps. Say style 1 is active and style 3 is tapped:
            // resetStyle(0) restores button 1, button 3 is highlighted, themes.get(2) is applied,
            // and index 2 is saved. Night mode is also turned off in the preferences.
            resetStyle(selectedBackgroundIndex);
            readerStyle1Image.setImageResource(R.drawable.background_color_clicked_1);
            drawTextView.setBackground(ReaderTheme.themes.get(0));
            selectedBackgroundIndex = 0;
            settings.edit().putInt("pref_background_id", 0).commit();
            settings.edit().putBoolean("mode_night_preference", false).commit();
        } else if (id == R.id.rg_reader_style_2) {
            resetStyle(selectedBackgroundIndex);
            readerStyle2Image.setImageResource(R.drawable.background_color_clicked_2);
            drawTextView.setBackground(ReaderTheme.themes.get(1));
            selectedBackgroundIndex = 1;
            settings.edit().putInt("pref_background_id", 1).commit();
            settings.edit().putBoolean("mode_night_preference", false).commit();
        } else if (id == R.id.rg_reader_style_3) {
            resetStyle(selectedBackgroundIndex);
            readerStyle3Image.setImageResource(R.drawable.background_color_clicked_3);
            drawTextView.setBackground(ReaderTheme.themes.get(2));
            selectedBackgroundIndex = 2;
            settings.edit().putInt("pref_background_id", 2).commit();
            settings.edit().putBoolean("mode_night_preference", false).commit();
        } else if (id == R.id.rg_reader_style_4) {
            resetStyle(selectedBackgroundIndex);
            readerStyle4Image.setImageResource(R.drawable.background_color_clicked_4);
            drawTextView.setBackground(ReaderTheme.themes.get(3));
            selectedBackgroundIndex = 3;
            settings.edit().putInt("pref_background_id", 3).commit();
            settings.edit().putBoolean("mode_night_preference", false).commit();
        } else if (id == R.id.font) {
            // Closes the settings popup first so only one popup is on screen.
            settingsPopup.dismiss();
            showTextSizePopup();
        } else if (id == R.id.btn_back) {
            exiting = true;
            finish();
        } else if (id == R.id.btn_bookmark) {
            Intent intent = new Intent(this, BookmarkActivity.class);
            int fileLength = (int) this.fileLength;
            intent.putExtra("fileLength", fileLength);
            intent.putExtra("file_path", filePath);
            // Uses request code 1 so onActivityResult can jump to the chosen bookmark.
            startActivityForResult(intent, 1);
        } else if (id == R.id.btn_collect) {
            ImageButton imageButton = (ImageButton) v;
            if ((boolean) v.getTag() == false) {
                // Builds the bookmark snippet from trimmed page lines and stops once it is over 50
                // characters, checked after each append. With 30-character lines it stops after
                // two, at 60 characters. A short page gives its whole text.
                StringBuilder builder = new StringBuilder();
                for (String text : drawTextView.getCurrentPageStrings()) {
                    text = text.trim();
                    builder.append(text);
                    if (builder.length() > 50) {
                        break;
                    }
                }
                readProgressStore.addBookmark(filePath, (int) drawTextView.getPageStartPos(), builder.toString());
                imageButton.setTag(true);
                Toaster.makeText(this, "添加书签成功", Toast.LENGTH_SHORT).show();
            } else {
                Toaster.makeText(this, "已经添加过书签", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btn_use_other_app) {
            // Does nothing if no file path was loaded.
            if (filePath != null && !TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                openWithOtherApp(file, this);
            }
        } else if (id == R.id.btn_night) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Decides from the stored preference, not the icon. Leaving night mode restores the
            // saved background theme.
            boolean isModeNight = sharedPreferences.getBoolean("mode_night_preference", false);
            ImageButton imageButton1 = (ImageButton) v;
            Log.d(TAG, "isModeNight: " + isModeNight);
            if (!isModeNight) {
                drawTextView.setNightMode();
                sharedPreferences.edit().putBoolean("mode_night_preference", true).commit();
                imageButton1.setImageResource(R.drawable.reader_icon_sun);
            } else {
                int backgroundId = sharedPreferences.getInt("pref_background_id", 0);
                Log.d(TAG, "pref_background_id: " + backgroundId);
                ReaderTheme editorBackground = ReaderTheme.themes.get(backgroundId);
                Log.d(TAG, "BackgroundItem: " + editorBackground);
                drawTextView.applyBackground(editorBackground, false);
                sharedPreferences.edit().putBoolean("mode_night_preference", false).commit();
                imageButton1.setImageResource(R.drawable.reader_icon_night);
            }
            drawTextView.refreshPage();
        } else if (id == R.id.btn_brightness) {
            // Closes the settings popup so that only the brightness popup is shown.
            settingsPopup.dismiss();
            showBrightnessPopup();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawTextView is null until a layout has been loaded, or after opening failed with
        // out-of-memory.
        if (drawTextView != null) {
            drawTextView.refreshPage();
        }
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        // Order matters: dependencies first, then the layout, and the DAO before loadFromIntent,
        // which reads the stored position from it.
        super.onCreate(saveInstance);

        initDependencies();
        Log.d(TAG, "onCreate");
        setReaderLayout();
        readProgressStore = new ReaderDao(this);


        // Only a bundle written by onSaveInstanceState carries the flag, so any other bundle
        // leaves the restore off.
        if (saveInstance != null && saveInstance.getBoolean("isSavedInstanceState")) {
            restoringState = saveInstance.getBoolean("isSavedInstanceState");
            savedPageStartPos = saveInstance.getLong("pageStartPos");
        }
        loadFromIntent(getIntent());

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        float brightness = settings.getFloat("reader_brightness", -1.0f);
        // This is a local that hides the field, so the field keeps its default until
        // showBrightnessPopup reads the preference.
        boolean followSystemBrightness = settings.getBoolean("reader_brightness_system", true);

        // 根据设置更改当前屏幕亮度
        setScreenBrightness(followSystemBrightness ? -1 : brightness);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        try {
            // Closing the store can fail late in teardown. The failure is only printed so
            // onDestroy still finishes.
            readProgressStore.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A destroy without a real exit, such as a configuration change, leaves the notification
        // in place.
        if (exiting) {
            try {
                cancelReadingNotification(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "keyCode: " + keyCode + " ,KEYCODE_MENU: " + KeyEvent.KEYCODE_MENU);
        // Consumed even when the reader is not ready, so the system never handles the menu key
        // here. skipNextKey is set right after opening so the popup's key listener ignores this
        // press's remaining event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if(!isReaderReady()){
                return true;
            }
            toggleSettingsPopup();
            skipNextKey = true;
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys turn pages when "pref_volumn_key" is on, which is the default. They are
            // consumed either way, so the system volume never changes while reading.
            if (PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("pref_volumn_key", true)) {
                drawTextView.prevPage();
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("pref_volumn_key", true)) {
                drawTextView.nextPage();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The up events are consumed too, matching onKeyDown, so the system does not react to the
        // release.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "onNewIntent");

        // setIntent makes later getIntent calls, such as the page-mode restart, use the new file.
        // Clearing restoringState makes it open at its own stored position.
        setIntent(intent);
        restoringState = false;
        loadFromIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with onResume, so the screen stays on only while the reader is visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (screenTimeoutChanged) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
        }

        // exiting is set in onBackPressed and by the menu's back button. Leaving that way posts no
        // notification, and onDestroy cancels any that remains.
        if (!exiting) {
            try {
                // The title uses the path after its last "/", so "dir/a.txt" becomes "a.txt".
                showReadingNotification(this,
                        filePath.substring(filePath.lastIndexOf("/") + 1),
                        drawTextView.getProgress());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "onPause");
        try {
            if (readerFile != null)
                readerFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (settingsPopup != null && settingsPopup.isShowing()) {
            settingsPopup.dismiss();
        }

        // Inserts a row when getReadPosition reports -1 for this file, and otherwise updates it.
        // onCreate and onNewIntent read it back through loadFromIntent.
        long pageStartPos = drawTextView.getPageStartPos();
        Log.d(TAG, "pageStartPos: " + pageStartPos);
        if (readProgressStore.getReadPosition(filePath) == -1) {
            readProgressStore.saveReadPosition(filePath,
                    pageStartPos);
        } else {
            readProgressStore.updateReadPosition(filePath,
                    pageStartPos);
        }
    }

    @Override
    protected void onResume() {
        // A throwing super.onResume is caught. markActivityCalled then keeps the framework from
        // failing the resume for a missing super call.
        try {
            super.onResume();
        } catch (Exception e) {
            markActivityCalled();
            e.printStackTrace();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.d(TAG, "onResume");
        try {
            // The notification posted by onPause is only for while the reader is in the
            // background, so returning removes it.
            cancelReadingNotification(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate only when "isSavedInstanceState" is true, so a recreated activity
        // reopens at this page instead of the stored one.
        outState.putLong("pageStartPos", drawTextView.getPageStartPos());
        outState.putBoolean("isSavedInstanceState", true);
        Log.d(TAG, "onSaveInstanceState :" + drawTextView.getPageStartPos());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "onStop");
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);

        Log.d(TAG, "onWindowAttributesChanged");

        if (drawTextView != null) {
            drawTextView.refreshPage();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "onWindowFocusChanged");

        if (drawTextView != null) {
            drawTextView.refreshPage();
        }
    }

    /**
     * 高亮所选页面样式
     */
    private void highlightStyle(int backgroundIndex) {
        switch (backgroundIndex) {
            case 0:
                readerStyle1Image.setImageResource(R.drawable.background_color_clicked_1);
                break;
            case 1:
                readerStyle2Image.setImageResource(R.drawable.background_color_clicked_2);
                break;
            case 2:
                readerStyle3Image.setImageResource(R.drawable.background_color_clicked_3);
                break;
            case 3:
                readerStyle4Image.setImageResource(R.drawable.background_color_clicked_4);
                break;
        }
    }

    /**
     * 重置设置页面样式按钮
     */
    private void resetStyle(int selectedBackgroundIndex) {
        switch (selectedBackgroundIndex) {
            case 0:
                readerStyle1Image.setImageResource(R.drawable.background_color_normal_1);
                break;
            case 1:
                readerStyle2Image.setImageResource(R.drawable.background_color_nornal_2);
                break;
            case 2:
                readerStyle3Image.setImageResource(R.drawable.background_color_nornal_3);
                break;
            case 3:
                readerStyle4Image.setImageResource(R.drawable.background_color_nornal_4);
                break;
        }
    }

    private void loadFromIntent(Intent intent) {
        // Re-inflates the layout, so each new intent gets a new DrawTextView with a new listener,
        // text size, brightness and theme.
        setReaderLayout();

        drawTextView = (DrawTextView) findViewById(R.id.textview);
        // Tapping the page's center opens or closes the settings popup and then repaints.
        drawTextView.setOnCenterClickListener(new DrawTextView.OnCenterClickListener() {
            @Override
            public void onClick() {
                toggleSettingsPopup();
                drawTextView.refreshPage();
            }
        });

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the view's own default size when none is stored.
        int textSize = settings.getInt("reader_text_size", drawTextView.getDefaultTextSize());

        drawTextView.setTextSize(textSize);

        float brightness = settings.getFloat("reader_brightness", -1.0f);

        // -1 is the "not set" default, and in that case the window keeps its current brightness.
        if (brightness != -1.0f) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = brightness;
            getWindow().setAttributes(params);

        }

        applyNightOrBackground(drawTextView);

        Uri uri = intent.getData();
        // Only a URI with a path can be read. Otherwise the activity reports the failure and
        // closes.
        if (uri == null || uri.getPath() == null) {
            Toaster.makeText(this, "打开失败", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Log.d(TAG, "uri.getPath: " + uri.getPath());
        filePath = uri.getPath();

        charset = CharsetUtil.detectCharset(filePath);

        // This is the stored position. It is used only when there is no saved-instance position to
        // restore.
        long pageStartPos = readProgressStore.getReadPosition(filePath);

        final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The null check is needed because the out-of-memory branch below clears
                    // drawTextView before this runs.
                    if (drawTextView != null) {
                        drawTextView.refreshPage();
                    }
                } catch (OutOfMemoryError e) {
                    Log.e("---refresh------", "------------", e);
                    Log.d(TAG, "文件未找到");
                    Toaster.makeText(ReaderActivity.this, "打开文件失败，没有找到它", Toast.LENGTH_LONG).show();
                    Runtime.getRuntime().gc();
                    finish();
                }
            }
        };
        try {
            // Opens at the restored position when recreating, and at the stored one otherwise.
            readerFile = drawTextView.openFile(filePath, charset, restoringState ? savedPageStartPos : pageStartPos);
            fileLength = readerFile.length();
        } catch (OutOfMemoryError e) {
            Log.e("-setFilePath---", "------------", e);
            Log.d(TAG, "打开失败 oom");
            Runtime.getRuntime().gc();
            handler.removeCallbacks(refreshTask);
            Toaster.makeText(ReaderActivity.this, "打开失败", Toast.LENGTH_LONG).show();
            openWithOtherApp(new File(filePath), this);
            drawTextView = null;
            finish();
        } catch (Exception e) {
            Toaster.makeText(ReaderActivity.this, "打开文件失败，没有找到它", Toast.LENGTH_LONG).show();
            finish();
        }
        // The first paint is delayed 100 ms so it happens after the layout has been laid out.
        handler.postDelayed(refreshTask, 100);
    }

    private void applyNightOrBackground(DrawTextView view) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Night mode takes priority. Otherwise the stored theme index, default 0, picks an entry
        // in ReaderTheme.themes.
        if (settings.getBoolean("mode_night_preference", false)) {
            view.setNightMode();
        } else {
            int backgroundId = settings.getInt("pref_background_id", 0);
            Log.d(TAG, "pref_background_id: " + backgroundId);
            ReaderTheme editorBackground = ReaderTheme.themes.get(backgroundId);
            Log.d(TAG, "BackgroundItem: " + editorBackground);
            view.applyBackground(editorBackground, false);
        }

    }

    private void showReadingNotification(Context context, String filename, int progress) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        // Uses the same fixed id as cancelReadingNotification, so each call replaces the previous
        // notification and one cancel removes it.
        int notificationId = 1002;
        nm.cancel(notificationId);

        // 设置针对 Android 8.0 以上相关属性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    notificationChannelId,
                    notificationChannelName,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("sina vdisk Notification");
            nm.createNotificationChannel(channel);
        }

        String contentTitle = String.format("正在阅读“%s”", filename);

        // Tapping the notification starts the subclass's launcher activity with NEW_TASK and
        // RESET_TASK_IF_NEEDED, which brings the app's task back.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(ReaderActivity.this, getLauncherActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                10, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new NotificationCompat.Builder(ReaderActivity.this, notificationChannelId)
                .setContentIntent(PendingIntent.getActivity(ReaderActivity.this, 0, intent, 0))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.reader_icon))
                .setSmallIcon(R.drawable.reader_icon)
                .setContentTitle(contentTitle)
                .setContentText(progress + "%")
                .setAutoCancel(false)
                .setOngoing(true)
                .build();

        new Notification(R.drawable.notification_download_icon,
                contentTitle, System.currentTimeMillis());
        notification.flags &= ~Notification.FLAG_AUTO_CANCEL;

        // Creates the custom RemoteViews on first use, or when the new notification has no content
        // view.
        if (notification.contentView == null || remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.reader_notification_layout);
            notification.contentView = remoteViews;
        }

        notification.contentView.setTextViewText(R.id.downloadText, contentTitle);
        notification.contentView.setTextViewText(R.id.downloadSumText, progress + "%");
        // The bar is capped at 100 while the text shows the raw value, so 120 would show a full
        // bar labelled "120%".
        notification.contentView.setProgressBar(R.id.downloadProgress, 100,
                progress > 100 ? 100 : progress, false);

        notification.contentIntent = contentIntent;

        try {
            nm.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the notification posted under the fixed id 1002, if there is one.
     */
    private void cancelReadingNotification(Context context) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        int notificationId = 1002;
        nm.cancel(notificationId);
    }

    private void openWithOtherApp(File file, Context context) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("fromVdisk", true);
            Uri uri;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context,
                        getFileProviderAuthority() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "text/*");
            context.startActivity(intent);

        } catch (Exception e) {
            Log.e("FileOpenUtil", e.getMessage(), e);
        }
    }

    /**
     * 设置屏幕亮度
     *
     * @param brightness 屏幕亮度
     */
    private void setScreenBrightness(float brightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = brightness;
        getWindow().setAttributes(params);
        params = getWindow().getAttributes();
        Log.d(TAG, "setScreenBrightness: " + params.screenBrightness);
    }
}
