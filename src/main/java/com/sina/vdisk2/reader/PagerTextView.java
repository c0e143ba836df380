/*
 * Animates a page turn for a text reader by compositing two page bitmaps under the user's finger.
 * onTouchEvent stores and clamps the touch point and passes every non-release event to the gesture
 * detector. The detector's onDown picks a turn mode from where the press landed, renders the
 * current page to the front canvas and the neighbouring page to the back canvas; onScroll then
 * moves the touch point. On release the scroller is started from the touch position. Each onDraw
 * runs computeFoldPoints first, which fills midPoint, startCorner, endCorner and foldAngle and may
 * pull touchPoint back, then draws that mode's layers.
 */
package com.sina.vdisk2.reader;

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
import com.sina.mail.lib.common.widget.toast.Toaster;

/**
 * Page-turn view on top of DrawTextView. It has three modes: PAGE_FALLBACK folds the bottom-right
 * corner, PAGE_OVERTURN folds the top-right corner, and PAGE_SLIDE slides horizontally. Any other
 * pageTurnMode draws the cached bitmap.
 */
public class PagerTextView extends DrawTextView {

	public PagerTextView(Context context) {
		this(context, null);
	}

	public PagerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// gestureListener already exists here because field initializers run before the rest of
		// this constructor body, and the one-argument constructor delegates here, so both
		// constructors get a detector.
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	/**
	 * Fold geometry shared between computeFoldPoints and the draw methods: midPoint is halfway
	 * between the touch point and the page corner being lifted, startCorner is where the fold line
	 * meets the horizontal edge, endCorner is where it meets the right edge.
	 */
	private PointF midPoint = new PointF();
	private PointF startCorner = new PointF();
	private PointF endCorner = new PointF();
	private Path path = new Path();
	private Matrix matrix = new Matrix();
	private RectF clipRect = new RectF();

	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private GradientDrawable topEdgeShadow;
	private GradientDrawable bottomEdgeShadow;

	private GradientDrawable leftShadow;
	private GradientDrawable rightShadow;

	private Paint fillPaint;
	private Paint foldPaint;

	/**
	 * Angle in degrees of the line from startCorner to midPoint; it rotates the corner shadow and,
	 * doubled, the mirrored flap.
	 */
	private float foldAngle;

	private GestureDetector gestureDetector;

	/**
	 * 背景阴影
	 * */
	@Override
	protected void setupBackground() {

		// Every gradient runs from a partly opaque dark grey to the same grey fully transparent,
		// so each shadow fades out away from its starting side.
		int bgColors[] = new int[] { 0xAA111111, 0x00111111 };

		GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bgColors);
		topShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.topShadow = topShadow;

		GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, bgColors);
		bottomShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.bottomShadow = bottomShadow;

		int edgeColors[] = new int[] { 0x88111111, 0x00111111 };
		GradientDrawable bottomEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, edgeColors);
		bottomEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.bottomEdgeShadow = bottomEdgeShadow;

		GradientDrawable topEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, edgeColors);
		topEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.topEdgeShadow = topEdgeShadow;

		GradientDrawable leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xAA111111, 0x00111111 });
		leftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.leftShadow = leftShadow;

		GradientDrawable rightShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0x80111111, 0x00111111 });
		rightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.rightShadow = rightShadow;
	}

	@Override
	protected void setupBitmapLayers() {
		// fillPaint takes the parent's backgroundColor; foldPaint's alpha of 50 makes the mirrored
		// flap drawn with it mostly transparent.
		fillPaint = new Paint();
		fillPaint.setColor(backgroundColor);

		foldPaint = new Paint();
		foldPaint.setAntiAlias(true);
		foldPaint.setAlpha(50);
	}

	/**
	 * Layers for the bottom-right fold, in order: unlifted front page, revealed back page with
	 * corner shadow, mirrored flap, then two edge shadows. It relies on computeFoldPoints having
	 * run for this frame.
	 */
	private void drawCornerBottom(Canvas canvas) {
		// The front page is skipped once the touch point is a full view width or more left of the
		// view.
		if (touchPoint.x > -getWidth()) {
			path.reset();
			path.moveTo(touchPoint.x, touchPoint.y);
			path.lineTo(endCorner.x, endCorner.y);
			path.lineTo(getWidth(), getHeight());
			path.lineTo(startCorner.x, startCorner.y);
			path.close();

			canvas.save();
			// The quad touch point, endCorner, bottom-right corner, startCorner is the area the
			// fold has lifted; clipping it out leaves only the part of the front page still lying
			// flat.
			CanvasClipUtil.clipOutPath(canvas, path);
			canvas.drawBitmap(bitmapFront, 0, 0, null);
			canvas.restore();
		}

		// Bottom Page
		path.reset();
		// When the touch point reaches the bottom edge, the divisor in computeFoldPoints is zero and
		// endCorner.y becomes infinite. The extra point at the top-left keeps the back-page region
		// covered.
		if (Float.isInfinite(endCorner.y)) {
			path.moveTo(endCorner.x, endCorner.y);
			path.lineTo(getWidth(), getHeight());
			path.lineTo(startCorner.x, startCorner.y);
			path.lineTo(0, 0);
			path.close();
		} else {
			path.moveTo(endCorner.x, endCorner.y);
			path.lineTo(getWidth(), getHeight());
			path.lineTo(startCorner.x, startCorner.y);
			path.close();
		}

		canvas.save();
		canvas.clipPath(path, Region.Op.INTERSECT);
		canvas.drawBitmap(bitmapBack, 0, 0, null);
		/*
		 * corner shadow
		 */
		if (touchPoint.x > -bitmapFront.getWidth()) {
			canvas.rotate(foldAngle, startCorner.x, startCorner.y);
			// A 20 px band starting at the bottom edge, rotated about startCorner by foldAngle so
			// it lies along the fold; its width of width plus height is longer than the view's
			// diagonal.
			topShadow.setBounds(0, getHeight(), getWidth() + getHeight(), getHeight() + 20);
			topShadow.draw(canvas);
		}
		canvas.restore();

		// Middle page
		path.reset();

		path.moveTo(touchPoint.x, touchPoint.y);
		path.lineTo(endCorner.x, endCorner.y);
		path.lineTo(startCorner.x, startCorner.y);
		path.close();

		canvas.save();
		canvas.clipPath(path, Region.Op.INTERSECT);
		// Flipping and translating by the width sends the page's bottom-right corner (W,H) to
		// (0,H); the next translate moves it onto the touch point. Rotating by 2*foldAngle+180
		// about that point lays the mirrored page over the flap triangle.
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1);
		matrix.postTranslate(getWidth(), 0);
		matrix.postTranslate(touchPoint.x, -(getHeight() - touchPoint.y));
		matrix.postRotate((foldAngle * 2) + 90 + 90, touchPoint.x, touchPoint.y);

		canvas.drawBitmap(bitmapFront, matrix, foldPaint);

		// Edge Shadow Bottom
		canvas.restore();
		// Right Size
		canvas.save();
		canvas.translate(touchPoint.x, touchPoint.y);
		// Rotating the canvas so its x axis points from the touch point to endCorner lets a plain
		// 10 px band, as long as that segment, shade the flap's right edge.
		canvas.rotate((float) Math.toDegrees(Math.atan2(endCorner.y - touchPoint.y, endCorner.x - touchPoint.x)));

		int innerBar2Height = (int) Math.hypot(touchPoint.x - endCorner.x, touchPoint.y - endCorner.y);
		bottomEdgeShadow.setBounds(0, -10, innerBar2Height, 0);
		bottomEdgeShadow.draw(canvas);

		canvas.restore();

		// Left Side
		canvas.save();
		canvas.translate(touchPoint.x, touchPoint.y);
		// The added 180 degrees turns the axis away from startCorner, so the band's bounds run
		// from minus the segment length to 0.
		canvas.rotate((float) Math.toDegrees(Math.atan2(startCorner.y - touchPoint.y, startCorner.x - touchPoint.x)) + 180);

		int innerBar2HeightLeft = (int) Math.hypot(touchPoint.x - startCorner.x, touchPoint.y - startCorner.y);
		bottomEdgeShadow.setBounds(-innerBar2HeightLeft, -10, 0, 0);
		bottomEdgeShadow.draw(canvas);

		canvas.restore();
	}

	private void drawCornerTop(Canvas canvas) {

		path.reset();
		path.moveTo(touchPoint.x, touchPoint.y);
		path.lineTo(endCorner.x, endCorner.y);
		path.lineTo(getWidth(), 0);
		path.lineTo(startCorner.x, startCorner.y);
		path.close();

		canvas.save();
		CanvasClipUtil.clipOutPath(canvas, path);
		canvas.drawBitmap(bitmapFront, 0, 0, bitmapPaint);
		canvas.restore();

		// Top Page
		path.reset();
		// When startCorner lies left of the view, beyond a tiny tolerance, the whole view
		// rectangle is used as the back-page region.
		if (startCorner.x <= -0.0001) {
			path.moveTo(getWidth(), getHeight());
			path.lineTo(getWidth(), 0);
			path.lineTo(0, 0);
			path.lineTo(0, getHeight());
		} else {
			path.moveTo(endCorner.x, endCorner.y);
			path.lineTo(getWidth(), 0);
			path.lineTo(startCorner.x, startCorner.y);
		}
		path.close();

		canvas.save();
		canvas.clipPath(path, Region.Op.INTERSECT);

		canvas.drawBitmap(bitmapBack, 0, 0, bitmapPaint);

		/**
		 * background corner shadow
		 */
		if (touchPoint.x > -bitmapFront.getWidth()) {
			canvas.rotate(foldAngle, startCorner.x, startCorner.y);
			// The 20 px band sits just above y = 0, so after rotation about startCorner it shades
			// the revealed page along the fold.
			bottomShadow.setBounds(0, -20, getWidth() + getHeight(), 0);
			bottomShadow.draw(canvas);
		}
		canvas.restore();

		// Middle Page
		path.reset();
		path.moveTo(touchPoint.x, touchPoint.y);
		path.lineTo(endCorner.x, endCorner.y);
		path.lineTo(startCorner.x, startCorner.y);
		path.close();

		canvas.save();
		canvas.clipPath(path, Region.Op.INTERSECT);

		// Flipping then translating by the width sends the top-right corner (W,0) to (0,0), and
		// translating by the touch point moves it onto the touch point before the same rotation as
		// the bottom fold.
		matrix.reset();
		matrix.postScale(-1, 1);
		matrix.postTranslate(getWidth(), 0);
		matrix.postTranslate(touchPoint.x, touchPoint.y);
		matrix.postRotate((foldAngle * 2) + 90 + 90, touchPoint.x, touchPoint.y);
		canvas.drawBitmap(bitmapFront, matrix, foldPaint);

		// Left Bar
		// create shadow for the line between the old and new page
		canvas.restore();

		// Right Size
		canvas.save();
		canvas.translate(touchPoint.x, touchPoint.y);
		canvas.rotate((float) Math.toDegrees(Math.atan2(endCorner.y - touchPoint.y, endCorner.x - touchPoint.x)));

		int innerBar2Height = (int) Math.hypot(touchPoint.x - endCorner.x, touchPoint.y - endCorner.y);

		// The band lies below the rotated axis here, the opposite side from the bottom fold's edge
		// shadow.
		topEdgeShadow.setBounds(0, 0, innerBar2Height, 10);
		topEdgeShadow.draw(canvas);
		canvas.restore();

		// Left Side
		canvas.save();
		canvas.translate(touchPoint.x, touchPoint.y);
		canvas.rotate((float) Math.toDegrees(Math.atan2(startCorner.y - touchPoint.y, startCorner.x - touchPoint.x)) + 180);

		int innerBar2HeightLeft = (int) Math.hypot(touchPoint.x - startCorner.x, touchPoint.y - startCorner.y);
		topEdgeShadow.setBounds(-innerBar2HeightLeft, 0, 0, 10);
		topEdgeShadow.draw(canvas);
		canvas.restore();
	}

	/**
	 * The fold line is the perpendicular bisector of the segment from the touch point to the
	 * lifted corner. Example with width 400, height 600, touch (300,500): midPoint (350,550),
	 * startCorner.x = 350 - 50*50/50 = 300, endCorner.y = 550 - 2500/50 = 500, foldAngle =
	 * atan2(-50,50) = -45.
	 */
	private void computeFoldPoints() {
		if (pageTurnMode == PAGE_FALLBACK) {

			midPoint.x = (getWidth() + touchPoint.x) / 2;
			midPoint.y = (getHeight() + touchPoint.y) / 2;

			startCorner.x = midPoint.x - (((getHeight() - midPoint.y) * (getHeight() - midPoint.y)) / (getWidth() - midPoint.x));
			startCorner.y = getHeight();

			endCorner.x = getWidth();
			endCorner.y = midPoint.y - (((getWidth() - midPoint.x) * (getWidth() - midPoint.x)) / (getHeight() - midPoint.y));

			foldAngle = (float) Math.toDegrees(Math.atan2(midPoint.y - startCorner.y, midPoint.x - startCorner.x));

			if (touchPoint.x > 0 && touchPoint.x < getWidth()) {

				// If the fold would cross the bottom edge left of x = 0, the touch point is scaled
				// toward the corner by width/(width - startCorner.x), pinning startCorner at 0.
				// Example: touch (100,100) gives startCorner.x about -166.7, scale about 0.706,
				// new touch about (188.2,247.1) and endCorner.y 360 instead of 260.
				if (startCorner.x < 0) {
					float scale;
					scale = getWidth() / (getWidth() - startCorner.x);
					endCorner.y = getHeight() - scale * (getHeight() - endCorner.y);
					endCorner.x = getWidth();
					if (startCorner.x < 0)
					{
						startCorner.x = getWidth() - startCorner.x;
					}
					float f1 = Math.abs(getWidth() - touchPoint.x);
					float f2 = getWidth() * f1 / startCorner.x;
					touchPoint.x = Math.abs(getWidth() - f2);
					float f3 = Math.abs(getWidth() - touchPoint.x) * Math.abs(getHeight() - touchPoint.y) / f1;
					touchPoint.y = Math.abs(getHeight() - f3);
					midPoint.x = (touchPoint.x + getWidth()) / 2;
					midPoint.y = (touchPoint.y + getHeight()) / 2;
					startCorner.x = 0;
				}
			}
		} else if (pageTurnMode == PAGE_OVERTURN) {

			// The lifted corner is the top-right (width, 0), so the same bisector is computed
			// against the top edge and endCorner.y grows downward from midPoint.
			midPoint.x = (touchPoint.x + getWidth()) / 2;
			midPoint.y = touchPoint.y / 2;

			startCorner.x = midPoint.x - ((midPoint.y * midPoint.y) / (getWidth() - midPoint.x));
			startCorner.y = 0;

			endCorner.x = getWidth();
			endCorner.y = midPoint.y + ((getWidth() - midPoint.x) * (getWidth() - midPoint.x)) / midPoint.y;

			foldAngle = (float) Math.toDegrees(Math.atan2(midPoint.y - startCorner.y, midPoint.x - startCorner.x));

			if (touchPoint.x > 0 && touchPoint.x < getWidth()) {

				// Same pinning as the bottom fold, scaling distances about the top-right corner so
				// startCorner lands on 0.
				if (startCorner.x < 0) {
					float scale;
					scale = getWidth() / (getWidth() - startCorner.x);
					endCorner.y = scale * endCorner.y;
					if (startCorner.x < 0)
					{
						startCorner.x = getWidth() - startCorner.x;
					}
					float f1 = Math.abs(getWidth() - touchPoint.x);
					float f2 = getWidth() * f1 / startCorner.x;
					touchPoint.x = Math.abs(getWidth() - f2);
					float f3 = Math.abs(getWidth() - touchPoint.x) * Math.abs(touchPoint.y) / f1;
					touchPoint.y = Math.abs(f3);
					midPoint.x = (touchPoint.x + getWidth()) / 2;
					midPoint.y = (touchPoint.y + getHeight()) / 2;
					startCorner.x = 0;
				}
			}
		}
	}

	/**
	 * Three vertical strips: the front page right of the touch x with a 20 px shadow, the back
	 * page left of 2*(x - width/2), and between them the back page mirrored at alpha 150. With
	 * width 400 and x 300 the strips are 300-400, 0-200 and 200-300.
	 */
	private void drawSlide(Canvas canvas) {
		clipRect.set(0, 0, touchPoint.x, getHeight());
		canvas.save();
		CanvasClipUtil.clipOutRect(canvas, clipRect);
		canvas.drawBitmap(bitmapFront, 0, 0, bitmapPaint);
		leftShadow.setBounds((int) touchPoint.x, 0, (int) touchPoint.x + 20, getHeight());
		leftShadow.draw(canvas);
		canvas.restore();

		clipRect.set(0, 0, 2 * (touchPoint.x - getWidth() / 2), getHeight());
		canvas.save();
		canvas.clipRect(clipRect, Region.Op.INTERSECT);
		canvas.drawBitmap(bitmapBack, 0, 0, bitmapPaint);
		rightShadow.setBounds(2 * ((int) touchPoint.x - getWidth() / 2) - 20, 0, (int) (2 * (touchPoint.x - getWidth() / 2)), getHeight());
		rightShadow.draw(canvas);
		canvas.restore();

		canvas.save();
		canvas.clipRect(2 * (touchPoint.x - getWidth() / 2), 0, touchPoint.x, getHeight());
		matrix.reset();
		matrix.postScale(-1, 1);
		matrix.postTranslate(getWidth(), 0);
		matrix.postTranslate(2 * (touchPoint.x - getWidth() / 2), 0);
		// bitmapPaint is also used for the other bitmap draws, so its alpha is put back to 255
		// right after this draw.
		bitmapPaint.setAlpha(150);
		canvas.drawBitmap(bitmapBack, matrix, bitmapPaint);
		bitmapPaint.setAlpha(255);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!fileLoaded) {
			// 尚未加载文件
			return;
		}
		// Must run before the draw methods, which read the corner points; it may also move
		// touchPoint.
		computeFoldPoints();

		canvasBounds.set(0, 0, getWidth(), getHeight());
		backgroundDrawable.setBounds(canvasBounds);
		backgroundDrawable.draw(canvas);

		if (pageTurnMode == PAGE_FALLBACK) {
			// Each draw is wrapped so an exception only prints its stack trace and the status bar
			// below is still drawn.
			try {
				drawCornerBottom(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (pageTurnMode == PAGE_OVERTURN) {
			try {
				drawCornerTop(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (pageTurnMode == PAGE_SLIDE) {
			try {
				drawSlide(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				drawCachedBitmap(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		drawStatusBar(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		touchPoint.x = event.getX();
		touchPoint.y = event.getY();

		// Keeps touch y at least 0.5 above the bottom edge, so getHeight() - midPoint.y in the
		// PAGE_FALLBACK branch of computeFoldPoints is never zero.
		if (touchPoint.y > getHeight() - 0.5f) {
			touchPoint.y = getHeight() - 0.5f;
		}

		// Each event other than ACTION_UP goes to the gesture detector and its result is returned;
		// ACTION_UP is handled below instead.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return gestureDetector.onTouchEvent(event);
		}

		int startX = 0;
		int startY = 0;
		int endX = 0;
		int endY = 0;

		switch (pageTurnMode) {
		case PAGE_OVERTURN:
			// startScroll takes distances, not end points: here x travels to -width and y to 1.
			// The fallback case ends at x -width and y height - 5; the slide case ends at x 2 *
			// width.
			endX = -(int) (touchPoint.x + getWidth());
			endY = 1 - (int) touchPoint.y;
			startX = (int) touchPoint.x;
			startY = (int) touchPoint.y;
			break;
		case PAGE_FALLBACK:
			startX = (int) touchPoint.x;
			startY = (int) touchPoint.y;
			endX = -(int) (touchPoint.x + getWidth());
			endY = (int) (getHeight() - touchPoint.y) - 5;
			break;
		case PAGE_SLIDE:
			startX = (int) touchPoint.x;
			startY = (int) touchPoint.y;
			endX = (int) (getWidth() - touchPoint.x + getWidth());
			endY = 0;
			break;
		default:
			// Without a chosen mode the release starts no animation and leaves touching unchanged.
			return true;
		}

		scroller.startScroll(startX, startY, endX, endY, 600);
		invalidate();
		touching = false;
		return true;
	}

	// 翻页类型
	private static final int PAGE_OVERTURN = 1;
	private static final int PAGE_FALLBACK = 2;
	private static final int PAGE_SLIDE = 3;

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			touching = true;
			boolean handled = false;
			float px = e.getX();
			float py = e.getY();
			// 左右1/3翻页，中间1/3响应单击事件
			if (px > getWidth() / 3 && px < getWidth() * 2 / 3) {
				handled = handleCenterClick();
				if (!handled) {
					touching = false;
				}
				return handled;
			}

			// A press that starts a new turn first stops any running animation.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}

			boolean toast = false;
			int cur = PAGE_SLIDE;
			// 在宽度的1/2以右点击为前翻页
			if (px > getWidth() / 2) {
				// The lower right quarter picks the bottom-corner fold and the upper right quarter
				// the top-corner fold; the left half keeps PAGE_SLIDE.
				cur = py > getHeight() / 2 ? PAGE_FALLBACK : PAGE_OVERTURN;
				// 是否是最后一页
				if (isLastPage()) {
					Toaster.makeText(getContext(), "已经是最后一页", Toast.LENGTH_SHORT).show();
					toast = true;
				} else {
					// handled doubles as the direction flag below: true loads the next page, false
					// the previous one.
					handled = true;
				}
			} else {
				// 是否是第一页
				if (isFirstPage()) {
					Toaster.makeText(getContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			// At the first or last page the press is refused, the page is refreshed and false is
			// returned.
			if (toast) {
				touching = false;
				refreshPage();
				return false;
			}

			pageTurnMode = cur;

			// The current list must be drawn to the front canvas before drawStringList is
			// replaced. If fetching throws, the list stays the same, so both canvases show the
			// same page.
			drawPageStrings(canvasFront, drawStringList);
			try {
				if (handled) {
					// 前翻页
					drawStringList = getNextPageStrings();
				} else {
					// 后翻页
					drawStringList = getPrePageStrings();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			drawPageStrings(canvasBack, drawStringList);
			invalidate();

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			touchPoint.x = e2.getX();
			touchPoint.y = e2.getY();

			// Same bottom-edge clamp as in onTouchEvent, keeping the fold divisor non-zero while
			// dragging.
			if (touchPoint.y > getHeight() - 0.5f) {
				touchPoint.y = getHeight() - 0.5f;
			}
			invalidate();

			return true;
		}

	};

}
