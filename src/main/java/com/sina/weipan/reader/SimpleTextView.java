/*
 * A page-turning text view. A touch outside the centre third picks a direction from the half
 * touched. It draws the page on screen into mCurrentCanvas, loads the neighbouring page's strings
 * and draws them into mOtherCanvas, then stores the direction in mTouchRegion. Scroll events move
 * mTouchPoint, and onDraw splits the view at its x to show both bitmaps with a shadow at the fold.
 * On release the Scroller animates from the lift point toward one edge, and onTouchEvent feeds
 * every other event to the GestureDetector.
 */
package com.sina.weipan.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ixsalix.log.Logger;

import java.io.IOException;

public class SimpleTextView extends DrawTextView {

	protected static final String TAG = PagerTextView.class.getSimpleName();

	/**
	 * Duration in milliseconds of the release animation passed to mScroller.startScroll.
	 */
	private static final int SCROLL_DURATION = 300;
	
	// 触摸区域
	private static final int TOUCH_RIGHT = 2;
	private static final int TOUCH_LEFT = 3;

	/**
	 * Shadow that drawLeft paints at the fold, from touch x minus 1 to touch x plus 30.
	 */
	private GradientDrawable mLeftGradientDrawable;
	private GradientDrawable mLeftRightGradientDrawable;
	/**
	 * Reused for both clip rectangles in drawLeft, so no rectangle is allocated per frame.
	 */
	private RectF mPagerRect = new RectF();

	private Paint mBackSidePaint;
	private Paint mBackSideTextBitmapPaint;

	private GestureDetector.SimpleOnGestureListener mMyGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onDown(MotionEvent e) {
			Logger.d(TAG, "onDown");
			boolean ret = false;
			float x = e.getX();
			float y = e.getY();
			// The middle third on both axes counts as a centre tap and is passed to centerDown
			// without preparing a page. For example, on a 600-wide view x must lie strictly
			// between 200 and 400.
			if (x > getWidth() / 3 && x < 2 * getWidth() / 3 && y > getHeight() / 3 && y < 2 * getHeight() / 3) {
				Logger.d(TAG, "mScroller.isFinished: " + mScroller.isFinished());
				ret = centerDown();
			} else {
				boolean next = false;
				int region = mTouchRegion;
				// Outside the centre, the right half pages forward and the left half pages back.
				// At either end a toast is shown and false is returned with mTouchRegion
				// unchanged, so no turn is drawn.
				if (x > getWidth() / 2) {
					region = TOUCH_RIGHT;
					// 判断下一页是否存在
					next = true;
					if (isLastPage()) {
						Toast.makeText(getContext(), "已经是最后一页", Toast.LENGTH_SHORT).show();
						return ret;
					}
				} else {
					region = TOUCH_LEFT;
					// 判断前一页是否存在
					if (isFirstPage()) {
						Toast.makeText(getContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
						return ret;
					}
				}
				
				// An unfinished turn animation is aborted before the bitmaps are redrawn for the
				// new turn.
				if (!mScroller.isFinished())
					mScroller.abortAnimation();
				
				// The page still on screen must be drawn before mDrawStringList is replaced. After
				// the load, the list holds the neighbour page, which goes to mOtherCanvas.
				drawTextCanvas(mCurrentCanvas, mDrawStringList);
				
				try {
					if (next) {
						mDrawStringList = getNextPageStrings();						
					} else {
						mDrawStringList = getPrePageStrings();												
					}
				} catch (IOException e1) {
					Logger.d(TAG, "read page failed: " + e1);
					return ret;
				}
				// The region is stored only after a successful load, so a failed read never starts
				// a turn.
				mTouchRegion = region;
				ret = true;
				
				drawTextCanvas(mOtherCanvas, mDrawStringList);				
			}
			return ret;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Logger.d(TAG, "onScroll");
			// Only the x of the moving finger is used by drawLeft, as the fold position.
			mTouchPoint.x = e2.getX();
			mTouchPoint.y = e2.getY();
			invalidate();
			return true;

		};
	};

	private GestureDetector mGestureDetector;

	public SimpleTextView(Context context) {
		this(context, null);
	}

