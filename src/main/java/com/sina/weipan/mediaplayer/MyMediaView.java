package com.sina.weipan.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * The player's video surface (also used for music, with nothing to show). It keeps the state the
 * player asks about (playing, paused on purpose), tells its listener when playback starts, pauses,
 * stops or seeks, and shows or hides the controls and the top bar on a tap.
 */
public class MyMediaView extends VideoView {

    public interface MediaViewListener {
        void onPreStart();

        void onMediaStart();

        void onMediaPause();

        void onMediaRelease();

        void onSeek(boolean fromLeftToRight, int delta);

        void onSeekEnd();

        void onSeekComplete();
    }

    private MediaViewListener mListener;
    private MyMediaController mMediaController;
    private ViewGroup mTopLayer;
    private boolean mIsMusic;
    private boolean mTargetStatePause;
    private boolean mPrepared;

    public MyMediaView(Context context) {
        super(context);
    }

    public MyMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekToListener(MediaViewListener listener) {
        mListener = listener;
    }

    public void setMediaController(MyMediaController controller) {
        mMediaController = controller;
        controller.setMediaPlayer(this);
    }

    public void setTopLayer(ViewGroup topLayer) {
        mTopLayer = topLayer;
    }

    public void setIsMusic(boolean isMusic) {
        mIsMusic = isMusic;
    }

    @Override
    public void setVideoPath(String path) {
        mPrepared = false;
        if (mListener != null) {
            mListener.onPreStart();
        }
        super.setVideoPath(path);
    }

    private android.media.MediaPlayer.OnPreparedListener mOnPreparedListener;

    @Override
    public void setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
        setOnPreparedListenerWrapper();
    }

    private void setOnPreparedListenerWrapper() {
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mPrepared = true;
                mp.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(android.media.MediaPlayer mp) {
                        if (mListener != null) {
                            mListener.onSeekComplete();
                        }
                    }
                });
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    /** Prepared and not stopped, so start, pause and seek apply at once. */
    public boolean isInPlaybackState() {
        return mPrepared;
    }

    /** The user paused; a later prepare must not start playing. */
    public boolean isTargetStatePause() {
        return mTargetStatePause;
    }

    @Override
    public void start() {
        mTargetStatePause = false;
        super.start();
        if (mListener != null) {
            mListener.onMediaStart();
        }
    }

    @Override
    public void pause() {
        mTargetStatePause = true;
        super.pause();
        if (mListener != null) {
            mListener.onMediaPause();
        }
    }

    @Override
    public void stopPlayback() {
        mPrepared = false;
        super.stopPlayback();
        if (mListener != null) {
            mListener.onMediaRelease();
        }
    }

    @Override
    public void seekTo(int msec) {
        int delta = msec - getCurrentPosition();
        if (mListener != null) {
            mListener.onSeek(delta > 0, Math.abs(delta));
        }
        super.seekTo(msec);
        if (mListener != null) {
            mListener.onSeekEnd();
        }
    }

    /** A tap shows the controls (and the top bar) when hidden, and hides them when shown. */
    public void toggleMediaControlsVisiblity() {
        if (mMediaController == null) {
            return;
        }
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            mMediaController.show();
            if (mTopLayer != null) {
                mTopLayer.setVisibility(View.VISIBLE);
            }
        }
    }
}
