/*
 * Draws a page-turn animation over text pages, folding a corner or sliding a flap to show the next
 * or previous page. A press outside the central ninth of the view picks a region (right-top,
 * right-bottom or left) in onDown, renders the shown page into mCurrentCanvas and the newly loaded
 * page into mOtherCanvas; a press in the centre goes to centerDown instead. Moves update
 * mTouchPoint, and release starts mScroller toward a target beyond the view's edge. Each onDraw
 * runs calcPoint to turn mTouchPoint into the fold geometry and then the region's draw method, so
 * mTouchPoint and mTouchRegion are the state shared by touch handling and drawing.
 */
package com.sina.weipan.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.IOException;

public class PagerTextView extends DrawTextView {

	protected static final String TAG = PagerTextView.class.getSimpleName();

	/**
	 * Values stored in mTouchRegion by onDown; onDraw, calcPoint and the ACTION_UP handler switch
	 * on them, and any other value draws the flat page through drawPage.
	 */
	private static final int TOUCH_RIGHT_TOP = 1;
	private static final int TOUCH_RIGHT_BOTTOM = 2;
	private static final int TOUCH_LEFT = 3;
	/**
	 * Milliseconds given to mScroller.startScroll for the release animation.
	 */
	private static final int SCROLL_DURATION = 600;

	/**
	 * Midpoint between the touch point and the grabbed corner; the fold line is the perpendicular
	 * bisector through it.
	 */
	private PointF mMiddlePoint = new PointF();
	/**
	 * Where the fold line meets the horizontal edge at the grabbed corner: y is the height for a
	 * bottom fold and 0 for a top fold, despite the name.
	 */
	private PointF mBottomEdgePoint = new PointF();
	/**
	 * Where the fold line meets the right edge (x is always the view width).
	 */
	private PointF mRightEdgePoint = new PointF();

	/**
	 * Reset and reused by the draw methods on every frame.
	 */
	private Path mPagerPath = new Path();
	private Matrix mPagerMatrix = new Matrix();
	private RectF mPagerRect = new RectF();

	private Paint mBackSidePaint;
	/**
	 * Alpha 50 of 255, so the mirrored page drawn on the flap shows only faintly.
	 */
	private Paint mBackSideTextBitmapPaint;

	/**
	 * Shadow strips: the top/bottom pair shade the fold line on the revealed page, the back-side
	 * pair the two edges of the flap, and the left pair the two edges in a left-region turn.
	 */
	private GradientDrawable mTopBottomGradientDrawable;
	private GradientDrawable mBottomTopGradientDrawable;
	private GradientDrawable mBottomBackSideShadowGradientDrawable;
	private GradientDrawable mTopBackSideShadowGradientDrawable;
	private GradientDrawable mLeftGradientDrawable;
	private GradientDrawable mLeftRightGradientDrawable;

	/**
	 * Angle in degrees of the fold line, from mBottomEdgePoint to mMiddlePoint, set by calcPoint.
	 */
	private float mDegrees;

	public PagerTextView(Context context) {
		this(context, null);
	}

