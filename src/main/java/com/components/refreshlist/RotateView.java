/*
 * Image view used as a refresh indicator. rotate draws it tilted to a fixed angle, refreshStart
 * spins it continuously, and refreshComplete plays a short upward slide and hides it. Each of
 * these entry points resets both animations before acting.
 */
package com.components.refreshlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class RotateView extends ImageView {
	private RotateAnimation mRotateAnim;

	private TranslateAnimation mTranslateAnim;

	float degree;

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Turns around the view's centre once every 2 seconds at constant speed.
		mRotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnim.setDuration(2000);
		// Animation.INFINITE: the spin lasts until reset or until another animation replaces it.
		mRotateAnim.setRepeatCount(Animation.INFINITE);
		mRotateAnim.setFillAfter(true);
		mRotateAnim.setInterpolator(new LinearInterpolator());

		// Slides the view 150 px up over one second, and does not keep the end position
		// afterwards.
		mTranslateAnim = new TranslateAnimation(0, 0, 0, -150);
		mTranslateAnim.setInterpolator(new LinearInterpolator());
		mTranslateAnim.setRepeatCount(0);
		mTranslateAnim.setDuration(1000);
		mTranslateAnim.setFillAfter(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The canvas turns by -degree around the centre before the image is drawn, so rotate(90)
		// shows the image turned 90° counter-clockwise.
		canvas.rotate(-degree, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
	}

	public void rotate(float degree) {
		this.degree = degree;
		Log.d("Test", "rotate degree..." + degree);
		resetAnim();
		this.invalidate();
	}

	public void refreshStart() {
		Log.d("Test", "start anim...");
		setVisibility(VISIBLE);
		resetAnim();
		this.startAnimation(mRotateAnim);
	}

	public void refreshComplete() {
		resetAnim();
		startAnimation(mTranslateAnim);
		// Becomes invisible as soon as the slide starts.
		setVisibility(INVISIBLE);
	}

	public void resetAnim() {
		mRotateAnim.reset();
		mTranslateAnim.reset();
	}

}
