/*
 * Plays an audio or video file whose stream link is fetched through VDiskEngine. onCreate reads
 * one of four entry kinds from the intent extras, posts an ongoing notification, builds the player
 * views and calls afterServiceConnected. That method calls start, after a mobile-data prompt for
 * video, to request a link; the engine answers through handleServiceResult, which picks a stream
 * URL and passes it to MyMediaView through initMediaView. The view's callbacks then update the
 * loading layout, the logo animation and the notification text. For video, a touch listener and a
 * gesture listener share pos, duration, deltX and the scroll flags to seek on horizontal drags and
 * change media volume on vertical ones. Saving is a second chain: folder picker, onActivityResult,
 * an engine copy call, then handleServiceResult again.
 */
package com.sina.weipan.mediaplayer;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sina.VDisk.R;
import com.sina.VDisk.wxapi.VDiskExtendObject;
import com.sina.utils.Constants;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.domain.User;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.mediaplayer.MyMediaView.MediaViewListener;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VDiskAPI.Entry;
import com.ixsalix.net.VDiskAPI.ShareEntry;
import com.ixsalix.net.VDiskAPI.ShareFriendFileEntry;
import com.ixsalix.net.VDiskAPI.VDiskEntry;
import com.ixsalix.net.VDiskAPI.VDiskLink;
import com.ixsalix.net.exception.VDiskException;

import java.io.Serializable;

/**
 * The activity is itself the callback target for player prepare, completion and error events, for
 * view clicks, for the media view's seek, start and pause hooks, and for every engine result.
 */