	public PagerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers, including mMyGestureListener, run as soon as super returns, so the
		// listener already exists here.
		mGestureDetector = new GestureDetector(context, mMyGestureListener);
	}

	private GestureDetector.SimpleOnGestureListener mMyGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			mTouchPoint.x = e2.getX();
			mTouchPoint.y = e2.getY();
			// Clamping y to at most height - 0.5 keeps mMiddlePoint.y at most height - 0.25, so
			// the bottom-fold division by (height - mMiddlePoint.y) in calcPoint never divides by
			// zero.
			if (mTouchPoint.y > (getHeight() - 0.5f)) {
				mTouchPoint.y = (getHeight() - 0.5f);
			}
			invalidate();
			return true;
		}

		@Override
		public boolean onDown(MotionEvent event) {
			boolean handled = true;
			mIsTouching = true;
			final float x = event.getX();
			final float y = event.getY();
			// The middle third in both directions (integer division of the size) is a centre tap;
			// if centerDown does not handle it, the touch state is cleared.
			if (x > (getWidth() / 3) && x < (getWidth() * 2 / 3)
					&& y > (getHeight() / 3) && y < (getHeight() * 2 / 3)) {
				handled = centerDown();
				if (!handled) {
					mIsTouching = false;
				}
			} else {
				// Stops a page-turn animation still running so the new press starts from the touch
				// point.
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				boolean toNext = false;
				int touchRegion = mTouchRegion;
				// Right half turns forward, split into top and bottom corners at half height; left
				// half turns back.
				if (x > (getWidth() / 2)) {
					toNext = true;
					if (y > (getHeight() / 2)) {
						touchRegion = TOUCH_RIGHT_BOTTOM;
					} else {
						touchRegion = TOUCH_RIGHT_TOP;
					}
					if (isLastPage()) {
						Toast.makeText(getContext(), "已经是最后一页",
								Toast.LENGTH_SHORT).show();
						mIsTouching = false;
						refresh();
						// Returning false for the down event means Android delivers no further
						// events of this gesture, so no fold or release animation follows.
						return false;
					}
				} else {
					touchRegion = TOUCH_LEFT;
					if (isFirstPage()) {
						Toast.makeText(getContext(), "已经是第一页",
								Toast.LENGTH_SHORT).show();
						mIsTouching = false;
						refresh();
						return false;
					}
				}
				// Kept so a failed page read can put the region back.
				final int oldTouchRegion = mTouchRegion;
				mTouchRegion = touchRegion;
				// The page still shown must be drawn before mDrawStringList is replaced, otherwise
				// its text would be lost for the turning animation.
				drawTextCanvas(mCurrentCanvas, mDrawStringList);
				try {
					if (toNext) {
						mDrawStringList = getNextPageStrings();
					} else {
						mDrawStringList = getPrePageStrings();
					}
				} catch (IOException e) {
					// On a read failure the region, touching flag and display are restored and the
					// gesture is declined as at the first or last page.
					mTouchRegion = oldTouchRegion;
					Toast.makeText(getContext(), "读取页面失败",
							Toast.LENGTH_SHORT).show();
					mIsTouching = false;
					refresh();
					return false;
				}
				// The newly loaded page goes into the second canvas, and invalidate lets onDraw
				// show the fold.
				drawTextCanvas(mOtherCanvas, mDrawStringList);
				invalidate();
			}
			return handled;
		}
	};

	private GestureDetector mGestureDetector;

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
		// ARGB stops fading from a partly opaque dark grey to fully transparent; the later arrays
		// differ only in the starting alpha.
		int[] color = { 0xAA111111, 0x00111111 };
		GradientDrawable draw = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, color);
		draw.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mTopBottomGradientDrawable = draw;

		draw = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				color);
		draw.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mBottomTopGradientDrawable = draw;

		int[] bottomBackSideShadowGradient = { 0x88111111, 0x00111111 };
		draw = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				bottomBackSideShadowGradient);
		draw.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mBottomBackSideShadowGradientDrawable = draw;

		draw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				bottomBackSideShadowGradient);
		draw.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mTopBackSideShadowGradientDrawable = draw;

		int gradientColor[] = { 0xAA111111, 0x00111111 };
		draw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				gradientColor);
		draw.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mLeftGradientDrawable = draw;

		gradientColor = new int[] { 0x80111111, 0x00111111 };
		draw = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				gradientColor);
		draw.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mLeftRightGradientDrawable = draw;
	}

	private void drawRightBottom(Canvas canvas) {
		// The right-region release animation ends with the touch point at x = -width, and from
		// there on the current page is no longer drawn.
		if (mTouchPoint.x > -this.getWidth()) {
			// 显示即将翻转页面
			Path path = mPagerPath;
			path.reset();
			path.moveTo(mTouchPoint.x, mTouchPoint.y);
			path.lineTo(mRightEdgePoint.x, mRightEdgePoint.y);
			path.lineTo(getWidth(), getHeight());
			path.lineTo(mBottomEdgePoint.x, mBottomEdgePoint.y);
			path.close();
			canvas.save();
			// XOR with the view's clip leaves everything outside the folded quadrilateral, so the
			// current page shows only where it is not lifted.
			canvas.clipPath(path, Region.Op.XOR);
			canvas.drawBitmap(mCurrentBitmap, 0, 0, null);
			canvas.restore();
		}

		Path path = mPagerPath;
		path.reset();
		// If mRightEdgePoint.y is infinite the revealed region is closed through the top-left
		// corner; otherwise it is the triangle between the two edge points and the bottom-right
		// corner.
		if (Float.isInfinite(mRightEdgePoint.y) == true) {
			// display background page
			path.moveTo(mRightEdgePoint.x, mRightEdgePoint.y);
			path.lineTo(getWidth(), getHeight());
			path.lineTo(mBottomEdgePoint.x, mBottomEdgePoint.y);
			path.lineTo(0, 0);
			path.close();
		} else {
			// display background page
			path.moveTo(mRightEdgePoint.x, mRightEdgePoint.y);
			path.lineTo(getWidth(), getHeight());
			path.lineTo(mBottomEdgePoint.x, mBottomEdgePoint.y);
			path.close();
		}

		canvas.save();
		canvas.clipPath(path, Region.Op.INTERSECT);

		// 画下一页
		canvas.drawBitmap(mOtherBitmap, 0, 0, null);

		// Rotating about mBottomEdgePoint by mDegrees lays the strip's top edge along the fold
		// line; its length of width + height covers the whole fold.
		if (mTouchPoint.x > -mCurrentBitmap.getWidth()) {
			// 画底部阴影
			canvas.rotate(mDegrees, mBottomEdgePoint.x, mBottomEdgePoint.y);
			mTopBottomGradientDrawable.setBounds(
					0,
					getHeight(),
					getWidth() + getHeight(),
					getHeight() + 20);
			mTopBottomGradientDrawable.draw(canvas);
		}

		canvas.restore();

		// display overturn area
		path.reset();
		path.moveTo(mTouchPoint.x, mTouchPoint.y);
		path.lineTo(mRightEdgePoint.x, mRightEdgePoint.y);
		path.lineTo(mBottomEdgePoint.x, mBottomEdgePoint.y);
		path.close();

		canvas.save();
		canvas.clipPath(path, Region.Op.INTERSECT);
		// Mirroring maps x to width - x; the translate then puts the bitmap's bottom-right corner
		// (width, height) on the touch point, and rotating by 2 * mDegrees + 180 about that point
		// swings the mirrored page onto the flap.
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1);
		matrix.postTranslate(getWidth(), 0);
		matrix.postTranslate(mTouchPoint.x, -(getHeight() - mTouchPoint.y));
		matrix.postRotate(
				2 * mDegrees + 90.0f
						+ 90.0f, mTouchPoint.x,
				mTouchPoint.y);
		canvas.drawBitmap(mCurrentBitmap, matrix, mBackSideTextBitmapPaint);

		// 画底部阴影
		canvas.restore();
		canvas.save();
		canvas.translate(mTouchPoint.x, mTouchPoint.y);
		// Shadow along the flap edge from the touch point to mRightEdgePoint: the canvas is turned
		// to that edge's angle so the 10-pixel strip from 0 to the edge length lies on it.
		float bottomBackSideShadowGradientDegress = (float) Math
				.toDegrees(Math.atan2(mRightEdgePoint.y - mTouchPoint.y,
						mRightEdgePoint.x - mTouchPoint.x));
		canvas.rotate(bottomBackSideShadowGradientDegress);
		int bottomBackSideShadowGradientDistance = (int) (Math.hypot(
				(mTouchPoint.x - mRightEdgePoint.x),
				(mTouchPoint.y - mRightEdgePoint.y)));
		mBottomBackSideShadowGradientDrawable.setBounds(0, -10,
				bottomBackSideShadowGradientDistance, 0);
		mBottomBackSideShadowGradientDrawable.draw(canvas);

		canvas.restore();
		canvas.save();
		canvas.translate(mTouchPoint.x, mTouchPoint.y);
		// Adding 180 degrees makes negative x point at mBottomEdgePoint, which is why the bounds
		// run from -distance to 0.
		bottomBackSideShadowGradientDegress = (float) Math.toDegrees(Math
				.atan2(mBottomEdgePoint.y - mTouchPoint.y, mBottomEdgePoint.x
						- mTouchPoint.x)) + 180;
		canvas.rotate(bottomBackSideShadowGradientDegress);
		bottomBackSideShadowGradientDistance = (int) (Math.hypot(
				(mTouchPoint.x - mBottomEdgePoint.x),
				(mTouchPoint.y - mBottomEdgePoint.y)));
		mBottomBackSideShadowGradientDrawable.setBounds(
				-bottomBackSideShadowGradientDistance, -10, 0, 0);
		mBottomBackSideShadowGradientDrawable.draw(canvas);

		canvas.restore();
	}

	private void drawRightTop(Canvas canvas) {
		Path path = mPagerPath;
		path.reset();
		path.moveTo(mTouchPoint.x, mTouchPoint.y);
		path.lineTo(mRightEdgePoint.x, mRightEdgePoint.y);
		path.lineTo(getWidth(), 0);

		path.lineTo(mBottomEdgePoint.x, mBottomEdgePoint.y);
		path.close();

		canvas.save();
		// Same XOR clip as the bottom fold, leaving the current page visible outside the lifted
		// quadrilateral.
		canvas.clipPath(path, Region.Op.XOR);
		canvas.drawBitmap(mCurrentBitmap, 0, 0, mTextBitmapPaint);

		canvas.restore();

		// 显示更后面的那个页面
		path.reset();
		// When the fold meets the top edge left of x = 0, the whole view is used as the revealed
		// region; otherwise only the triangle at the top-right corner.
		if (mBottomEdgePoint.x <= -0.0001) {
			path.moveTo(getWidth(), getHeight());
			path.lineTo(getWidth(), 0);
			path.lineTo(0, 0);
			path.lineTo(0, getHeight());
		} else {
			path.moveTo(mRightEdgePoint.x, mRightEdgePoint.y);
			path.lineTo(getWidth(), 0);
			path.lineTo(mBottomEdgePoint.x, mBottomEdgePoint.y);
		}
		path.close();

		canvas.save();
		canvas.clipPath(path, Region.Op.INTERSECT);
		canvas.drawBitmap(mOtherBitmap, 0, 0, mTextBitmapPaint);

		if (mTouchPoint.x > -mCurrentBitmap.getWidth()) {
			// 画底部阴影
			canvas.rotate(mDegrees, mBottomEdgePoint.x, mBottomEdgePoint.y);
			mBottomTopGradientDrawable.setBounds(0, -20,
					getWidth() + getHeight(), 0);
			mBottomTopGradientDrawable.draw(canvas);
		}

		canvas.restore();

		// 开始就对书页后面进行处理
		path.reset();
		path.moveTo(mTouchPoint.x, mTouchPoint.y);
		path.lineTo(mRightEdgePoint.x, mRightEdgePoint.y);
		path.lineTo(mBottomEdgePoint.x, mBottomEdgePoint.y);
		path.close();

		canvas.save();
		canvas.clipPath(path, Region.Op.INTERSECT);
		Matrix matrix = mPagerMatrix;
		matrix.reset();
		matrix.postScale(-1, 1);
		matrix.postTranslate(getWidth(), 0);
		// Unlike the bottom fold, the translate is by the full touch point, so the bitmap's
		// top-right corner (width, 0) lands on the touch point before the rotation.
		matrix.postTranslate(mTouchPoint.x, mTouchPoint.y);
		matrix.postRotate(
				2 * mDegrees + 90.0f
						+ 90.0f, mTouchPoint.x,
				mTouchPoint.y);
		canvas.drawBitmap(mCurrentBitmap, matrix, mBackSideTextBitmapPaint);

		canvas.restore();
		canvas.save();
		canvas.translate(mTouchPoint.x, mTouchPoint.y);
		float bottomBackSideShadowGradientDegress = (float) Math
				.toDegrees(Math.atan2(mRightEdgePoint.y - mTouchPoint.y,
						mRightEdgePoint.x - mTouchPoint.x));
		canvas.rotate(bottomBackSideShadowGradientDegress);
		int bottomBackSideShadowGradientDistance = (int) (Math.hypot(
				(mTouchPoint.x - mRightEdgePoint.x),
				(mTouchPoint.y - mRightEdgePoint.y)));
		// Bounds from 0 to 10 put these strips below the edge lines, the side opposite to the
		// bottom-fold strips.
		mTopBackSideShadowGradientDrawable.setBounds(0, 0,
				bottomBackSideShadowGradientDistance, 10);
		mTopBackSideShadowGradientDrawable.draw(canvas);

		canvas.restore();
		canvas.save();
		canvas.translate(mTouchPoint.x, mTouchPoint.y);
		bottomBackSideShadowGradientDegress = (float) Math.toDegrees(Math
				.atan2(mBottomEdgePoint.y - mTouchPoint.y, mBottomEdgePoint.x
						- mTouchPoint.x)) + 180;
		canvas.rotate(bottomBackSideShadowGradientDegress);
		bottomBackSideShadowGradientDistance = (int) (Math.hypot(
				(mTouchPoint.x - mBottomEdgePoint.x),
				(mTouchPoint.y - mBottomEdgePoint.y)));
		mTopBackSideShadowGradientDrawable.setBounds(
				-bottomBackSideShadowGradientDistance, 0, 0, 10);
		mTopBackSideShadowGradientDrawable.draw(canvas);

		canvas.restore();
	}

	private void drawLeft(Canvas canvas) {
		// 先画后面我们不关心的书页
		RectF rect = mPagerRect;
		// Example with width 400 and touch x 300: the current page shows in 300..400 (the XOR
		// leaves only what is right of the touch), the revealed page in 0..200 and the flap in
		// 200..300.
		rect.set(0, 0, mTouchPoint.x, getHeight());
		canvas.save();
		canvas.clipRect(rect, Region.Op.XOR);
		canvas.drawBitmap(mCurrentBitmap, 0, 0, mTextBitmapPaint);
		mLeftGradientDrawable.setBounds((int) mTouchPoint.x, 0,
				(int) mTouchPoint.x + 20, getHeight());
		mLeftGradientDrawable.draw(canvas);

		canvas.restore();

		// 绘制后面的书页
		rect.set(0, 0, 2 * (mTouchPoint.x - getWidth() / 2), getHeight());
		canvas.save();
		canvas.clipRect(rect, Region.Op.INTERSECT);
		canvas.drawBitmap(mOtherBitmap, 0, 0, mTextBitmapPaint);
		mLeftRightGradientDrawable.setBounds(2 * ((int) mTouchPoint.x - getWidth() / 2) - 20, 0,
				(int) (2 * (mTouchPoint.x - getWidth() / 2)), getHeight());
		mLeftRightGradientDrawable.draw(canvas);
		canvas.restore();

		// 绘制翻转页面
		canvas.save();
		canvas.clipRect(2 * (mTouchPoint.x - getWidth() / 2), 0, mTouchPoint.x,
				getHeight());
		Matrix matrix = mPagerMatrix;
		matrix.reset();
		matrix.postScale(-1, 1);
		matrix.postTranslate(getWidth(), 0);
		// Source x maps to width - x + 2 * (touch x - width / 2); with width 400 and touch x 300
		// that is 600 - x, so source 300..400 lands mirrored in the flap at 200..300.
		matrix.postTranslate(2 * (mTouchPoint.x - getWidth() / 2), 0);
		// The paint is shared with the other draws, so its alpha is set to 255 again right after
		// the flap is drawn.
		mTextBitmapPaint.setAlpha(150);
		canvas.drawBitmap(mOtherBitmap, matrix, mTextBitmapPaint);
		mTextBitmapPaint.setAlpha(255);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until the superclass marks the view ready, only its own drawing runs.
		if (!mInited) {
			return;
		}
		// calcPoint must run before the region drawing, which reads the edge points and mDegrees
		// and can see mTouchPoint pulled back by it.
		calcPoint();

		mRect2.set(0, 0, getWidth(), getHeight());
		mBackgroundBitmap.setBounds(mRect2);
		mBackgroundBitmap.draw(canvas);

		if (mTouchRegion == TOUCH_RIGHT_BOTTOM) {
			drawRightBottom(canvas);
		} else if (mTouchRegion == TOUCH_RIGHT_TOP) {
			drawRightTop(canvas);
		} else if (mTouchRegion == TOUCH_LEFT) {
			drawLeft(canvas);
		} else {
			drawPage(canvas);
		}
		drawBottom(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
		mTouchPoint.x = event.getX();
		mTouchPoint.y = event.getY();
		if (mTouchPoint.y > (getHeight() - 0.5f)) {
			mTouchPoint.y = (getHeight() - 0.5f);
		}
		switch (event.getAction()) {
		// Release animates from the current point by (dx, dy); the target depends on the region,
		// and a press that set no region ends here with no animation.
		case MotionEvent.ACTION_UP: {
			// finished
			int dx = 0;
			int dy = 0;
			switch (mTouchRegion) {
			case TOUCH_RIGHT_TOP:
				// Ends at x = -width; for the top corner the end y is exactly 1, never 0, which
				// keeps mMiddlePoint.y, a divisor in calcPoint's top branch, above zero.
				dx = (int) (mTouchPoint.x + getWidth());
				dx = -dx;
				dy = 1 - (int) mTouchPoint.y;// 防止mTouchY最终
													// 回到出事位置
				break;
			case TOUCH_RIGHT_BOTTOM:
				dx = (int) (mTouchPoint.x + getWidth());
				dx = -dx;
				// End y is about height - 5; for example height 600 and touch y 500.3 give 500 +
				// 99 - 5 = 594.
				dy = (int) (getHeight() - mTouchPoint.y) - 5;// 防止mTouchY最终回到出事位置
				break;
			case TOUCH_LEFT:
				// Ends at about twice the width, where drawLeft's revealed page covers the whole
				// view.
				dx = (int) (getWidth() - mTouchPoint.x + getWidth());
				break;
			default:
				handled = true;
				return handled;
			}
			mScroller.startScroll((int) mTouchPoint.x, (int) mTouchPoint.y, dx,
					dy, SCROLL_DURATION);
			invalidate();
			mIsTouching = false;
			handled = true;
		}
			break;
		default:
			// Down and move events go to the gesture detector, which calls onDown and onScroll.
			handled = mGestureDetector.onTouchEvent(event);
			break;
		}
		return handled;
	}

	private void calcPoint() {
		if (mTouchRegion == TOUCH_RIGHT_BOTTOM) {
			// Example, width 400, height 600, touch (200, 500): middle (300, 550), bottom point x
			// = 300 - 50² / 100 = 275, right point y = 550 - 100² / 50 = 350; both lie 125 from
			// the touch point and from the corner.
			mMiddlePoint.x = (getWidth() + mTouchPoint.x) / 2;
			mMiddlePoint.y = (getHeight() + mTouchPoint.y) / 2;

			float f1 = getHeight() - mMiddlePoint.y;
			f1 = f1 * f1
					/ (getWidth() - mMiddlePoint.x);
			mBottomEdgePoint.x = mMiddlePoint.x - f1;
			mBottomEdgePoint.y = getHeight();
			float f2 = getWidth() - mMiddlePoint.x;
			f2 = f2 * f2
					/ (getHeight() - mMiddlePoint.y);
			mRightEdgePoint.x = getWidth();
			mRightEdgePoint.y = mMiddlePoint.y - f2;

			mDegrees = (float) Math.toDegrees(Math.atan2(mMiddlePoint.y
					- mBottomEdgePoint.y, mMiddlePoint.x - mBottomEdgePoint.x));

			// When the fold would cross the left edge, the touch point is pulled toward the corner
			// by the factor width / (width - bottom x), which keeps mDegrees and lands the fold
			// exactly on x = 0. Example, touch (300, 300): bottom x -100, factor 0.8, right y
			// 433.3 becomes 466.7, touch becomes (320, 360). The adjusted mTouchPoint is what the
			// draw methods use.
			if (mTouchPoint.x > 0 && mTouchPoint.x < getWidth()
					&& mBottomEdgePoint.x < 0) {
				float f3 = getWidth() / (getWidth() - mBottomEdgePoint.x)
						* (getHeight() - mRightEdgePoint.y);
				mRightEdgePoint.y = getHeight() - f3;
				mRightEdgePoint.x = getWidth();

				if (mBottomEdgePoint.x < 0) {
					// After this, mBottomEdgePoint.x holds the horizontal distance from the corner
					// to the fold point, used as the divisor for the new touch x.
					mBottomEdgePoint.x = getWidth() - mBottomEdgePoint.x;
				}

				f1 = Math.abs(getWidth() - mTouchPoint.x);
				f2 = getWidth() * f1 / mBottomEdgePoint.x;
				mTouchPoint.x = Math.abs(getWidth() - f2);

				float f4 = Math.abs(getWidth() - mTouchPoint.x)
						* Math.abs(getHeight() - mTouchPoint.y) / f1;
				mTouchPoint.y = Math.abs(getHeight() - f4);

				mMiddlePoint.x = (getWidth() + mTouchPoint.x) / 2;
				mMiddlePoint.y = (getHeight() + mTouchPoint.y) / 2;
				mBottomEdgePoint.x = 0;
			}
		} else if (mTouchRegion == TOUCH_RIGHT_TOP) {
			// Same perpendicular-bisector construction for the top-right corner (width, 0), with y
			// measured from the top edge.
			mMiddlePoint.x = (getWidth() + mTouchPoint.x) / 2;
			mMiddlePoint.y = mTouchPoint.y / 2;

			float f1 = mMiddlePoint.y * mMiddlePoint.y
					/ (getWidth() - mMiddlePoint.x);
			mBottomEdgePoint.x = mMiddlePoint.x - f1;
			mBottomEdgePoint.y = 0;

			float f2 = getWidth() - mMiddlePoint.x;
			f2 = f2
					* f2
					/ mMiddlePoint.y;
			mRightEdgePoint.x = getWidth();
			mRightEdgePoint.y = mMiddlePoint.y + f2;

			mDegrees = (float) Math.toDegrees(Math.atan2(mMiddlePoint.y
					- mBottomEdgePoint.y, mMiddlePoint.x - mBottomEdgePoint.x));
			// Same pull toward the corner as the bottom fold, scaling the touch point's distances
			// from (width, 0) so the fold meets the top edge at x = 0.
			if (mTouchPoint.x > 0 && mTouchPoint.x < getWidth()
					&& mBottomEdgePoint.x < 0) {
				float f3 = getWidth() / (getWidth() - mBottomEdgePoint.x)
						* mRightEdgePoint.y;
				mRightEdgePoint.y = f3;

				if (mBottomEdgePoint.x < 0) {
					mBottomEdgePoint.x = getWidth() - mBottomEdgePoint.x;
				}

				f1 = Math.abs(getWidth() - mTouchPoint.x);
				f2 = getWidth() * f1 / mBottomEdgePoint.x;
				mTouchPoint.x = Math.abs(getWidth() - f2);

				float f4 = Math.abs(getWidth() - mTouchPoint.x)
						* Math.abs(mTouchPoint.y) / f1;
				mTouchPoint.y = Math.abs(f4);

				mMiddlePoint.x = (getWidth() + mTouchPoint.x) / 2;
				mMiddlePoint.y = (mTouchPoint.y + getHeight()) / 2;
				mBottomEdgePoint.x = 0;
			}
		}
	}
}
