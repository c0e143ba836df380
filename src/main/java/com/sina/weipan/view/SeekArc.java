/*
 * Draws a ring gauge: a thin gray track across the whole sweep and, on top of it, a thicker blue
 * arc covering the progress share of that sweep. Each setter stores its value and calls
 * invalidate. onDraw recomputes the square bounds and the angles from the current fields on every
 * pass, so the order of setter calls does not matter.
 */
package com.sina.weipan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress indicator: a track arc and, over it, the arc of the progress (0 to 100),
 * drawn from the start angle through the sweep angle, turned by the rotation.
 */
public class SeekArc extends View {
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    /**
     * Kept within 0 to 100 by setProgress.
     */
    private float mProgress;
    private int mArcRotation;
    private int mStartAngle;
    /**
     * The sweep defaults to a full circle, so with no setters called the track is a closed ring
     * that starts at the top.
     */
    private int mSweepAngle = 360;

    public SeekArc(Context context) {
        this(context, null);
    }

    /**
     * The default strokes are given in dp and scaled by density. For example, density 2 gives a 4
     * px track and an 8 px progress arc.
     */
    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setColor(Color.LTGRAY);
        mArcPaint.setStrokeWidth(2 * density);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
        mProgressPaint.setStrokeWidth(4 * density);
    }

    public void setProgress(float progress) {
        // Out-of-range values are pinned to the limits, so 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setArcRotation(int rotation) {
        mArcRotation = rotation;
        invalidate();
    }

    public void setStartAngle(int startAngle) {
        mStartAngle = startAngle;
        invalidate();
    }

    public void setSweepAngle(int sweepAngle) {
        mSweepAngle = sweepAngle;
        invalidate();
    }

    /**
     * Both width setters take raw pixels and apply no density scaling, unlike the defaults set in
     * the constructor.
     */
    public void setArcWidth(int width) {
        mArcPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgressWidth(int width) {
        mProgressPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset is half the thicker stroke, because a stroke is centered on the oval's edge
        // and would otherwise be cut off at the view bounds.
        float inset = Math.max(mArcPaint.getStrokeWidth(), mProgressPaint.getStrokeWidth()) / 2;
        // The shorter side sets a square so the arc stays circular, centered along the longer
        // side. For example, a 200x100 view with strokes 4 and 8 gives inset 4, size 100 and a
        // rect from 54,4 to 146,96.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        mArcRect.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        // Canvas angle 0 points to three o'clock, so subtracting 90 moves it to twelve o'clock.
        // Start angle and rotation add together: start 30 with rotation 15 is drawn from -45.
        float start = mStartAngle + mArcRotation - 90;
        canvas.drawArc(mArcRect, start, mSweepAngle, false, mArcPaint);
        // Drawn second so that it covers the track. Its sweep is the progress share of
        // mSweepAngle; for example, a sweep of 270 at progress 50 draws 135 degrees.
        canvas.drawArc(mArcRect, start, mSweepAngle * mProgress / 100f, false, mProgressPaint);
    }
}