public class VdiskMediaPlayer extends SherlockFragmentActivity implements
        OnPreparedListener, OnCompletionListener, OnErrorListener,
        OnClickListener, MediaViewListener, VDFetchDataEventHandler {
    protected static final String TAG = VdiskMediaPlayer.class.getSimpleName();
    /**
     * Request code for link lookups of owned, public-share and friend-shared entries; all three
     * results are handled by handleRequestMedia.
     */
    private static final int REQUEST_MEDIA = 110;
    /**
     * Used both as the notification id and as the PendingIntent request code, so each update
     * replaces the same notification and onDestroy cancels it.
     */
    private static final int NOTIFY_ID = 123;
    /**
     * Request code for an extend entry's link; its result is read as a ShareEntry rather than a
     * VDiskLink.
     */
    private static final int REQUEST_DIRECT_SHARE_FILE_LINK = 111;
    /**
     * Save flow codes: REQUEST_SAVE_DIR comes back through onActivityResult with the chosen
     * folder, and the other two come back through handleServiceResult when the copy ends.
     */
    private static final int REQUEST_SAVE_TO_VDISK = 1;
    private static final int REQUEST_SHARE_FRIEND_COPY = 3;
    private static final int REQUEST_SAVE_DIR = 2;

    private MyMediaController mMediaController;
    private MyMediaView mVideoView;

    private TextView mStateView;
    private TextView mTitle;
    private Button mBack;
    private Button mSave;
    private ProgressBar mSaveProgressBar;

    private ViewGroup mLoadingLayout;
    private ViewGroup mTopLayout;
    private ViewGroup mMediaControllerLayout;
    private ViewGroup mRootView;

    private Notification mNotification;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    /**
     * onCreate sets at most one of these three, according to the runtime type of the entry extra;
     * start and onActivityResult test them to choose which engine call to make.
     */
    private VDiskAPI.VDiskEntry mVDiskEntry;
    private VDiskAPI.ShareEntry mShareEntry;
    private VDiskAPI.ShareFriendFileEntry mShareFriendFileEntry;

    private ImageView mMusicLogo;
    private AnimationDrawable mFrameAnimation;

    private ViewGroup mPlayer_layout;
    private GestureDetector mGestureDetector;

    /**
     * Non-null whenever an entry extra was passed; handleRequestMedia reads its file name, so
     * REQUEST_MEDIA results depend on this field rather than on the extend entry.
     */
    private VDiskAPI.Entry mEntry;
    /**
     * Set only when no entry extra exists, and checked first in both start and onActivityResult.
     */
    private VDiskExtendObject mExtendEntry;

    /**
     * Running horizontal scroll distance, in pixels, of the current seek gesture; onScroll adds to
     * it, and the ACTION_UP branch turns it into the final seek offset and then zeroes it.
     */
    private float deltX;
    /**
     * isScorllStart turns true once onScroll has classified a gesture, and isUpAndDown then
     * separates volume (true) from seek (false); ACTION_DOWN resets both.
     */
    private boolean isUpAndDown = false;
    private boolean isScorllStart = false;

    /**
     * Captured at ACTION_DOWN, so every seek offset is measured from the position at which the
     * finger first landed, not from the moving playback position.
     */
    private int pos;
    private int duration;

    /**
     * True only for a VDiskEntry. With no extend or friend-shared entry set, a false value makes
     * start use the public-share call.
     */
    private boolean mFromHomeVdisk = false;
    /**
     * Drives the music or video decision, the title and the notification title, whichever entry
     * kind supplied it.
     */
    private String mFileName = "";
    AlertDialog networkDialog;

    /**
     * Set only in onCreate from the file name. Music locks portrait, ignores touch gestures, never
     * hides its controls and is not paused by onPause.
     */
    private boolean mIsMusic = false;
    /**
     * Chooses between the friends-share analytics event names and the others in onPause and
     * onResume.
     */
    private boolean mShareTag = false;

    /**
     * Defaults replaced in onCreate by the real display size; screenHeight scales seeking and
     * screenWidth scales volume changes.
     */
    private int screenHeight = 800;
    private int screenWidth = 320;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the no-title feature are applied before super.onCreate and setContentView,
        // because requestWindowFeature must be called before any content is added.
        Utils.setTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Logger.d(TAG, "medialife onCreate");

        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        screenWidth = metric.widthPixels;

        mShareTag = getIntent().getExtras().getBoolean("share_tag");

        // The entry extra is tried first, and extend_entry is read only when it is absent, so the
        // two sources never both fill their fields.
        Serializable entryObj = getIntent().getSerializableExtra("entry");
        if (entryObj != null) {
            mEntry = (Entry) getIntent().getSerializableExtra("entry");
            mFileName = mEntry.getFileName();
            if (mEntry instanceof VDiskEntry) {
                mVDiskEntry = (VDiskEntry) mEntry;
                mFromHomeVdisk = true;
            } else if (mEntry instanceof ShareEntry) {
                mShareEntry = (ShareEntry) mEntry;
                mFromHomeVdisk = false;
            } else if (mEntry instanceof ShareFriendFileEntry) {
                mShareFriendFileEntry = (ShareFriendFileEntry) mEntry;
            }
        } else {
            entryObj = getIntent().getSerializableExtra("extend_entry");
            mExtendEntry = (VDiskExtendObject) entryObj;
            mFileName = mExtendEntry.filename;
        }

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification reopens this activity with all the original extras plus
        // fromNotification, which onNewIntent reads.
        Intent intent = new Intent(this, VdiskMediaPlayer.class);
        intent.putExtra("fromNotification", true);
        intent.putExtras(getIntent());
        // FLAG_UPDATE_CURRENT with the fixed request code keeps a single PendingIntent whose
        // extras are refreshed on each launch.
        PendingIntent pi = PendingIntent.getActivity(this, NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // A failure to build or post the notification is only printed; player setup continues
        // without it.
        try {
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(mFileName);
            mBuilder.setContentText(getString(R.string.media_notify_preparing));
            mBuilder.setSmallIcon(R.drawable.icon);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setAutoCancel(false);
            mBuilder.setContentIntent(pi);
            mNotification = mBuilder.build();
            // FLAG_NO_CLEAR keeps the user from swiping the notification away; onDestroy removes
            // it.
            mNotification.flags = Notification.FLAG_NO_CLEAR;
            mNotificationManager.notify(NOTIFY_ID, mNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.d(TAG, "notify");

        // A music file plays in portrait with the animated logo; anything else is treated as video
        // and runs landscape and full screen.
        if (TypeUtils.isMusic(mFileName)) {
            mIsMusic = true;
            Logger.d(TAG, "video play is playing music");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mIsMusic = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        Logger.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Logger.d(TAG, "setContentView");
        setContentView(R.layout.act_video_player);
        Logger.d(TAG, "after setContentView");

        mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(mFileName);
        mTitle.setSelected(true);

        mSave = (Button) findViewById(R.id.save);
        mSave.setOnClickListener(this);
        mSaveProgressBar = (ProgressBar) findViewById(R.id.pb_save_vdisk);

        mRootView = (ViewGroup) findViewById(R.id.root);
        mTopLayout = (ViewGroup) findViewById(R.id.top_layout);
        // The top bar starts hidden; onPostResume shows it together with the controller.
        mTopLayout.setVisibility(View.GONE);
        mMediaControllerLayout = (ViewGroup) findViewById(R.id.media_controller_root);
        mStateView = (TextView) findViewById(R.id.state);
        mLoadingLayout = (ViewGroup) findViewById(R.id.loading_layout);
        mMusicLogo = ((ImageView) findViewById(R.id.music_logo));
        // The logo background has to be an AnimationDrawable for this cast; the animation starts
        // on prepare and media start and stops on pause and release.
        mFrameAnimation = (AnimationDrawable) mMusicLogo.getBackground();
        mMusicLogo.post(new Runnable() {
            @Override
            public void run() {
                mMusicLogo.getVisibility();
            }
        });
        mMusicLogo.setVisibility(mIsMusic ? View.VISIBLE : View.GONE);

        mGestureDetector = new GestureDetector(this, gestureListener);
        mVideoView = (MyMediaView) findViewById(R.id.video_view);
        mPlayer_layout = (ViewGroup) findViewById(R.id.player_layout);
        // Every touch on the player area is consumed. For video, DOWN snapshots the position and
        // duration and UP commits a horizontal seek, while each event is also fed to the gesture
        // detector.
        mPlayer_layout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mIsMusic) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isUpAndDown = false;
                            isScorllStart = false;
                            duration = mMediaController.getDuration();
                            pos = mMediaController.getPos();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Only a gesture classified as horizontal commits a seek; a vertical
                            // one has already changed the volume in onScroll, and a tap never sets
                            // isScorllStart.
                            if (isScorllStart && !isUpAndDown) {
                                // Weight is 2 when duration is below 2,000,000 and 6 otherwise.
                                // Example: duration 1,000,000, screenHeight 800, deltX -400
                                // (finger moved right) gives i = 400 * 1,000,000 / 1600 = 250,000
                                // past pos. The long cast keeps deltX times duration from
                                // overflowing int.
                                int weight = 6;
                                if (duration < 2 * Math.pow(10, 6)) {
                                    weight = 2;
                                }
                                int i = (int) (-(long) deltX * duration
                                        / (screenHeight * weight));
                                mMediaController.onStopSeek(pos + i);
                                // Zeroed so the next gesture starts its offset from nothing.
                                deltX = 0;
                            }
                            break;
                    }
                    // DOWN and UP also go to the detector, so that it can report onScroll and
                    // onSingleTapUp.
                    mGestureDetector.onTouchEvent(event);
                }
                return true;
            }
        });

        // hide is overridden so that music never hides its controls, and so that for video the top
        // bar hides along with them.
        mMediaController = new MyMediaController(this, mMediaControllerLayout) {
            @Override
            public void hide() {
                if (!mIsMusic) {
                    super.hide();
                    if (mTopLayout != null) {
                        mTopLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
        // setOnSeekToListener routes the view's seek, pre-start, start, pause and release hooks to
        // this activity.
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnSeekToListener(this);

        mTopLayout.setFocusable(true);
        mTopLayout.setFocusableInTouchMode(true);
        // With FOCUS_AFTER_DESCENDANTS, requestFocus gives focus to a focusable child first and to
        // the top layout itself only if no child takes it.
        mTopLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        mTopLayout.requestFocus();

        mVideoView.setTopLayer(mTopLayout);
        mVideoView.setMediaController(mMediaController);

        // Starts the link request now, possibly after the mobile-data confirmation dialog.
        afterServiceConnected();

        if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
            setNightTheme();
        } else {
            clearNightTheme();
        }
    }

    /**
     * Dims the save button's right drawable, the back button's left drawable and the three
     * transport buttons to alpha 150 of 255; each is null-checked because a slot may hold no
     * drawable.
     */
    private void setNightTheme() {
        if (((Button) findViewById(R.id.save)).getCompoundDrawables()[2] != null) {
            ((Button) findViewById(R.id.save)).getCompoundDrawables()[2]
                    .setAlpha(150);
        }
        if (((Button) findViewById(R.id.back)).getCompoundDrawables()[0] != null) {
            ((Button) findViewById(R.id.back)).getCompoundDrawables()[0]
                    .setAlpha(150);
        }
        if (((ImageButton) findViewById(R.id.rew)).getDrawable() != null) {
            ((ImageButton) findViewById(R.id.rew)).getDrawable().setAlpha(150);
        }
        if (((ImageButton) findViewById(R.id.pause)).getDrawable() != null) {
            ((ImageButton) findViewById(R.id.pause)).getDrawable().setAlpha(150);
        }
        if (((ImageButton) findViewById(R.id.ffwd)).getDrawable() != null) {
            ((ImageButton) findViewById(R.id.ffwd)).getDrawable().setAlpha(150);
        }
    }

    /**
     * Restores the same five drawables to full opacity 255, reversing setNightTheme.
     */
    private void clearNightTheme() {
        if (((Button) findViewById(R.id.save)).getCompoundDrawables()[2] != null) {
            ((Button) findViewById(R.id.save)).getCompoundDrawables()[2]
                    .setAlpha(255);
        }
        if (((Button) findViewById(R.id.back)).getCompoundDrawables()[0] != null) {
            ((Button) findViewById(R.id.back)).getCompoundDrawables()[0]
                    .setAlpha(255);
        }
        if (((ImageButton) findViewById(R.id.rew)).getDrawable() != null) {
            ((ImageButton) findViewById(R.id.rew)).getDrawable().setAlpha(255);
        }
        if (((ImageButton) findViewById(R.id.pause)).getDrawable() != null) {
            ((ImageButton) findViewById(R.id.pause)).getDrawable()
                    .setAlpha(255);
        }
        if (((ImageButton) findViewById(R.id.ffwd)).getDrawable() != null) {
            ((ImageButton) findViewById(R.id.ffwd)).getDrawable().setAlpha(255);
        }
    }

    /** 滑动手势监听器 */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        // Vertical scroll distance summed across onScroll calls and used only for volume; it is
        // zeroed when the direction flips or a volume step is applied.
        private float deltY;

        public void onLongPress(MotionEvent e) {
        }

        // Returning false here does not stop later callbacks, because the detector still gets
        // every event from the touch listener, which itself returns true.
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            Logger.d(TAG, " on Fling :");
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            // The first scroll events classify the gesture: horizontal when |dx| is over twice
            // |dy|, vertical when |dy| is over three times |dx|, otherwise undecided, and the next
            // event tries again. Example: dx 10, dy 3 gives ratio 3.3, so a seek. A zero dy gives
            // an infinite ratio and counts as horizontal; if both are zero the ratio is NaN and
            // neither test passes.
            if (isScorllStart == false) {
                if (Math.abs(distanceX) / Math.abs(distanceY) > 2) {
                    isUpAndDown = false;
                    isScorllStart = true;
                    mMediaController.backupShow();
                } else if ((Math.abs(distanceY) / Math.abs(distanceX) > 3)) {
                    isUpAndDown = true;
                    isScorllStart = true;
                } else {
                    isScorllStart = false;
                }
            } else {
                if (isUpAndDown) {
                    // A negative product means this step reversed direction, so the old sum is
                    // dropped and the change starts fresh.
                    if (deltY * distanceY < 0) {
                        deltY = 0;
                    }
                    deltY += distanceY;
                    AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
                    int maxVolume = audioMgr
                            .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int currentVolume = audioMgr
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                    // onScroll distances are previous minus current, so a finger moving up gives a
                    // positive deltY and raises the volume. A full screenWidth of travel maps to
                    // maxVolume. Example: maxVolume 15, screenWidth 720: deltY must reach 48
                    // before one step (48 * 15 / 720 = 1) applies, and smaller sums keep
                    // accumulating.
                    int deltVolume = (int) deltY * maxVolume / screenWidth;
                    if (deltVolume != 0) {
                        int tempVolume = currentVolume
                                + (int) deltY * maxVolume / screenWidth;
                        if (tempVolume < 0) {
                            tempVolume = 0;
                        }
                        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,
                                tempVolume, 1);
                        // The sum is cleared after each applied step, including any pixels beyond
                        // that step.
                        deltY = 0;
                    }
                } else {
                    // Seek branch: the same offset formula as at ACTION_UP, but onSeekProgress
                    // only previews the target; the UP handler commits it with onStopSeek.
                    deltX += distanceX;
                    int weight = 6;
                    if (duration < 2 * Math.pow(10, 6)) {
                        weight = 2;
                    }
                    int i = (int) (-(long) deltX * duration / (screenHeight * weight));
                    mMediaController.onSeekProgress(pos + i);
                }
            }
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        // A tap toggles controller visibility; it never sets isScorllStart, so the UP handler does
        // not seek.
        public boolean onSingleTapUp(MotionEvent e) {
            Logger.d(TAG, "onSingleTapUp");
            mVideoView.toggleMediaControlsVisiblity();
            return true;
        }

    };

    // 返回键监听器
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and sent through onBack, so the default back handling does not run
        // and the unlocked result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 响应点击返回按钮
    private void onBack() {
        // Pausing and releasing the player run on a new thread while the UI thread finishes at
        // once; errors on that thread are only printed.
        Runnable runnable = new Runnable() {
            public void run() {
                Logger.d(TAG, "onBack");
                try {
                    mVideoView.pause();
                    mVideoView.stopPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
        Intent intent = new Intent();
        // The caller receives RESULT_OK with unlocked=true whenever the activity is left through
        // back or the back button.
        intent.putExtra("unlocked", true);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mMediaController.show();
        mTopLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the link request by entry kind in this order: extend entry, friend-shared file, owned
     * file, and public share last. The answer arrives later in handleServiceResult.
     */
    private void start() {
        if (mExtendEntry != null) {
            VDiskEngine.getInstance(this).directShareFileLink(this,
                    REQUEST_DIRECT_SHARE_FILE_LINK, mExtendEntry.file_copy_ref,
                    mExtendEntry.access_code, null);
        } else if (mShareFriendFileEntry != null) {
            VDiskEngine.getInstance(this).getShareFriendMediaLink(this,
                    REQUEST_MEDIA, mShareFriendFileEntry.copy_ref,
                    mShareFriendFileEntry.path, null);
        } else if (mFromHomeVdisk) {
            VDiskEngine.getInstance(this).getMediaLink(this, REQUEST_MEDIA,
                    mVDiskEntry.path, null);
        } else {
            VDiskEngine.getInstance(this).getShareMediaLink(this, REQUEST_MEDIA,
                    mShareEntry.copy_ref, null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 当视频准备就绪时
        Log.d(TAG, "onPrepared");
        // If the view's target state is paused, the media is not started and the notification
        // keeps its earlier text.
        if (!mVideoView.isTargetStatePause()) {
            mVideoView.start();
            updateNotification(getString(R.string.media_notify_playing));
        }
        // Loading is hidden, the animation starts and progress updates begin whether or not
        // playback started.
        mLoadingLayout.setVisibility(View.GONE);
        mFrameAnimation.start();
        mMediaController.sendShowProgressMessage();
        mMediaController.setEnabled(true);
        // A successful prepare resets the error budget, so only errors since the last prepare
        // count toward the stop limit in onError.
        mediaErrorCount = 0;
    }

    /**
     * Rebuilds the notification from the shared builder, which still holds the title, icon and
     * intent from onCreate, so only the text changes. After onDestroy it does nothing, so a late
     * player callback cannot re-post the cancelled notification.
     */
    private void updateNotification(String text) {
        if (mDestroyed == false) {
            try {
                mBuilder.setContentText(text);
                mNotification = mBuilder.build();
                mNotification.flags = Notification.FLAG_NO_CLEAR;
                mNotificationManager.notify(NOTIFY_ID, mNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSeekComplete() {
        mLoadingLayout.setVisibility(View.GONE);

    }

    @Override
    public void onSeek(boolean fromLeftToRight, int delta) {

    }

    /**
     * Loading shows when a seek ends and is hidden again by onSeekComplete.
     */
    @Override
    public void onSeekEnd() {
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPreStart() {
        // 未到播放结束时Loading出现
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMediaStart() {
        updateNotification(getString(R.string.media_notify_playing));
        mFrameAnimation.start();

    }

    /**
     * runOnUiThread puts the notification and drawable updates on the UI thread whichever thread
     * calls this; selectDrawable(0) rewinds the logo to its first frame.
     */
    @Override
    public void onMediaPause() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateNotification(getString(R.string.media_notify_pause));
                mFrameAnimation.stop();
                mFrameAnimation.selectDrawable(0);
            }
        });
    }

    @Override
    public void onMediaRelease() {
        updateNotification(getString(R.string.media_notify_stop));
        mFrameAnimation.stop();
    }

    // 视频播放完成后
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        if (!mIsMusic) {
            updateNotification(getString(R.string.media_notify_stop));
        }
    }

    /**
     * Errors since the last successful prepare; onPrepared resets it.
     */
    private int mediaErrorCount = 0;

    /**
     * Below three counted errors this returns false and leaves the loading layout showing. The
     * fourth error, with the count already at 3, returns true, hides loading and shows a failure
     * toast. Example: counts 0, 1 and 2 each increment, and count 3 stops.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean isStop = false;
        mLoadingLayout.setVisibility(View.VISIBLE);
        Logger.d(TAG, "onError mediaErrorCount: " + mediaErrorCount);
        if (mediaErrorCount >= 3) {
            mLoadingLayout.setVisibility(View.GONE);
            isStop = true;
            Toast.makeText(this, "播放失败", Toast.LENGTH_LONG).show();
        } else {
            // A what of 10000 shows a prepare-error toast and finishes the activity; the count
            // still increments and false is still returned.
            if (what == 10000) {
                Toast.makeText(this, R.string.media_prepare_error,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
            mediaErrorCount++;
            Log.d(TAG, "mp onError what: " + what + "extra: " + extra);
            isStop = false;
        }

        return isStop;
    }

    public void onClick(View v) {
        Logger.d(TAG, "mTopLayout onClick");
        switch (v.getId()) {
            // Saving needs a logged-in user and a network. It then opens the folder picker under
            // REQUEST_SAVE_DIR, passing isLandscape true for video.
            case R.id.save:
                if (!User.isUserLogined(this)) {
                    Utils.showLoginWhenSaveOrDownload(this, true);
                    return;
                }
                UserReport.onEvent(this,
                        mIsMusic ? "hot_share_music_play_save"
                                : "hot_share_video_play_save");

                if (NetworkUtil.isNetworkAvailable(this)) {
                    Intent i = new Intent(this, VDiskDirActivity.class);
                    i.putExtra("save_event_name",
                            mIsMusic ? "hot_share_music_play_save_yes"
                                    : "hot_share_video_play_save_yes");
                    i.putExtra("isLandscape", !mIsMusic);
                    startActivityForResult(i, REQUEST_SAVE_DIR);
                } else {
                    Utils.showToast(this, R.string.no_network_connection_toast,
                            Toast.LENGTH_SHORT);
                }
                break;
            case R.id.back:
                onBack();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SAVE_DIR:
                if (resultCode == RESULT_OK) {
                    // The chosen folder travels in the session bundle so handleServiceResult can
                    // broadcast it. The target path joins folder and file name with exactly one
                    // slash. Example: dir /Music gives /Music/song.mp3, and dir / gives /song.mp3.
                    final String dir = data.getStringExtra("path");
                    Bundle session = new Bundle();
                    session.putString("path", dir);
                    String path = dir + (dir.endsWith("/") ? "" : "/")
                            + mFileName;
                    Logger.d(TAG, "request save dir result ok, dir: " + dir
                            + ", path: " + path);
                    // The save button is swapped for a spinner until handleServiceResult swaps
                    // them back.
                    mSave.setVisibility(View.GONE);
                    mSaveProgressBar.setVisibility(View.VISIBLE);

                    // Copy call by entry kind, with the extend entry first as in start; a
                    // friend-shared file uses its own request code but the same result handling.
                    if (mExtendEntry != null) {
                        VDiskEngine.getInstance(this)
                                .copyPublicOrDirectFileToVDisk(this,
                                        REQUEST_SAVE_TO_VDISK,
                                        mExtendEntry.file_copy_ref, path,
                                        mExtendEntry.access_code, session);
                    } else if (mShareEntry != null) {
                        VDiskEngine.getInstance(this)
                                .copyPublicOrDirectFileToVDisk(this,
                                        REQUEST_SAVE_TO_VDISK,
                                        mShareEntry.copy_ref, path, null,
                                        session);
                    } else if (mVDiskEntry != null) {
                        VDiskEngine.getInstance(this).copy(this,
                                REQUEST_SAVE_TO_VDISK, mVDiskEntry.path, path,
                                session);
                    } else if (mShareFriendFileEntry != null) {
                        VDiskEngine.getInstance(this).saveShareFriendItem(this,
                                REQUEST_SHARE_FRIEND_COPY, mShareFriendFileEntry.copy_ref, path,
                                mShareFriendFileEntry.path, session);
                    }

                }

                // Runs after any picker result, including cancel, and restarts video that onPause
                // paused while the picker was in front.
                if (!mIsMusic) {
                    if (mVideoView.isInPlaybackState() && !mVideoView.isPlaying()) {
                        mVideoView.start();
                    }
                }

                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Umeng.onPageEndAndPause(this);
        Logger.d(TAG, "medialife onPause");
        // Video pauses whenever the activity leaves the foreground; music keeps playing with its
        // notification.
        if (!mIsMusic) {
            mVideoView.pause();
        }
        // mShareTag picks the friends-share event names; otherwise a VDiskEntry picks the
        // owned-file names and anything else the public-share names. onResume makes the same
        // choice, so each pause event matches its resume.
        if (mShareTag) {
            UserReport.onPause(this,
                    mIsMusic ? "friends_share_music_play_view_duration"
                            : "friends_share_video_play_view_duration");
        } else {
            UserReport.onPause(
                    this,
                    mVDiskEntry != null ? (mIsMusic ? "vdisk_music_play_view_duration"
                            : "vdisk_video_play_view_duration") : (mIsMusic ? "hot_share_detail_music_play_view_duration"
                            : "hot_share_detail_video_play_view_duration"));
        }
        // Paired with the registration in onResume, so the receiver is registered only while the
        // activity is resumed.
        unregisterReceiver(mWifiStateChangeReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "medialife onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Umeng.onPageStartAndResume(this);
        Logger.d(TAG, "medialife onResume");
        if (mShareTag) {
            UserReport.onResume(this,
                    mIsMusic ? "friends_share_music_play_view_duration"
                            : "friends_share_video_play_view_duration");
        } else {
            UserReport.onResume(
                    this,
                    mVDiskEntry != null ? (mIsMusic ? "vdisk_music_play_view_duration"
                            : "vdisk_video_play_view_duration") : (mIsMusic ? "hot_share_detail_music_play_view_duration"
                            : "hot_share_detail_video_play_view_duration"));
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.NETWORK_CONNECTION_ACTION);
        registerReceiver(mWifiStateChangeReceiver, intentFilter);
    }

    /**
     * CONNECTING also counts as available, so a network that is coming up does not trigger the
     * interruption dialog. Returns false when the connectivity service or its info array is null.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED
                            || info[i].getState() == NetworkInfo.State.CONNECTING) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "medialife onStart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A notification tap arrives here with fromNotification set, which clears the
            // application-wide mBasePasscodeLockUnlocked; the other extras of the new intent are
            // not read.
            boolean fromNotification = extras.getBoolean("fromNotification",
                    false);
            Logger.d(TAG, "onRestart:" + fromNotification);
            if (fromNotification) {
                VDiskApplication.getInstance().mBasePasscodeLockUnlocked = false;
            }
        }
    }

    @Override
    protected void onRestart() {
        Logger.d(TAG, "onRestart()");
        super.onRestart();
    }

    /**
     * Set at the start of onDestroy and read by updateNotification.
     */
    private boolean mDestroyed = false;

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy()");
        // The flag is set before the cancel, so later player callbacks stop re-posting the
        // notification.
        mDestroyed = true;
        mNotificationManager.cancel(NOTIFY_ID);
        // The same background pause and release as onBack, so playback also stops when the
        // activity is destroyed another way.
        Runnable runnable = new Runnable() {
            public void run() {
                Logger.d(TAG, "onBack");
                try {
                    mVideoView.pause();
                    mVideoView.stopPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
        super.onDestroy();
        Logger.d(TAG, "medialife onDestroy");
    }

    /**
     * Video without active Wi-Fi asks first: confirm starts the link request, and decline finishes
     * the activity. Music, and video on Wi-Fi, start at once.
     */
    private void afterServiceConnected() {
        if (!mIsMusic) {
            if (!NetworkUtil.isWiFiActive(this)) {
                DialogUtils
                        .showNormalDialog(
                                this,
                                getString(R.string.media_3g_video_hint_title),
                                getString(R.string.media_3g_video_hint_message),
                                null,
                                null,
                                new DialogUtils.OnPositiveClickListenerInterface() {
                                    @Override
                                    public void onClick() {
                                        start();
                                    }
                                },
                                new DialogUtils.OnNegativeClickListenerInterface() {
                                    @Override
                                    public void onClick() {
                                        finish();
                                    }
                                }, null, true);

            } else
                start();
        } else {
            start();
        }

    }

    /**
     * Registered for the app's network-change action only while resumed. It shows a dialog when no
     * network is connected or connecting and leaves playback alone.
     */
    BroadcastReceiver mWifiStateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "mWifiStateChangeReceiver: " + intent.getAction());
            if (!isNetworkAvailable(context)) {
                DialogUtils.showNormalDialog(VdiskMediaPlayer.this,
                        getString(R.string.media_network_interrupt), null, null,
                        null, null, null, null, true);
            }
        }
    };

    /**
     * Engine callback for every request this activity makes, keyed by request code; rc 0 means
     * success, and obj then holds the result.
     */
    @Override
    public void handleServiceResult(int requestCode, int rc, Object obj,
            Bundle session) {
        switch (requestCode) {
            case REQUEST_SHARE_FRIEND_COPY:
            case REQUEST_SAVE_TO_VDISK:
                // Both copy results restore the save button before rc is checked, so a failure
                // also removes the spinner.
                mSave.setVisibility(View.VISIBLE);
                mSaveProgressBar.setVisibility(View.GONE);
                if (rc == 0) {
                    Toast.makeText(this, R.string.save_to_vdisk_success, Toast.LENGTH_SHORT).show();
                    // The copied entry is cast to VDiskEntry and sent as a Parcelable together
                    // with the folder path from the session bundle, so the result object must be
                    // both.
                    VDiskEntry entry = (VDiskEntry) obj;
                    String path = session.getString("path");
                    Intent intent = new Intent(
                            "com.sina.weipan.action.SAVE_TO_VDISK_SUCCESS_ACTION");
                    intent.putExtra("path", path);
                    intent.putExtra("entry", (Parcelable) entry);
                    sendBroadcast(intent);
                } else {
                    VDiskException.toastErrMessage(this, rc);
                }
                break;

            case REQUEST_DIRECT_SHARE_FILE_LINK:
                if (rc == 0) {
                    ShareEntry shareEntry = (ShareEntry) obj;
                    // An .mp3 file streams its own url, other audio needs the transcoded
                    // audio_mp3_url, and video needs video_mp4_url. A missing url ends the
                    // activity. The .mp3 test here ignores case.
                    if (TypeUtils.isMusic(shareEntry.getFileName())) {
                        String url = null;
                        if (mFileName.toLowerCase().endsWith(".mp3")) {
                            url = shareEntry.url;
                        } else {
                            if (!TextUtils.isEmpty(shareEntry.audio_mp3_url)) {
                                url = shareEntry.audio_mp3_url;
                            }
                        }
                        Logger.d(TAG, "mp3 media url: " + url);

                        if (url == null) {
                            Toast.makeText(this, R.string.media_get_path_fail,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }

                        initMediaView(url);
                    } else if (TypeUtils.isVideo(mFileName)) {
                        String url = shareEntry.video_mp4_url;
                        if (TextUtils.isEmpty(url)) {
                            Toast.makeText(this, R.string.media_get_path_fail,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        initMediaView(url);
                    }
                } else {
                    VDiskException.toastErrMessage(this, rc);
                    Toast.makeText(this, R.string.media_get_path_fail,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                break;
            case REQUEST_MEDIA:
                handleRequestMedia(requestCode, rc, obj, session);
                break;
        }
    }

    /**
     * The only place a stream URL reaches the view; the music flag is passed alongside it.
     */
    private void initMediaView(String url) {
        mVideoView.setIsMusic(mIsMusic);
        mVideoView.setVideoPath(url);
    }

    /**
     * Uses the same URL choice as the extend-entry branch of handleServiceResult, but reads
     * mEntry's file name and a VDiskLink. Example: a music file not ending in .mp3 whose
     * audio_mp3_url is empty leaves url null, so the activity finishes.
     */
    protected void handleRequestMedia(int requestCode, int rc, Object obj,
            Bundle session) {
        Logger.d(TAG, "handleRequestMedia");
        if (rc == 0) {
            VDiskLink vdiskLink = (VDiskLink) obj;
            Logger.d(TAG, "vdiskLink mp3 url: " + vdiskLink.audio_mp3_url);
            Logger.d(TAG, "vdiskLink mp4 url: " + vdiskLink.video_mp4_url);
            if (TypeUtils.isMusic(mEntry.getFileName())) {
                String url = null;
                // Lower-casing makes a name such as SONG.MP3 count as .mp3 and stream the plain
                // url.
                if (mEntry.getFileName().toLowerCase().endsWith(".mp3")) {
                    url = vdiskLink.url;
                } else {
                    if (!TextUtils.isEmpty(vdiskLink.audio_mp3_url)) {
                        url = vdiskLink.audio_mp3_url;
                    }
                }
                Logger.d(TAG, "mp3 media url: " + url);

                if (url == null) {
                    Toast.makeText(this, R.string.media_get_path_fail,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                initMediaView(url);
            } else if (TypeUtils.isVideo(mEntry.getFileName())) {
                String url = vdiskLink.video_mp4_url;
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(this, R.string.media_get_path_fail,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                initMediaView(url);
            }
        } else {
            VDiskException.toastErrMessage(this, rc);
            Toast.makeText(this, R.string.media_get_path_fail,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }
}
