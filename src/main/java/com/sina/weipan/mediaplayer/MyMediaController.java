/*
 * Drives the player's overlay controls for a MyMediaView that is set later through setMediaPlayer.
 * The buttons and the seek bar all end in onStopSeek or in start/pause, and these call show. show
 * makes the root visible, starts a once-a-second SHOW_PROGRESS loop on mHandler that moves the
 * seek bar, and schedules FADE_OUT after TIMEOUT ms; FADE_OUT hides the root and stops the loop.
 * Every read from the player goes through getDuration and getPos, which return 0 until a player is
 * set.
 */
package com.sina.weipan.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.sina.VDisk.R;

/**
 * The player's controls in the given layout: rewind, play/pause and fast-forward buttons and, when
 * the layout has one, a seek bar that follows the position. Shown controls hide after a few
 * seconds of no use.
 */
public class MyMediaController {
    private static final int SHOW_PROGRESS = 1;
    private static final int FADE_OUT = 2;
    private static final int TIMEOUT = 3000;
    /**
     * Rewind and fast-forward step is 15000 ms, so rewinding from 10000 ms asks for -5000, which
     * clamp turns into 0.
     */
    private static final int SKIP = 15000;

    private final ViewGroup mRoot;
    private final SeekBar mSeekBar;
    private MyMediaView mPlayer;
    private boolean mShowing = true;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FADE_OUT) {
                hide();
            } else if (msg.what == SHOW_PROGRESS && mShowing) {
                updateProgress();
                sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            }
        }
    };

    public MyMediaController(Context context, ViewGroup root) {
        mRoot = root;
        mSeekBar = findSeekBar(root);
        if (mSeekBar != null) {
            // The bar runs from 0 to 1000, a per-mille of the duration whatever the media's
            // length.
            mSeekBar.setMax(1000);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // While the user drags, neither the fade nor the progress loop may move or
                    // hide the bar under the finger; onStopSeek calls show, which restarts both.
                    mHandler.removeMessages(FADE_OUT);
                    mHandler.removeMessages(SHOW_PROGRESS);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The value is widened to long before multiplying, because a 3,000,000 ms
                    // duration at progress 1000 would overflow int. Example: duration 200000 and
                    // progress 250 seek to 50000.
                    onStopSeek((int) ((long) getDuration() * seekBar.getProgress() / 1000));
                }
            });
        }
        setClick(R.id.rew, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopSeek(getPos() - SKIP);
            }
        });
        setClick(R.id.ffwd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopSeek(getPos() + SKIP);
            }
        });
        setClick(R.id.pause, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                show();
            }
        });
    }

    /**
     * Searches the layout depth-first and returns the first SeekBar found, or null; the rest of
     * the class treats null as a layout without a bar.
     */
    private static SeekBar findSeekBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SeekBar) {
                return (SeekBar) child;
            } else if (child instanceof ViewGroup) {
                SeekBar found = findSeekBar((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void setClick(int id, View.OnClickListener listener) {
        View v = mRoot.findViewById(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    void setMediaPlayer(MyMediaView player) {
        mPlayer = player;
    }

    public boolean isShowing() {
        return mShowing;
    }

    /** Shows the controls and hides them again after a few seconds. */
    public void show() {
        backupShow();
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendEmptyMessageDelayed(FADE_OUT, TIMEOUT);
    }

    /** Shows the controls until hide is called (while the user drags to seek). */
    public void backupShow() {
        mShowing = true;
        mRoot.setVisibility(View.VISIBLE);
        sendShowProgressMessage();
    }

    public void hide() {
        mShowing = false;
        mRoot.setVisibility(View.GONE);
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    public void sendShowProgressMessage() {
        // Removing first keeps only one SHOW_PROGRESS pending, so repeated show calls do not start
        // parallel refresh loops.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void setEnabled(boolean enabled) {
        mRoot.setEnabled(enabled);
        if (mSeekBar != null) {
            mSeekBar.setEnabled(enabled);
        }
    }

    public int getDuration() {
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    public int getPos() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    /** Moves the seek bar to where a drag would seek, without seeking. */
    public void onSeekProgress(int pos) {
        if (mSeekBar != null && getDuration() > 0) {
            // Example: pos 50000 of duration 200000 gives 1000*50000/200000 = 250. The duration
            // check avoids dividing by zero before the media is prepared.
            mSeekBar.setProgress((int) (1000L * clamp(pos) / getDuration()));
        }
    }

    /** Seeks to pos (kept within the media). */
    public void onStopSeek(int pos) {
        if (mPlayer != null) {
            mPlayer.seekTo(clamp(pos));
        }
        show();
    }

    private int clamp(int pos) {
        // Limits pos to the range 0..duration; with no player the duration is 0, so every position
        // becomes 0.
        return Math.max(0, Math.min(pos, getDuration()));
    }

    private void updateProgress() {
        onSeekProgress(getPos());
    }
}
