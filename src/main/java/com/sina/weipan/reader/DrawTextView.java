/*
 * Renders a text file as fixed pages on an Android view: the file is memory-mapped read-only,
 * split at LF, CR or CRLF terminators (two-byte forms for UTF-16LE/BE, single bytes otherwise),
 * decoded with the chosen charset and wrapped to the drawable width with the text paint. Two byte
 * offsets, mPageStartPos and mPageEndPos, are the shared state that every paging call reads and
 * rewrites: forward paging starts at the old end, backward paging ends at the old start. Pages are
 * painted into an off-screen bitmap created on the first onDraw, with a bottom bar showing title,
 * progress, clock and battery. setFilePath must run after layout, because the line counts come
 * from the view size.
 */
package com.sina.weipan.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Scroller;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.ixsalix.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class DrawTextView extends View {

	private static final String TAG = DrawTextView.class.getSimpleName();
	/**
	 * Text sizes in scaled-pixel units; initScaleSize multiplies them by scaledDensity.
	 */
	public static final int DEFAULT_TEXT_SIZE = 20;
	public static final int MAX_TEXT_SIZE = 30;
	public static final int MIN_TEXT_SIZE = 10;
	protected static final int TOUCH_NO = 0;
	
	/**
	 * Margins in dp, converted by density in initScaleSize; LINE_PADDING is used as raw pixels.
	 */
	private static final int MARGIN_BOTTOM = 8;
	private static final int MARGIN_TOP = 5;
	private static final int MARGIN_LEFT = 15;
	private static final int MARGIN_RIGHT = 15;
	private static final int LINE_PADDING = 18;
	
	/**
	 * Background resource used by the constructor and setModeDay.
	 */
	protected static int DEFAULT_BACKGROUND_BITMAP = R.drawable.reader_bg_yellow;
	private int mMaxTextSize = MAX_TEXT_SIZE;
	private int mMinTextSize = MIN_TEXT_SIZE;
	/** 上边界 */
	private int mMarginTop = MARGIN_TOP;
	/** 下边界 */
	private int mMarginBottom = MARGIN_BOTTOM;
	
	private int mMarginLeft = MARGIN_LEFT;
	
	private int mMarginRight = MARGIN_RIGHT;
	/** 行距 */
	private int mLinePadding = LINE_PADDING;
	/** 当前屏能显示的行数 */
	private int mTotalLineCount;
	
	/** 一行最多显示的字符数（粗略估计） */
	private int mLineCharRoughCount;
	/** 一行显示的内容的宽度 */
	private int mDrawWidth;
	
	/**
	 * Set by centerDown.
	 */
	protected boolean mCenterClicked;
	
	protected DisplayMetrics mMetrics;
	private float mScaledDensity;
	private OnCenterClickListener mOnCenterClickListener;
	/**
	 * Whole file mapped by setFilePath; every read in the paging code moves or reads this buffer's
	 * position.
	 */
	private MappedByteBuffer mFileBuffer;
	/** 当前页的起始位置 */
	private int mPageStartPos = 0;
	/** 当前页的结束位置 */
	private int mPageEndPos = 0;
	private RandomAccessFile mStream;
	/** 文件显示的起始位置 */
	private long mInitPos;
	/**
	 * Becomes true only at the end of setFilePath; onDraw returns early until then.
	 */
	protected boolean mInited = false;
	/** 阅读进度百分比 */
	private float mProgress = 0.0f;
	/** 文件总长 */
	private long mFileLength;
	
	/**
	 * Canvases over the two bitmaps, created lazily in onDraw; until then drawTextCanvas receives
	 * null and draws nothing.
	 */
	Canvas mCurrentCanvas;
	Canvas mOtherCanvas;
	protected Bitmap mCurrentBitmap;
	protected Bitmap mOtherBitmap;
	/**
	 * Lines of the page last produced by a paging call.
	 */
	List<String> mDrawStringList = new ArrayList<String>();
	protected BitmapDrawable mBackgroundBitmap;
	
	protected int mTextSize;
	protected int mForegroundColor = Color.BLACK;
	protected Paint mTextPaint;
	protected Paint mTitlePaint;
	protected Paint mTextBitmapPaint;
	
	
	private Time mTime = new Time();
	/**
	 * Reset to TOUCH_NO on every page change and refresh.
	 */
	protected int mTouchRegion = TOUCH_NO;
	protected PointF mTouchPoint = new PointF();
	protected boolean mIsTouching = false;
	protected Scroller mScroller;
	/**
	 * mRect2 is reused by drawTextCanvas as the background bounds.
	 */
	protected Rect mRect1 = new Rect();
	protected Rect mRect2 = new Rect();
	/**
	 * Set true by the broadcast receiver just before it refreshes.
	 */
	protected boolean mOnlyRefreshBottomInfo = false;
	/** 文件所在完整路径 */
	private String mPath;
	/** 标题(文件名) */
	private String mTitle;
	private String mCharset;
	
	
	private Paint mBatteryBorderPaint;
	private Paint mBatteryHeadPaint;
	private Paint mBatteryPaint;
	private RectF mBatteryBorderRect;
	private RectF mBatteryHeadRect;
	private RectF mBatteryRect;
	/** BatteryManager.EXTRA_LEVEL */
	private int mBatteryLevel;
	/** BatteryManager.EXTRA_SCALE */
	private int mBatteryScale = 100;
			
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores clock and battery broadcasts while a touch or scroll animation runs, so the
			// page bitmap is not re-rendered mid-turn.
			if(mIsTouching || !mScroller.isFinished()){
				return;
			}
			mOnlyRefreshBottomInfo = true;
			mTouchRegion = TOUCH_NO;
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				// Some devices report level on a larger scale than EXTRA_SCALE; for example level
				// 850 with scale 100 becomes 85.
				if(level > scale){
					level = level / 10;
				}
				mBatteryLevel = level;
				mBatteryScale = scale;
				refresh();
			}else{
				refresh();
			}
		}
	};
	/**
	 * Byte length of the last terminator found by getNextPageStrings: 1 or 2 in single-byte mode,
	 * 2 or 4 in UTF-16.
	 */
	public int lineSepraterLen = 0;
	
	public DrawTextView(Context context) {
		this(context, null);
	}

	public DrawTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initScaleSize must run before initBottomPaint, which reads mMetrics and mTextSize.
		initScaleSize();
		initPaint();
		initDrawable();
		initBottomPaint();
		Drawable bitmapDrawable = getResources().getDrawable(DEFAULT_BACKGROUND_BITMAP);
		mBackgroundBitmap = (BitmapDrawable) bitmapDrawable;
		
		mScroller = new Scroller(context);
	}
	/**
	 * Subclass hooks; initPaint is called again on every mode or background change.
	 */
	protected abstract void initDrawable();
	protected abstract void initPaint();
	public void setOnCenterClickListener(OnCenterClickListener listener) {
		mOnCenterClickListener = listener;
	}
	/**
	 * Rebuilds every paint from the current mTextSize and mForegroundColor, so it must rerun after
	 * either changes.
	 */
	private void initBottomPaint() {
		mTextPaint = new Paint();
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(mForegroundColor);
		
		mTitlePaint = new Paint();
		// 底部信息文字大小
		mTitlePaint.setTextSize(11 * mMetrics.scaledDensity);
		mTitlePaint.setAntiAlias(true);
		mTitlePaint.setColor(mForegroundColor);
		
		mTextBitmapPaint = new Paint();
		mTextBitmapPaint.setAntiAlias(true);
		
		
		mBatteryBorderPaint = new Paint();
		mBatteryBorderPaint.setColor(mForegroundColor);
		mBatteryBorderPaint.setStyle(Paint.Style.STROKE);
		mBatteryBorderPaint.setStrokeWidth(1.0f);
		mBatteryHeadPaint = new Paint();
		mBatteryHeadPaint.setColor(mForegroundColor);
		mBatteryPaint = new Paint();
		mBatteryPaint.setColor(mForegroundColor);
	}
	public  int getDefaultTextSize() {
		return (int) (DEFAULT_TEXT_SIZE * mMetrics.scaledDensity);
	}
	/**
	 * For scaledDensity 2.0 the sizes become 40, 60 and 20 pixels; for density 2.0 the bottom
	 * margin becomes 16 pixels.
	 */
	private void initScaleSize() {
		mMetrics = getResources().getDisplayMetrics();
		mScaledDensity = mMetrics.scaledDensity;
		
		mTextSize = (int) (DEFAULT_TEXT_SIZE * mMetrics.scaledDensity);
		mMaxTextSize = (int) (MAX_TEXT_SIZE * mMetrics.scaledDensity);
		mMinTextSize = (int) (MIN_TEXT_SIZE * mMetrics.scaledDensity);
		
		mMarginBottom = (int) (MARGIN_BOTTOM * mMetrics.density);
		mMarginLeft = (int) (MARGIN_LEFT * mMetrics.density);
		mMarginRight = (int) (MARGIN_RIGHT * mMetrics.density);
		mMarginTop = (int) (MARGIN_TOP * mMetrics.density);
		Logger.d(TAG, "mTextSize: "+mTextSize + ", mMarginBottom: "+mMarginBottom +", density: "+ mMetrics.density +", scaledDensity: "+ mMetrics.scaledDensity);
	}
	/**
	 * 绘制文字
	 * @param strings
	 */
	void drawTextCanvas(Canvas canvas, List<String> strings) {
		// Stretches the background over the whole view, then draws line i at baseline
		// (i+1)*(mTextSize+mLinePadding) below the top margin; with size 40 and padding 18 the
		// baselines fall at 58, 116 and so on.
		if(canvas != null){
			mRect2.set(0, 0, getWidth(), getHeight());
			mBackgroundBitmap.setBounds(mRect2);
			mBackgroundBitmap.draw(canvas);
			
			canvas.save();
			canvas.translate(0, mMarginTop);
			for (int i = 0; i < strings.size(); i++) {
				String line = strings.get(i);
				// Segments keep their terminators for byte counting, so the terminators are
				// stripped here and tabs become four spaces.
				String drawStr = line.replaceAll("\\r\\n|\\n|\\r", "");
				drawStr = drawStr.replaceAll("\\t", "    ");
				canvas.drawText(drawStr, mMarginLeft, (i + 1) * (mTextSize + mLinePadding), mTextPaint);
			}
			canvas.restore();
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.d(TAG, "onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Lines per page: height 1280, margins 10 and 16, line height 58 gives 1254/58 = 21, minus
		// 1 = 20.
		mTotalLineCount = (getMeasuredHeight() - mMarginTop - mMarginBottom) / (mTextSize + mLinePadding) - 1;
		
		// Doubled width/size estimate used only to cap how much of one long line is wrapped;
		// 660/40 = 16, times 2 = 32.
		mLineCharRoughCount = (getMeasuredWidth() - mMarginLeft - mMarginRight)/mTextSize *2;
		mDrawWidth = getMeasuredWidth() - mMarginLeft - mMarginRight;
	}
	/**
	 * 是否是第一页
	 * @return
	 */
	protected boolean isFirstPage(){
		return mPageStartPos <= 0;
	}
	/**
	 * 是否是最后一页
	 * @return
	 */
	protected boolean isLastPage(){
		return mPageEndPos >= mFileLength;
	}
	/**
	 * 根据位置绘制第一页
	 * @param pos
	 */
	private void initPosDraw(long pos){
		mPageEndPos= (int) pos;
		mPageStartPos = mPageEndPos;
		try {
			mDrawStringList = getNextPageStrings();
			drawTextCanvas(mCurrentCanvas, mDrawStringList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		Logger.d(TAG, "onAttachedToWindow");
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Receiver runs on this thread's Handler; the minute tick keeps the clock current, and
        // onDetachedFromWindow unregisters it.
        getContext().registerReceiver(mIntentReceiver, filter, null, new Handler());
	}
	/**
	 * 绘制底部信息
	 * @param canvas
	 */
	protected void drawBottom(Canvas canvas){
		// Baseline 13dp above the bottom edge; the title is the path after its last '/', cut to
		// what fits in half the width, and always gets "..." appended.
		int fontY = (int) (getHeight() - mMetrics.density*13);
		mTitle = mPath.substring(mPath.lastIndexOf("/")+1);
		String str = mTitle.substring(0, mTitlePaint.breakText(mTitle, true, getWidth()/2, null));
		str += "...";
		float width = mTitlePaint.measureText(str);
		float x = (getWidth()-width)/2 + 10*mMetrics.density;
		canvas.drawText(str, x, fontY, mTitlePaint);
		
		canvas.drawText(getProgress()+"%", 18*mMetrics.density, fontY, mTitlePaint);
		
		mTime.setToNow();
		canvas.drawText(mTime.format("%H:%M"), 45*mMetrics.density, fontY, mTitlePaint);
		
		int left = (int) (getWidth() - 40 * mMetrics.density);
		int top = (int) (fontY - 9 * mMetrics.density);
		float batteryW = 20 * mMetrics.density;
		float batteryH = 10 * mMetrics.density;
		float gap = 1 * mMetrics.density;
		
		// Battery rectangles are built once and reused, so their position is fixed by the first
		// call's view width.
		if(mBatteryBorderRect == null){
			mBatteryBorderRect = new RectF(left, top, left + batteryW, top + batteryH);
			mBatteryHeadRect = new RectF(left + batteryW, top + batteryH/4.0f, left + batteryW + mMetrics.density*4,  top + 3*batteryH/4.0f);
			
			mBatteryRect = new RectF(left + gap, top + gap, left + batteryW - gap, top + batteryH - mMetrics.density*0.4f);
		}
		// Fill width scales with level/scale: with density 2, batteryW 40 and gap 2, level 50 of
		// 100 gives right = left + 36*0.5 = left + 18.
		mBatteryRect.right = left + (batteryW - 2*gap) * mBatteryLevel/mBatteryScale;
		
		
		canvas.drawRect(mBatteryBorderRect, mBatteryBorderPaint);
		canvas.drawRect(mBatteryHeadRect, mBatteryHeadPaint);
		canvas.drawRect(mBatteryRect, mBatteryPaint);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			getContext().unregisterReceiver(mIntentReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 采用向上代码往下画形式，从内存取出缓冲区
	 * @throws IOException 
	 */
	protected List<String> getNextPageStrings() throws IOException {
		List<String> strings = new ArrayList<String>();
		int lineCount = 0;
		Logger.d(TAG, "getNextPageStrings, mPageStartPos: "+mPageStartPos+", mPageEndPos: "+mPageEndPos);
		// A forward page starts where the previous page ended.
		mPageStartPos = mPageEndPos;
		mFileBuffer.position(mPageStartPos);
		//获取整个页面的文字
		while(mFileBuffer.position()<mFileLength) {
			int lineStart = mFileBuffer.position();
			boolean endOfLine = false;
			long start = SystemClock.elapsedRealtime();
			while(!endOfLine && mFileBuffer.position()<mFileLength) {  
				// Little-endian: low byte then high byte, so LF is 0x0a 0x00; a CR is followed by
				// a peek at the next unit, and the position is rewound to k unless it is LF, so
				// CRLF is consumed as one terminator.
				if (mCharset.equals("UTF-16LE")){
                    if (mFileBuffer.position() >= mFileLength){
                        break;
                    }
					byte tempChar = mFileBuffer.get(); 
                    if (mFileBuffer.position() >= mFileLength){
                        break;
                    }					
					byte tempChar1 = mFileBuffer.get();
					int i = tempChar;
					int j = tempChar1;
					if(i == 0x0a && j == 0x00){ //LF
						endOfLine = true;
						lineSepraterLen = 2;
					}
					else if(i == 0x0d && j == 0x00){ //CR
						endOfLine = true;
						lineSepraterLen = 2;
						int k = mFileBuffer.position();
                        if (mFileBuffer.position() >= mFileLength){
                            break;
                        }
						// Short-circuit: if the first byte is not 0x0a the second is never read,
						// and the position goes back to k either way.
						if(mFileBuffer.get() == 0x0a && mFileBuffer.get() == 0x00){ //CRLF
							lineSepraterLen = 4;							
						}else{
							mFileBuffer.position(k);
						}
					}
				}
				else if (mCharset.equals("UTF-16BE")){
					byte tempChar = mFileBuffer.get(); 
					byte tempChar1 = mFileBuffer.get();
					int i = tempChar;
					int j = tempChar1;
					if(i == 0x00 && j == 0x0a){ //LF
						endOfLine = true;
						lineSepraterLen = 2;
					}
					else if(i == 0x00 && j == 0x0d){ //CR
						endOfLine = true;
						lineSepraterLen = 2;
						int k = mFileBuffer.position();
						if(k < mFileLength && mFileBuffer.get() == 0x00 && mFileBuffer.get() == 0x0a){ //CRLF
							lineSepraterLen = 4;							
						}else{
							mFileBuffer.position(k);
						}
					}
                } else {
					// Any other charset is scanned byte by byte for 0x0a and 0x0d, with CR
					// followed by LF taken as one terminator.
					byte tempChar = mFileBuffer.get();
					switch (tempChar){  
					case 0x0a:{
						endOfLine = true;
						lineSepraterLen = 1;
						break;
					}
					case 0x0d:{
						endOfLine = true;  //for win/mac
						lineSepraterLen = 1;
                        int k = mFileBuffer.position();
						if(k < mFileLength && mFileBuffer.get() == 0x0a){ //CRLF
							lineSepraterLen = 2;
						}else{
							mFileBuffer.position(k);
						}
						break;
					}  
					}
				}
			}
			
			long end =SystemClock.elapsedRealtime();
			int lineEnd = mFileBuffer.position();
            
            // The decoded line includes its terminator, so a blank line becomes one segment that
            // draws as empty but still counts its bytes.
            byte[] buffer = new byte[lineEnd - lineStart];
            getBuffer(lineStart, buffer);
            
			String line = new String(buffer,mCharset);
			// Empty only when no bytes were consumed.
			if(TextUtils.isEmpty(line)){
				strings.add("");
				lineCount++;
			}
			end =SystemClock.elapsedRealtime();
			int start0 = 0;
			
			int lineOld = line.length();
			// Caps the wrapped text at page capacity (for example 20 × 32 = 640 chars); the
			// dropped tail is not counted, so the next page resumes inside this line.
			int len = mTotalLineCount * mLineCharRoughCount;
			if(lineOld > len){
				line = line.substring(0, len);
				lineOld = len;
			}
			while (start0 < lineOld){
				// breakText returns how many chars from start0 fit within mDrawWidth; each such
				// run is one screen row.
				len = mTextPaint.breakText(line, start0, lineOld, true, mDrawWidth, null);
				strings.add(line.substring(start0, start0 + len));
				start0 += len;
				lineCount++;
				if(lineCount>mTotalLineCount){
					break;
				}
			}
			if(lineCount>mTotalLineCount){
				break;
			}
		} 
		
		long end =SystemClock.elapsedRealtime();
		int strLen = 0;
		int size;
		if(strings.size()<mTotalLineCount){
			size = strings.size();
		}else{
			size = mTotalLineCount;
		}
		// Keeps at most mTotalLineCount rows, then advances the end offset by their re-encoded
		// byte lengths: rows "abc" and "de\n" in a single-byte charset from 1000 give 1006.
		strings = strings.subList(0, size);
		for (String str : strings) {
			strLen += str.getBytes(mCharset).length;
			mPageEndPos = mPageStartPos + strLen;
		}
		// Clamped so isLastPage becomes true at the end of the file.
		if(mPageEndPos > mFileLength){
			mPageEndPos = (int) mFileLength;
		}
		return strings;
	}
	/**
	 * 采用向上代码往上画形式
	 * @throws IOException 
	 */
	protected List<String> getPrePageStrings() throws IOException {
		Logger.d(TAG, "getPrePageStrings, mPageStartPos: "+mPageStartPos+", mPageEndPos: "+mPageEndPos);
		List<String> strings = new LinkedList<String>();
		int lineCount = 0;
		// A backward page ends where the current page started and is built by walking back from
		// there one source line at a time.
		mPageEndPos = mPageStartPos;
		mFileBuffer.position(mPageEndPos);
		int pos = mPageEndPos;
		/**
		 * 先读到一个顶格字符串为止
		 */
		while (true) {
			int lineEnd = pos;
			int lineStart;
			int len = 1;
			int readCount = 0;
			// 向前读到非紧邻行尾的换行符为止
			boolean found = false;
			// Scans backwards for a terminator; the first one met (readCount 1) ends the line
			// being collected and is skipped, and the next one marks the end of the previous line.
			for (;!found && pos > 0;) {
				int i,j;
				if (mCharset.equals("UTF-16LE")){
					if (pos > 0){
						// Reads the high byte into j first, then the low byte into i, so the
						// comparisons below match the forward LE scanner.
						i = j = mFileBuffer.get(--pos);
					}else{
						break;
					}
					if (pos > 0){
						j = i;
						i = mFileBuffer.get(--pos);
					}else{
						break;
					}
					
					readCount++; 
					if(i == 0x0d && j == 0x00 ){ //CR
						found = (readCount > 1);
						
						len = 2;
					}else if(i == 0x0a && j == 0x00){   //LF
						found = (readCount > 1);
						len = 2;
						
						// An LF preceded by CR counts as one 4-byte terminator; otherwise the two
						// bytes just read are given back with pos += 2.
						if (pos > 0){
							j = mFileBuffer.get(--pos);
							i = mFileBuffer.get(--pos);
							if(i == 0x0d && j == 0x00){
								len = 4;
							}else{
								pos +=2;
							}
							
						}else{
							break;
						}
					}
				}else if (mCharset.equals("UTF-16BE")){
					if (pos > 0){
						i = j = mFileBuffer.get(--pos);
					}else{
						break;
					}
					if (pos > 0){
						j = i;
						i = mFileBuffer.get(--pos);
					}else{
						break;
					}
					
					readCount++; 
					if(i == 0x00 && j == 0x0d ){ //CR
						found = (readCount > 1);
						
						len = 2;
					}else if(i == 0x00 && j == 0x0a){   //LF
						found = (readCount > 1);
						len = 2;
						
						if (pos > 0){
							j = mFileBuffer.get(--pos);
							i = mFileBuffer.get(--pos);
							if(i == 0x00 && j == 0x0d){
								len = 4;
							}else{
								pos +=2;
							}
							
						}else{
							break;
						}
					}
				}else{
					byte tempChar = mFileBuffer.get(--pos); 
					readCount++; 
					switch (tempChar) {
					case 0x0d: //CR
						found = (readCount > 1);
						len = 1;
						break;
					case 0x0a: //LF
						found = (readCount > 1);
						len = 1;
						//for win/mac
						if (pos > 0) {
							if (mFileBuffer.get(--pos) == 0x0d) {
								len = 2;
							} else {
								pos ++;
							}
						}
						break;

					}
				}
			}
			// Steps past the terminator that was found; at pos 0 the line begins at the file start
			// and nothing is skipped.
			if(pos > 0)
				pos += len;
			lineStart = pos;
			
            byte[] buffer = new byte[lineEnd - lineStart];
            getBuffer(lineStart, buffer);			
			
			String line = new String(buffer,mCharset);
			if(TextUtils.isEmpty(line)){
				strings.add("");
				lineCount++;
			}
			int start0 = 0;
			int lineOld = line.length();
			len = mTotalLineCount * mLineCharRoughCount;
			if(lineOld > len){
				// A long line keeps its last chars instead of its first, because the page being
				// built ends at this line's end.
				line = line.substring(line.length()-len, line.length());
				lineOld = len;
			}
			
			//获取整个页面的文字
			List<String> strings0 = new LinkedList<String>();
			while (start0 < lineOld){
				len = mTextPaint.breakText(line,start0, lineOld, true, mDrawWidth, null);
				strings0.add(line.substring(start0, start0 + len));
				start0 += len;
				lineCount ++;
			}
			// Rows of each earlier line go in front, so the list stays in reading order.
			strings.addAll(0, strings0);
			if(lineCount> mTotalLineCount){
				break;
			}
			if(pos <=0)
				break;
		}
		
		// Keeps the last mTotalLineCount rows and moves the start back by their byte lengths: 600
		// bytes before offset 2000 gives a start of 1400, clamped at 0.
		int startPos = 0;
		if(strings.size() >=mTotalLineCount){
			startPos = strings.size() - mTotalLineCount;
		}
		strings = strings.subList(startPos, strings.size());
		int strLen = 0;
		for (String str : strings) {
			strLen += str.getBytes(mCharset).length;
		}
		mPageStartPos -= strLen;
		if(mPageStartPos <0){
			mPageStartPos = 0;
		}
		return strings;
	}
    
    /**
     * Leaves the buffer position at start + buffer.length.
     */
    private void getBuffer(int start,byte[] buffer)
    {
        mFileBuffer.position(start);
        mFileBuffer.get(buffer);
    }
	
	
	/**
	 * Opens the file read-only and maps it whole. The charset must be a Java charset name; only
	 * "UTF-16LE" and "UTF-16BE" select the two-byte scanners. Line metrics are read from the
	 * current width and height, so the view must already be laid out. initPosDraw builds the first
	 * page, and refresh reflows it from the same start and invalidates.
	 */
	public RandomAccessFile setFilePath(String filePath,String charset, long initPos) throws FileNotFoundException, IOException{
		mPath = filePath;
		mStream = new RandomAccessFile(filePath, "r");
		mFileLength = mStream.length();
        mFileBuffer =  mStream.getChannel().map(
                   FileChannel.MapMode.READ_ONLY, 0,mStream.length()); 
		mCharset = charset;
		setInitPos(initPos);
		Logger.d(TAG, "setFilePath getHeight: "+ getHeight());
		
		mTotalLineCount = (getHeight() - mMarginTop - mMarginBottom) / (mTextSize + mLinePadding) - 1;
		mLineCharRoughCount = (getWidth() - mMarginLeft - mMarginRight)/mTextSize *2;
		
		mDrawWidth = getWidth() - mMarginLeft - mMarginRight;
		initPosDraw(mInitPos);
		mInited = true;
		refresh();
		return mStream;
	}
	public void goProgressPage(int progress){
		mProgress = progress;
		Logger.d(TAG, "go progress page: "+progress);
		mTouchRegion = TOUCH_NO;
		Logger.d(TAG, "pageStartPos: "+mPageStartPos+" ,pageEndPos: "+mPageEndPos);
		// The whole file already fits on one page, so no jump is needed.
		if(mPageStartPos == 0 && mPageEndPos == mFileLength){
			return;
		}
		if(progress == 0){
			mPageEndPos = 0;
			mPageStartPos = 0;
			try {
				mDrawStringList = getNextPageStrings();
			} catch (Exception e) {
			}
		}else if(progress == 100){
			// The last page is found by paging backwards from the end of the file.
			mPageStartPos = (int) mFileLength;
			mPageEndPos = (int) mFileLength;
			try {
				mDrawStringList = getPrePageStrings();
			} catch (Exception e) {
			}
		}else{
			// Byte offset for the percentage, rounded up to an even offset so UTF-16 stays on unit
			// boundaries: length 10001 at 33% gives 3300.33, then 3300.
			int tempStartPos = (int) (((mFileLength * progress)/ 100.0f));
            if ((tempStartPos % 2) != 0){
                tempStartPos = tempStartPos + 1;
            }
			mFileBuffer.position(tempStartPos);
			boolean endOfLine = false;
			// Skips ahead past the next terminator so the page begins at the start of a line.
			while(!endOfLine && mFileBuffer.position()<mFileLength) {  
					if (mCharset.equals("UTF-16LE")){
                        if (mFileBuffer.position() >= mFileLength) break;
						byte tempChar = mFileBuffer.get(); 
                        if (mFileBuffer.position() >= mFileLength) break;
						byte tempChar1 = mFileBuffer.get();
						int i = tempChar;
						int j = tempChar1;
						
						if(i == 0x0a && j == 0x00){ //LF
							endOfLine = true;
						}
						else if(i == 0x0d && j == 0x00){ //CR
							endOfLine = true;
							int k = mFileBuffer.position();
							if(mFileBuffer.get() == 0x0a && mFileBuffer.get() == 0x00){ 
							}else{
								mFileBuffer.position(k);
							}
						}
					}
					else if (mCharset.equals("UTF-16BE")){
                        if (mFileBuffer.position() >= mFileLength) break;
						byte tempChar = mFileBuffer.get(); 
                        if (mFileBuffer.position() >= mFileLength) break;
						byte tempChar1 = mFileBuffer.get();
						int i = tempChar;
						int j = tempChar1;
						
						if(i == 0x00 && j == 0x0a){ //LF
							endOfLine = true;
						}
						else if(i == 0x00 && j == 0x0d){ //CR
							endOfLine = true;
							int k = mFileBuffer.position();
                            if (k >= mFileLength) break;
                            int tempC = mFileBuffer.get();
                            int tempC1 = mFileBuffer.get();
							if(tempC == 0x00 && tempC1 == 0x0a){ //CRLF
							}else{
								mFileBuffer.position(k);
							}
						}
                    }
                    else{
						byte tempChar = mFileBuffer.get();
						switch (tempChar) {  
				              case 0x0a:{  
				                   endOfLine = true;  
				                   break;   
				              }  
				              case 0x0d:{  
				                   endOfLine = true;  //for win/mac
            							int k = mFileBuffer.position();
            							if(k >= mFileLength || mFileBuffer.get() != 0x0a)
            							{
            								mFileBuffer.position(k);
            							}
				                   break;  
				              }  
						}
					}
			}
			int start = mFileBuffer.position();
			mPageEndPos = start;
			Logger.d(TAG, "go progress page, mPageEndPos: "+mPageEndPos);
			try {
				mDrawStringList = getNextPageStrings();
			} catch (Exception e) {
				Logger.d(TAG, e.getMessage(), e);
			}
		}
		if(mPageEndPos > mFileLength){
			mPageEndPos = (int) mFileLength;
		}
		Logger.d(TAG, "mDrawStringList: "+mDrawStringList);
		drawTextCanvas(mCurrentCanvas, mDrawStringList);
		invalidate();
	}
	public int getProgress() {
		// Start offset as a percentage: 2500 of 10000 gives 25. An empty file gives NaN, which
		// fails both clamps and casts to 0.
		mProgress = (mPageStartPos * 100L)/(float)mFileLength;
		if(mProgress < 0){
			mProgress = 0;
		}else if(mProgress > 100){
			mProgress = 100;
		}
		return (int) mProgress;
	}
	/**
	 * 放大字体并刷新页面
	 * @return
	 */
	public int zoomIn(){
		// The check runs before the step, so the size can go one step past the maximum: at 60 with
		// a step of 2 it becomes 62.
		if(mTextSize > mMaxTextSize){
			return mTextSize;
		}
		// Each step is one scaledDensity, the pixel size of 1sp.
		mTextSize = (int) (mTextSize + mScaledDensity);
		zoom(mTextSize);
		return mTextSize;
	}
	/**
	 * 缩小字体并刷新页面
	 * @return
	 */
	public int zoomOut(){
		if(mTextSize < mMinTextSize){
			return mTextSize;
		}
		mTextSize = (int) (mTextSize - mScaledDensity);
		zoom(mTextSize);
		return mTextSize;
	}
	/**
	 * 设置正文字体大小并刷新页面
	 */
	public void zoom(int textSize){
		// Sets only the paint size; row spacing and line counts still come from mTextSize, which
		// refresh recomputes the metrics from.
		Logger.d(TAG, "zoom: "+textSize);
		mTextPaint.setTextSize(textSize);
		refresh();
	}
	/**
	 * Reflows from the current page start without drawing; mDrawWidth is not recomputed here.
	 */
	public List<String> getCurrentPageStrings(){
		List<String> strings = null;
		mTotalLineCount = (getHeight() - mMarginTop - mMarginBottom) / (mTextSize + mLinePadding) - 1;
		mLineCharRoughCount = (getWidth() - mMarginLeft - mMarginRight)/mTextSize *2;
		mPageEndPos = mPageStartPos;
		try {
			strings = getNextPageStrings();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strings;
	}
	/**
	 * 刷新页面
	 */
	public void refresh(int endPos) {
		Logger.d(TAG, "refresh");
		mTotalLineCount = (getHeight() - mMarginTop - mMarginBottom) / (mTextSize + mLinePadding) -1;
		mLineCharRoughCount = (getWidth() - mMarginLeft - mMarginRight)/mTextSize *2;
		mPageEndPos = endPos;
		mTouchRegion = TOUCH_NO;
		try {
			mDrawStringList = getNextPageStrings();
			drawTextCanvas(mCurrentCanvas, mDrawStringList);
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 刷新页面
	 */
	public void refresh() {
		Logger.d(TAG, "refresh");
		// Passing the current start reflows the same page after a size, color or clock change.
		refresh(mPageStartPos);
	}
	/**
	 * Continues from mPageEndPos; at the end of the file only a toast is shown.
	 */
	public void toNextPage() {
		if(isLastPage()){
			Toast.makeText(getContext(), "已经是最后一页", Toast.LENGTH_SHORT).show();
		}else{
			mTouchRegion = TOUCH_NO;
			try {
				mDrawStringList = getNextPageStrings();
				drawTextCanvas(mCurrentCanvas, mDrawStringList);
				invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds the page that ends at the current start.
	 */
	public void toPrePage() {
		if(isFirstPage()){
			Toast.makeText(getContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
		}else{
			mTouchRegion = TOUCH_NO;
			try {
				mDrawStringList = getPrePageStrings();
				drawTextCanvas(mCurrentCanvas, mDrawStringList);
				invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public long getPageEndPos(){
		return mPageEndPos;
	}
	public long getPageStartPos(){
		return mPageStartPos;
	}
	public void setInitPos(long pos){
		Logger.d(TAG, "setInitPos: "+pos);
		// Negative positions are ignored, leaving the previous start.
		if(pos>=0){
			mInitPos = pos;
			mPageStartPos = (int) pos;
		}
	}
	public CharSequence getTitle() {
		return mTitle;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Logger.d(TAG, "onDraw");
		
		if(mCurrentBitmap == null) {  
			mCurrentBitmap = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.RGB_565);  
			mOtherBitmap = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.RGB_565);  
            mCurrentCanvas = new Canvas(mCurrentBitmap);
            mOtherCanvas = new Canvas(mOtherBitmap);
        } 
		
		if(!mInited){
			return;
		}
	}
	/**
	 * Notifies the listener and sets mCenterClicked; always returns false.
	 */
	protected boolean centerDown(){
		Logger.d(TAG, "centerDown mScroller.isFinished: "+mScroller.isFinished());
		if(mOnCenterClickListener != null){
			mOnCenterClickListener.onClick();
		}
		mCenterClicked = true;
		
		return false;
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			mTouchPoint.x = mScroller.getCurrX();
			mTouchPoint.y = mScroller.getCurrY();
			invalidate();
		}
	}
	protected void drawPage(Canvas canvas){
		canvas.drawBitmap(mCurrentBitmap, 0, 0, null); 
	}
	
	/**
	 * Rebuilds the paints without reflowing; call refresh to repaginate.
	 */
	public void setTextSize(int textSize) {
		mTextSize = textSize;
		initBottomPaint();
	}
	/**
	 * Changes colors and background without refreshing the page.
	 */
	public void setModeNight() {
		mForegroundColor = 0xFF313131;
		Drawable background = getResources().getDrawable(R.drawable.background_night);
		mBackgroundBitmap = (BitmapDrawable) background;
		initPaint();
		initBottomPaint();
	}
	public void setModeDay() {
		mForegroundColor = Color.BLACK;
		Drawable background = getResources().getDrawable(DEFAULT_BACKGROUND_BITMAP);
		mBackgroundBitmap = (BitmapDrawable) background;
		initPaint();
		initBottomPaint();
	}
	public void setBackground(BackgroundItem background) {
		setBackground(background, true);
	}
	public void setBackground(BackgroundItem background, boolean isRefresh) {
		mForegroundColor = background.foreground;
		// A backgroundBitmap of -1 selects a solid color, drawn into a new bitmap the size of the
		// view.
		if(background.backgroundBitmap != -1){
			Drawable bitmapDrawable = getResources().getDrawable(background.backgroundBitmap);
			mBackgroundBitmap = (BitmapDrawable) bitmapDrawable;
		}else{
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(background.backgroundColor);
			mBackgroundBitmap =  new BitmapDrawable(bitmap);
		}
		initPaint();
		initBottomPaint();
		if(isRefresh){
			refresh();
		}
	}
	public static interface OnCenterClickListener{
		void onClick();
	}
}
