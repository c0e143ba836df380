/*
 * Turns pages of a DrawTextView with a sliding fold. Touching the left or right third of the view
 * prepares a backward or forward turn, dragging moves the fold edge with the finger, and lifting
 * the finger starts a 300 ms scroller run toward the far border. On touch-down the page on screen
 * is drawn into canvasFront, drawStringList is replaced by the neighboring page, and that page is
 * drawn into canvasBack. pageTurnMode records the direction: 2 is forward and 3 is backward.
 * onDraw puts the two bitmaps together around touchPoint.x; any other pageTurnMode value shows the
 * cached bitmap instead. A touch-down in the middle third goes to handleCenterClick.
 */
package com.sina.vdisk2.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.sina.mail.lib.common.widget.toast.Toaster;

/**
 * 带触摸滑动翻页效果的DrawTextView实现
 *
 */
public class SimpleTextView extends DrawTextView {
	protected static final String TAG2 = PagerTextView.class.getSimpleName();
	/**
	 * The gradient drawn just right of the fold edge; setupBackground sets it.
	 */
	private GradientDrawable shadowDrawable;
	
	private RectF clipRect = new RectF();
	
	private  GestureDetector gestureDetector;
	private Paint paint;
	private Paint shadowPaint;
	
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onDown(MotionEvent e) {
			Log.d(TAG2, "onDown");
			float tx = e.getX();
			float ty = e.getY();
			int viewWidth = getWidth();
			// Integer division applies here. For width 900, a touch with x between 300 and 600
			// counts as a center tap.
			if(tx > viewWidth / 3 && tx < getWidth() * 2 / 3) {
				Log.d(TAG2, "mScroller.isFinished: " + scroller.isFinished());
				return handleCenterClick();
			} else {
				boolean nextRegion = false;
				int currentRegion = pageTurnMode;
				// The right half turns forward (pageTurnMode 2) and the left half backward (3). At
				// either end a toast is shown and false is returned, so the gesture is not
				// consumed.
				if(tx > getWidth() / 2) {
					if(isLastPage()) {
						Toaster.makeText(getContext(), "已经是最后一页", Toast.LENGTH_SHORT).show();
						return false;
					}
					nextRegion = true;
					currentRegion = 2;
				} else {
					if(isFirstPage()) {
						Toaster.makeText(getContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
						return false;
					}
					nextRegion = false;
					currentRegion = 3;
				}
				
				pageTurnMode = currentRegion;
				// A turn that is still animating is stopped before the page bitmaps are redrawn.
				if(!scroller.isFinished()){
					scroller.abortAnimation();
				}
				// The order matters here: the page on screen goes to canvasFront before
				// drawStringList is replaced, and the new page then goes to canvasBack.
				drawPageStrings(canvasFront, drawStringList);
				
				try {
					if(nextRegion) {
						drawStringList = getNextPageStrings();
					} else {
						drawStringList = getPrePageStrings();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				drawPageStrings(canvasBack, drawStringList);
				return true;
			}
		}
		
		// Moves the fold edge to the finger's current x; the distance arguments are not used.
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Log.d(TAG2, "onScroll");
			touchPoint.x = e2.getX();
			touchPoint.y = e2.getY();
			
			invalidate();
			return true;
		}
	};

	public SimpleTextView(Context context, AttributeSet atts) {
		super(context, atts);
		
		gestureDetector = new GestureDetector(context, gestureListener);
	}
	
	public SimpleTextView(Context context) {
		this(context, null);
	}

	@Override
	protected void setupBackground() {
		GradientDrawable backDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, 
		    		new int[] { 0x50111111, 0x00111111 });
		backDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		GradientDrawable frontDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
		    	new int[] { 0x55111111, 0x00111111 });
		frontDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// Only the left-to-right gradient is kept, and it serves as the fold shadow.
		shadowDrawable = frontDrawable;
	}

	@Override
	protected void setupBitmapLayers() {
		paint = new Paint();
		paint.setColor(backgroundColor);
		
		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setAlpha(50);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Log.d(TAG2, "onDraw");

		// Until a file is loaded, nothing beyond the parent's own drawing happens.
		if (!fileLoaded) return;

		
		Log.d(TAG2, "mTouchRegion: " + pageTurnMode);
		// Modes 2 and 3 both draw the fold; any other mode shows the cached bitmap.
		if (pageTurnMode == 2) {
			drawFoldPage(canvas);
		} else if (pageTurnMode == 3) {
			drawFoldPage(canvas);
		} else {
			drawCachedBitmap(canvas);
		}
		
		drawStatusBar(canvas);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG2, "onTouchEvent");

		// touchPoint is updated for every event, including the up event, which the switch below
		// uses.
		touchPoint.x = event.getX();
		touchPoint.y = event.getY();
		// Down and move events go to the gesture detector, and its result is returned unchanged.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return gestureDetector.onTouchEvent(event);
		} else {
			int dx = 0;
			Log.d(TAG2, "action up");
			switch (pageTurnMode) {
				case 2:
					// A forward turn slides the edge to x = 0. From x 600, dx is -600 over 300 ms.
					dx = -(int)touchPoint.x;
					
					scroller.startScroll((int)touchPoint.x, 0, dx, 0, 300);
					break;
				case 3:
					// A backward turn slides the edge to the right border. With width 900 and x
					// 300, dx is 600.
					dx = (int)(getWidth() - touchPoint.x);
					
					scroller.startScroll((int)touchPoint.x, 0, dx, 0, 300);
					break;
				default:
					// With no turn in progress, the up event is consumed and nothing is redrawn.
					return true;
			}
		}
		
		invalidate();
		return true;
	}
	
	/**
	 * Splits the view at touchPoint.x. Right of the edge it draws bitmapBack in mode 2 or
	 * bitmapFront in mode 3, plus the shadow. Left of the edge it draws the other bitmap.
	 */
	private void drawFoldPage(Canvas canvas) {
		RectF rectF = clipRect;
		rectF.set(0.0f, 0.0f, touchPoint.x, getHeight());
		canvas.save();

		CanvasClipUtil.clipOutRect(canvas, rectF);
		
		if (pageTurnMode == 3) {
			canvas.drawBitmap(bitmapFront, 0, 0, bitmapPaint);
		} else {
			canvas.drawBitmap(bitmapBack, 0, 0, bitmapPaint);
		}
		// The shadow is skipped when the edge is within 1 px of either border. Otherwise it is
		// drawn 31 px wide, starting 1 px left of the edge.
		if (touchPoint.x > 1 && touchPoint.x < getWidth() - 1) {
			shadowDrawable.setBounds((int)touchPoint.x - 1, 0, (int)touchPoint.x + 30, getHeight());
			shadowDrawable.draw(canvas);
		}
		canvas.restore();

		rectF.set(0.0f, 0.0f, touchPoint.x, getHeight());
		canvas.save();
		canvas.clipRect(rectF, Region.Op.INTERSECT);
	
		canvas.save();
		// Shifting by x minus width puts the bitmap's right edge at the fold. With width 900 and x
		// 600, the bitmap spans -300 to 600.
		canvas.translate(touchPoint.x - getWidth(), 0);
		if (pageTurnMode == 3) {
			canvas.drawBitmap(bitmapBack, 0, 0, bitmapPaint);
		} else {
			canvas.drawBitmap(bitmapFront, 0, 0, bitmapPaint);
		}
	
		canvas.restore();
		// These two restores match the two saves made just above.
		canvas.restore();
	}
}