	public SimpleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, mMyGestureListener);
	}

	@Override
	protected void initPaint() {
		mBackSidePaint = new Paint();
		mBackSidePaint.setColor(mForegroundColor);
		mBackSideTextBitmapPaint = new Paint();
		mBackSideTextBitmapPaint.setAntiAlias(true);
		mBackSideTextBitmapPaint.setAlpha(50);
	}
	
	@Override
    protected void initDrawable() {
        GradientDrawable mDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x55111111,
                        0x111111 });
        mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mLeftGradientDrawable = mDrawable;

        mDrawable = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0x50111111,
                        0x111111 });
        mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mLeftRightGradientDrawable = mDrawable;
    }

	/**
	 * Splits the view at mTouchPoint.x. Right of x, one bitmap stays unmoved; left of x, the other
	 * bitmap is shifted so its right edge meets the fold. With TOUCH_LEFT, mCurrentBitmap stays on
	 * the right while mOtherBitmap slides in. With TOUCH_RIGHT, mOtherBitmap lies underneath and
	 * mCurrentBitmap is dragged left.
	 */
	private void drawLeft(Canvas canvas) {
		RectF pager_area = mPagerRect;
		pager_area.set(0, 0, mTouchPoint.x, getHeight());
		canvas.save();
		// XOR against the full clip leaves only the area right of the fold.
		canvas.clipRect(pager_area, Region.Op.XOR);
		if (mTouchRegion == TOUCH_LEFT)
			canvas.drawBitmap(mCurrentBitmap, 0, 0, mTextBitmapPaint);
		else
			canvas.drawBitmap(mOtherBitmap, 0, 0, mTextBitmapPaint);

		// For a 480-wide view, the shadow is drawn only while 1 < x < 479.
		if (mTouchPoint.x > 1 && mTouchPoint.x < getWidth() - 1) {
			mLeftGradientDrawable.setBounds((int) mTouchPoint.x - 1, 0, (int) mTouchPoint.x + 30, getHeight());
			mLeftGradientDrawable.draw(canvas);
		}
		canvas.restore();

		pager_area.set(0, 0, mTouchPoint.x, getHeight());
		canvas.save();
		canvas.clipRect(pager_area, Region.Op.INTERSECT);
		canvas.save();
		// With width 480 and x 120, the bitmap shifts by -360, so its last 120 columns fill the
		// clip.
		canvas.translate(mTouchPoint.x - getWidth(), 0);
		if (mTouchRegion == TOUCH_LEFT)
			canvas.drawBitmap(mOtherBitmap, 0, 0, mTextBitmapPaint);
		else
			canvas.drawBitmap(mCurrentBitmap, 0, 0, mTextBitmapPaint);;
		canvas.restore();

		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Logger.d(TAG, "onDraw");
		if (mInited) {
			Logger.d(TAG, "mTouchRegion: " + mTouchRegion);
			if (mTouchRegion == TOUCH_RIGHT) {
				drawLeft(canvas);
			} else if (mTouchRegion == TOUCH_LEFT) {
				drawLeft(canvas);
			} else {
				drawPage(canvas);
			}
			// Drawn after the page so it paints over it.
			drawBottom(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.d(TAG, "onTouchEvent");
		// Updated for every event, including ACTION_UP, so the release animation starts at the
		// lift point.
		mTouchPoint.x = event.getX();
		mTouchPoint.y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			Logger.d(TAG, "action up");
			// A centre tap consumes its up event without animating.
			if (mCenterClicked) {
				mCenterClicked = false;
				break;
			}
			
			int dx;
			// On release the turn always completes. TOUCH_RIGHT scrolls x to 0 and TOUCH_LEFT
			// scrolls it to the width. With width 480 and lift at 300, dx is -300 or 180.
			switch (mTouchRegion) {
			case TOUCH_RIGHT:
				dx = -(int) mTouchPoint.x;
				break;
			case TOUCH_LEFT:
				dx = (int) (getWidth() - mTouchPoint.x);
				break;
			default:
				// With no turn under way, the up event is consumed and the GestureDetector never
				// sees it.
				return true;
			}
			mScroller.startScroll((int) mTouchPoint.x, 0, dx, 0, SCROLL_DURATION);
			invalidate();
			break;

		default:
			// onDown and onScroll above are reached only through this call.
			return mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
		
}
