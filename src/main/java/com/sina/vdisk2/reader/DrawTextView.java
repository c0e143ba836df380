/*
 * Renders a plain-text book one page at a time from a memory-mapped file. Lines are split at LF,
 * CR or CRLF: single bytes for most charsets, two-byte units for UTF-16LE and UTF-16BE. The byte
 * window pageStartPos to pageEndPos tracks the visible page. Forward paging reads on from the old
 * end, backward paging scans back from the old start, and both wrap paragraphs with
 * Paint.breakText into at most linesPerPage rows, painted with the background onto the front
 * bitmap canvas. openFile must run first, because it sets the mapped buffer, charset and length
 * every read uses. While attached, a receiver repaints on time and battery broadcasts.
 */
package com.sina.vdisk2.reader;

import com.sina.VDisk.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Scroller;
import android.widget.Toast;

import com.sina.mail.lib.common.utils.VLogger;
import com.sina.mail.lib.common.widget.toast.Toaster;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply setupBitmapLayers and setupBackground and read the protected drawing state.
 */
public abstract class DrawTextView extends View {

    private static final String TAG = DrawTextView.class.getSimpleName();

    /**
     * Static, so every instance built later starts from this drawable in the constructor.
     */
    protected static int defaultBackgroundRes = R.drawable.reader_bg_yellow;

    /**
     * Despite its name, initPaints gives this color to every paint, so it colors the text, status
     * line and battery gauge.
     */
    protected int backgroundColor = 0xFF000000;
    protected BitmapDrawable backgroundDrawable;

    /**
     * These raw values are replaced by density-scaled ones in initMetrics. lineSpacing is the only
     * one left in raw pixels.
     */
    private int maxTextSize = 30;
    private int minTextSize = 10;
    private int marginTop = 5;
    private int marginBottom = 8;
    private int marginLeft = 15;
    private int marginRight = 15;
    private int lineSpacing = 18;

    private long initPos;
    private float scaledDensity;
    /**
     * Filled from ACTION_BATTERY_CHANGED. The gauge width is batteryLevel / batteryScale of its
     * inner width.
     */
    private int batteryLevel;
    private int batteryScale = 100;

    /**
     * Byte offsets into the mapped file. The visible page covers [pageStartPos, pageEndPos). They
     * are ints because MappedByteBuffer positions are ints.
     */
    private int pageStartPos = 0;
    private int pageEndPos = 0;
    /**
     * Rows per page and a rough page capacity in chars. They are recomputed from the view size
     * before each fresh page load.
     */
    private int linesPerPage;
    private int charsPerLine;

    /**
     * Pixel width given to breakText. It is set only in onMeasure and openFile.
     */
    private int lineWidth;
    private MappedByteBuffer mappedBuffer;
    private String filePath;
    private String charset;
    private long fileLength;
    protected boolean fileLoaded = false;
    private String title;
    private float progress = 0.0f;
    /**
     * Rows currently painted on the front canvas, replaced by each page load.
     */
    List<String> drawStringList = new ArrayList<>();
    private RectF batteryOutlineRect;
    private RectF batteryLevelRect;
    private RectF batteryTipRect;
    private Time clock = new Time();
    private Paint batteryOutlinePaint;
    private Paint batteryFillPaint;
    private Paint batteryLevelPaint;
    protected DisplayMetrics displayMetrics;

    protected int textSize;
    protected Paint textPaint;
    protected Paint infoPaint;
    protected Paint bitmapPaint;

    /**
     * Created lazily in onDraw at view size, so drawing before the first onDraw finds a null
     * canvasFront and paints nothing.
     */
    protected Bitmap bitmapFront;
    protected Bitmap bitmapBack;
    Canvas canvasFront;
    Canvas canvasBack;

    private RandomAccessFile bookFile;

    /**
     * Every paging path resets this to 0 before drawing.
     */
    protected int pageTurnMode = 0;
    protected PointF touchPoint = new PointF();
    protected Scroller scroller;
    protected boolean touching = false;
    protected boolean timeRefreshed;
    protected Rect canvasBounds = new Rect();
    private OnCenterClickListener centerClickListener;
    /**
     * Broadcasts are ignored during a touch or while the scroller is still animating, so a page
     * turn is not overdrawn mid-gesture.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (!touching && scroller.isFinished()) {
                timeRefreshed = true;
                pageTurnMode = 0;
                // Time tick and time change broadcasts fall through to a plain refresh, which
                // redraws the clock.
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    int scale = intent.getIntExtra("scale", 0);
                    int level = intent.getIntExtra("level", 0);
                    // A level reported above the scale is divided by ten. For example, level 850
                    // with scale 100 becomes 85.
                    if (level > scale) {
                        level = level / 10;
                    }
                    batteryLevel = level;
                    batteryScale = scale;
                    refreshPage();
                } else {
                    refreshPage();
                }
            }
        }
    };

    public DrawTextView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: initMetrics sets textSize and displayMetrics before initPaints reads them.
     * The abstract hooks run here, before any subclass field initializers. The drawable assigned
     * after setupBackground replaces whatever that hook set.
     */
    public DrawTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMetrics();
        setupBitmapLayers();
        setupBackground();
        initPaints();
        backgroundDrawable = (BitmapDrawable) getResources().getDrawable(defaultBackgroundRes);
        scroller = new Scroller(context);
    }

    protected abstract void setupBitmapLayers();

    protected abstract void setupBackground();

    /**
     * Text sizes scale with scaledDensity, so they follow the user font setting. Margins scale
     * with plain density. At scaledDensity 3, textSize becomes 60, max 90 and min 30.
     */
    private void initMetrics() {
        displayMetrics = this.getResources().getDisplayMetrics();
        float density = displayMetrics.scaledDensity;
        scaledDensity = density;
        textSize = (int) (20 * density);
        maxTextSize = (int) (30 * density);
        minTextSize = (int) (10 * density);
        marginBottom = (int) (8 * displayMetrics.density);
        marginLeft = (int) (15 * displayMetrics.density);
        marginRight = (int) (15 * displayMetrics.density);
        marginTop = (int) (5 * displayMetrics.density);

        Log.d(TAG, "mTextSize: " + textSize + ", mMarginBottom: "
                + marginBottom + ", density: " + displayMetrics.density
                + ", scaledDensity: " + displayMetrics.scaledDensity);
    }

    /**
     * Rebuilding the paints resets the text size to the textSize field, dropping any size set only
     * through zoomTo.
     */
    private void initPaints() {
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(backgroundColor);

        infoPaint = new Paint();
        infoPaint.setTextSize(11 * displayMetrics.scaledDensity);
        infoPaint.setAntiAlias(true);
        infoPaint.setColor(backgroundColor);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        batteryOutlinePaint = new Paint();
        batteryOutlinePaint.setColor(backgroundColor);
        batteryOutlinePaint.setStyle(Paint.Style.STROKE);
        batteryOutlinePaint.setStrokeWidth(1);

        batteryFillPaint = new Paint();
        batteryFillPaint.setColor(backgroundColor);

        batteryLevelPaint = new Paint();
        batteryLevelPaint.setColor(backgroundColor);
    }

    /**
     * Only the paint size changes here. Row pitch and page capacity in loadPageFrom come from the
     * textSize field, which is why zoomIn and zoomOut assign it before calling this.
     */
    public void zoomTo(int textSize) {
        Log.d(TAG, "zoom: " + textSize);
        textPaint.setTextSize(textSize);
        refreshPage();
    }

    /**
     * Copies the scroller's current point into touchPoint for subclass page-turn drawing,
     * invalidating until the animation ends.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            touchPoint.x = scroller.getCurrX();
            touchPoint.y = scroller.getCurrY();
            invalidate();
        }
    }

    protected boolean isFirstPage() {
        return pageStartPos <= 0;
    }

    /**
     * Compares the page end, not the start, so the last page counts as last as soon as its end
     * reaches the file length.
     */
    protected boolean isLastPage() {
        return pageEndPos >= fileLength;
    }

    /**
     * Reloads from the current start, so a new size, font or theme reflows the text without moving
     * the reading position.
     */
    public void refreshPage() {
        Log.d(TAG, "refresh");
        loadPageFrom(pageStartPos);
    }

    /**
     * This does not redraw. A refreshPage or page turn is needed to show the new colors.
     */
    public void setNightMode() {
        backgroundColor = 0xFF313131;
        backgroundDrawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.background_night);
        setupBitmapLayers();
        initPaints();
    }

    /**
     * 获取当前页的数据
     */
    public List<String> getCurrentPageStrings() {
        // Example: a 1080x1920 view with margins 15 and 24 on top and bottom gives 1881 / (60 +
        // 18) = 24, minus 1, so 23 rows at textSize 60.
        linesPerPage = (getHeight() - marginTop - marginBottom) / (textSize + lineSpacing) - 1;
        // Integer division runs before the doubling: (1080 - 90) / 60 = 16, times 2 gives 32
        // chars.
        charsPerLine = (getWidth() - marginLeft - marginRight) / textSize * 2;
        // getNextPageStrings starts reading at pageEndPos, so copying the start here re-reads the
        // current page.
        pageEndPos = pageStartPos;
        List<String> lines = null;
        try {
            lines = getNextPageStrings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * Matches the initial size chosen in initMetrics.
     */
    public int getDefaultTextSize() {
        return (int) (20 * displayMetrics.scaledDensity);
    }

    /**
     * Requires linesPerPage, charsPerLine, lineWidth and an open file. Reads one row past the page
     * so a full page is detected, then trims to linesPerPage. pageEndPos becomes the start plus
     * the encoded bytes of the kept rows.
     */
    protected List<String> getNextPageStrings() throws UnsupportedEncodingException {
        List<String> drawLines = new ArrayList<String>();
        Log.d(TAG, "getNextPageStrings, mPageStartPos: " + pageStartPos
                + ", mPageEndPos: " + pageEndPos);
        // The new page begins where the previous one ended. Callers choose the start by setting
        // pageEndPos first.
        pageStartPos = pageEndPos;
        mappedBuffer.position(pageStartPos);
        byte b;
        int lineCount = 0;
        readpage:
        while (mappedBuffer.position() < fileLength) {
            boolean lineEnd = false;
            int lineBegin = mappedBuffer.position();
            long t2 = SystemClock.elapsedRealtime();
            while (!lineEnd
                    && mappedBuffer.position() < fileLength) {
                if (charset.equals("UTF-16LE")) {
                    if (mappedBuffer.position() >= fileLength) {
                        break;
                    }
                    byte b1 = mappedBuffer.get();
                    if (mappedBuffer.position() >= fileLength) {
                        break;
                    }
                    byte b2 = mappedBuffer.get();
                    // In little-endian order LF is the byte pair 0x0a then 0x00.
                    if (b1 == 0x0a && b2 == 0x00) {
                        lineEnd = true;
                    } else if (b1 == 0x0d && b2 == 0x00) {
                        // A CR followed by an LF pair is consumed as one terminator. Otherwise the
                        // position goes back so the next pair starts the next paragraph.
                        int position = mappedBuffer.position();
                        if (mappedBuffer.position() < fileLength) {
                            if (mappedBuffer.get() != 0x0a || mappedBuffer.get() != 0x00) {
                                mappedBuffer.position(position);
                            }
                            lineEnd = true;
                        }
                    }
                } else if (charset.equals("UTF-16BE")) {
                    // In big-endian order the zero byte comes first, so LF is 0x00 then 0x0a.
                    b = mappedBuffer.get();
                    byte b2 = mappedBuffer.get();
                    if (b == 0x00 && b2 == 0x0a) {
                        lineEnd = true;
                    } else if (b == 0x00 && b2 == 0x0d) {
                        int position = mappedBuffer.position();
                        if (mappedBuffer.get() != 0x00 || mappedBuffer.get() != 0x0a) {
                            mappedBuffer.position(position);
                        }
                        lineEnd = true;
                    }
                } else {
                    // Any other charset is scanned one byte at a time for 0x0a and 0x0d.
                    b = mappedBuffer.get();
                    if (b == 0x0a) {
                        lineEnd = true;
                    } else if (b == 0x0d) {
                        int position = mappedBuffer.position();
                        // A lone CR at the very end of the file is a terminator by itself.
                        if (position < fileLength && mappedBuffer.get() != 0x0a) {
                            mappedBuffer.position(position);
                        }
                        lineEnd = true;
                    }
                }
            }
            long t3 = SystemClock.elapsedRealtime();
            // The paragraph includes its terminator bytes. Those chars are carried in the row and
            // later counted in pageEndPos, and drawPageStrings strips them before drawing.
            byte[] readBuffer = new byte[mappedBuffer.position() - lineBegin];
            // readBytes repositions to lineBegin and reads up to the scan point, leaving the
            // buffer where the next paragraph starts.
            readBytes(lineBegin, readBuffer);
            String lineStr = new String(readBuffer, this.charset);
            if (TextUtils.isEmpty(lineStr)) {
                drawLines.add("");
                lineCount += 1;
            }
            t3 = SystemClock.elapsedRealtime();

            int lineLen = lineStr.length();
            // A paragraph longer than a page is cut to its first linesPerPage * charsPerLine
            // chars. With 23 rows of 32 chars, that is 736.
            int maxCharCountInPage = this.linesPerPage * this.charsPerLine;
            if (lineLen > maxCharCountInPage) {
                lineStr = lineStr.substring(0, maxCharCountInPage);
                lineLen = maxCharCountInPage;
            }
            int startIndex = 0;
            while (startIndex < lineLen) {
                // breakText returns how many chars from startIndex fit in lineWidth pixels, so
                // each row is as long as fits.
                int hasReadByteLen = textPaint.breakText(lineStr, startIndex,
                        lineLen, true, this.lineWidth, null);
                int endIndex = startIndex + hasReadByteLen;
                String subStr = lineStr.substring(startIndex, endIndex);
                drawLines.add(subStr);
                lineCount += 1;
                startIndex = endIndex;
                // Stopping once the count exceeds the page keeps the extra row, which proves the
                // page is full before it is trimmed below.
                if (lineCount > this.linesPerPage) {
                    break readpage;
                }
            }
            if (lineCount > this.linesPerPage) {
                break;
            }
        }
        int i = 0;
        int len = drawLines.size();
        // The first two branches keep every row. Only a surplus is cut back to the first
        // linesPerPage rows.
        if (len < this.linesPerPage) {
            i = 0;
            len = drawLines.size();
        } else if (len == this.linesPerPage) {
            i = 0;
            len = drawLines.size();
        } else {
            i = 0;
            len = this.linesPerPage;
        }
        drawLines = drawLines.subList(i, len);
        int pageByteLen = 0;
        // The kept rows are re-encoded to find their byte length. For example, UTF-8 rows "ab" and
        // "c\n" add 4, so pageEndPos is the start plus 4.
        for (String s : drawLines) {
            pageByteLen += s.getBytes(charset).length;
            pageEndPos = pageStartPos + pageByteLen;
        }
        if (pageEndPos > fileLength) {
            pageEndPos = (int) fileLength;
        }
        return drawLines;
    }

    public long getPageEndPos() {
        return pageEndPos;
    }

    public long getPageStartPos() {
        return pageStartPos;
    }

    /**
     * Walks back from pageStartPos one paragraph at a time, prepending wrapped rows until more
     * than a page is collected or the file start is reached. It then keeps the last linesPerPage
     * rows and moves pageStartPos back by their encoded byte length.
     */
    protected List<String> getPrePageStrings() throws UnsupportedEncodingException {
        Log.d(TAG, "getPrePageStrings, mPageStartPos: " + pageStartPos
                + ", mPageEndPos: " + pageEndPos);
        List<String> drawLines = new LinkedList<String>();
        // The old start becomes the end of the page being built.
        pageEndPos = pageStartPos;
        long pos = pageStartPos;
        mappedBuffer.position((int) pos);
        int len = 0;
        int lineCount = 0;
        int lineLen = 0;
        byte b;
        byte b1;
        byte b2;
        while (true) {
            boolean lineHead = false;
            int end = (int) pos;
            int lineLen2 = 0;
            // tmpLen is how many bytes past pos the paragraph really begins, which is the size of
            // the preceding terminator to skip.
            int tmpLen = 1;
            outer:
            while (!lineHead
                    && pos > 0) {
                if (charset.equals("UTF-16LE")) {
                    if (pos > 0) {
                        b1 = mappedBuffer.get((int) (--pos));
                    } else {
                        break outer;
                    }
                    if (pos > 0) {
                        b2 = mappedBuffer.get((int) (--pos));
                        lineLen2++;
                        if (b2 == 0x0d && b1 == 0x00) {
                            // A terminator counts as a paragraph head only after another unit has
                            // been read. The terminator that ends the paragraph just before pos
                            // stays part of that paragraph.
                            lineHead = lineLen2 > 1;
                            tmpLen = 2;
                        } else if (b2 == 0x0a && b1 == 0x00) {
                            lineHead = lineLen2 > 1;
                            // 检查换行前是否还有回车
                            if (pos > 1) {
                                // A CR pair just before this LF makes a CRLF, so all four bytes
                                // are skipped. Otherwise pos is restored and only the two LF bytes
                                // are skipped.
                                b1 = mappedBuffer.get((int) (--pos));
                                b2 = mappedBuffer.get((int) (--pos));
                                if (b2 == 0x0d && b1 == 0x00) {
                                    tmpLen = 4;
                                } else {
                                    pos += 2;
                                    tmpLen = 2;
                                }
                            } else {
                                tmpLen = 2;
                            }
                        } else {
                            lineHead = false;
                            tmpLen = 1;
                        }
                    }
                } else if (charset.equals("UTF-16BE")) {
                    if (pos > 0) {
                        b1 = mappedBuffer.get((int) (--pos));
                    } else {
                        break outer;
                    }
                    if (pos > 0) {
                        b2 = mappedBuffer.get((int) (--pos));
                        lineLen2++;
                        if (b2 == 0x00 && b1 == 0x0d) {
                            lineHead = lineLen2 > 1;
                            tmpLen = 2;
                        } else if (b2 == 0x00 && b1 == 0x0a) {
                            lineHead = lineLen2 > 1;
                            // 检查换行前是否还有回车
                            if (pos > 1) {
                                b1 = mappedBuffer.get((int) (--pos));
                                b2 = mappedBuffer.get((int) (--pos));
                                if (b2 == 0x00 && b1 == 0x0d) {
                                    tmpLen = 4;
                                } else {
                                    pos += 2;
                                    tmpLen = 2;
                                }
                            } else {
                                tmpLen = 2;
                            }
                        } else {
                            lineHead = false;
                            tmpLen = 1;
                        }
                    }
                } else {
                    // Example in a single-byte charset: for "x\r\nab\n" with pos 6, the final LF
                    // is ignored and the scan stops at the LF at offset 2. The CR at 1 makes
                    // tmpLen 2, so the paragraph is bytes 3 to 6, "ab\n".
                    b = mappedBuffer.get((int) (--pos));
                    lineLen2++;
                    if (b == 0x0a) {
                        lineHead = lineLen2 > 1;
                        if (pos > 0) {
                            b = mappedBuffer.get((int) (--pos));
                            if (b == 0x0d) {
                                tmpLen = 2;
                            } else {
                                // No CR precedes this LF, so the byte just read belongs to the
                                // earlier text and pos steps forward again.
                                pos = pos + 1;
                                tmpLen = 1;
                            }
                        }
                    } else if (b == 0x0d) {
                        lineHead = lineLen2 > 1;
                        tmpLen = 1;
                    } else {
                        lineHead = false;
                        tmpLen = 1;
                    }
                }
            }
            // At the file start there is no terminator to skip, so the paragraph begins at offset
            // 0.
            if (pos > 0) {
                pos = pos + tmpLen;
            }
            byte[] buffer = new byte[(int) (end - pos)];
            readBytes((int) pos, buffer);
            String str = new String(buffer,
                    this.charset);
            if (TextUtils.isEmpty(str)) {
                drawLines.add("");
                lineCount += 1;
            }
            lineLen = str.length();
            int maxCharCountInPage = this.linesPerPage * this.charsPerLine;
            // For an overlong paragraph the tail is kept, since the page being built ends where
            // that paragraph ends.
            if (lineLen > maxCharCountInPage) {
                str = str.substring(
                        str.length() - maxCharCountInPage, str.length());
                lineLen = maxCharCountInPage;
            }
            int hasReadByteLen = 0;
            List<String> paragraphLines = new LinkedList<String>();
            while (hasReadByteLen < lineLen) {
                lineLen2 = textPaint.breakText(str, hasReadByteLen,
                        lineLen, true, this.lineWidth, null);
                paragraphLines.add(str.substring(hasReadByteLen,
                        hasReadByteLen + lineLen2));
                hasReadByteLen += lineLen2;
                lineCount += 1;
            }
            // The paragraph's rows go in front of those already collected, keeping reading order.
            drawLines.addAll(0, paragraphLines);
            if (lineCount > this.linesPerPage
                    || pos <= 0) {
                break;
            }
        }
        // Keeps the last linesPerPage rows, which are the ones nearest the old page start.
        len = drawLines.size();
        if (len < this.linesPerPage) {
            len = 0;
        } else if (len == this.linesPerPage) {
            len = 0;
        } else {
            len = drawLines.size() - this.linesPerPage;
        }
        drawLines = drawLines.subList(len, drawLines.size());
        int lineByteLen = 0;
        for (String s : drawLines) {
            lineByteLen += s.getBytes(charset).length;
        }
        // Subtracting the kept rows' bytes lands the start on their first byte. The clamp keeps it
        // at the file start.
        pageStartPos -= lineByteLen;
        if (pageStartPos < 0) {
            pageStartPos = 0;
        }
        return drawLines;
    }

    public int getProgress() {
        // Example: start 5000 in a 20000-byte file gives 25. With an empty file the float division
        // gives NaN, which passes both clamps and casts to 0.
        progress = (float) pageStartPos * 100 / fileLength;
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        return (int) progress;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * At the end only a toast is shown and the page stays. Otherwise the next page is read,
     * painted to the front canvas and invalidated.
     */
    public void nextPage() {
        if (isLastPage()) {
            Toaster.makeText(getContext(), "已经是最后一页", Toast.LENGTH_SHORT).show();
            return;
        }
        pageTurnMode = 0;
        try {
            drawStringList = getNextPageStrings();
            drawPageStrings(canvasFront, drawStringList);
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prevPage() {
        if (isFirstPage()) {
            Toaster.makeText(getContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
            return;
        }
        pageTurnMode = 0;
        try {
            drawStringList = getPrePageStrings();
            drawPageStrings(canvasFront, drawStringList);
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The check runs before the step, so the size can pass the maximum once. At scaledDensity 3
     * and max 90, size 90 grows to 93, and then further calls return 93.
     */
    public int zoomIn() {
        if (textSize > maxTextSize) {
            return textSize;
        }
        textSize = (int) (textSize + scaledDensity);
        zoomTo(textSize);
        return textSize;
    }

    /**
     * The step is the truncated scaledDensity, and the check can likewise pass the minimum by one
     * step.
     */
    public int zoomOut() {
        if (textSize < minTextSize) {
            return textSize;
        }
        textSize = (int) (textSize - scaledDensity);
        zoomTo(textSize);
        return textSize;
    }

    /**
     * The Handler is created on the attaching thread, so onReceive runs on that thread's looper.
     */
    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        getContext().registerReceiver(batteryReceiver, filter, null, new Handler());
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * that failure is caught here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            getContext().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both bitmaps are created once, at the size seen at the first draw, in RGB_565. Running out
     * of memory is logged and leaves them null.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG, "onDraw");
        try {
            super.onDraw(canvas);
            if (bitmapFront == null) {
                bitmapFront = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
                bitmapBack = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
                canvasFront = new Canvas(bitmapFront);
                canvasBack = new Canvas(bitmapBack);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            VLogger.getInstance().error(TAG, e, true);
        }

        if (!fileLoaded) {
        }
    }

    /**
     * Layout values come from the measured size here, before getWidth and getHeight are available.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        linesPerPage = (this.getMeasuredHeight() - marginTop
                - marginBottom) / (textSize + lineSpacing) - 1;
        charsPerLine =
                (getMeasuredWidth() - marginLeft - marginRight) / textSize * 2;
        lineWidth = getMeasuredWidth() - marginLeft - marginRight;
    }

    public void setBackground(ReaderTheme theme) {
        applyBackground(theme, true);
    }

    /**
     * Negative positions are ignored and leave both initPos and the page start unchanged.
     */
    public void setInitPos(long pos) {
        Log.d(TAG, "setInitPos: " + pos);
        if (pos < 0) {
            return;
        }
        initPos = pos;
        pageStartPos = (int) pos;
    }

    public void setOnCenterClickListener(OnCenterClickListener l) {
        centerClickListener = l;
    }

    /**
     * New paints take the size, but the page is not reflowed until a refresh.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        initPaints();
    }

    /**
     * Recomputes capacity from the current size, then pages forward from startPos by priming
     * pageEndPos with it.
     */
    public void loadPageFrom(int startPos) {
        Log.d(TAG, "refresh");
        linesPerPage = (getHeight() - marginTop - marginBottom)
                / (textSize + lineSpacing) - 1;
        charsPerLine =
                (getWidth() - marginLeft - marginRight) / textSize * 2;
        pageEndPos = startPos;
        pageTurnMode = 0;
        try {
            drawStringList = getNextPageStrings();
            drawPageStrings(canvasFront, drawStringList);
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static interface OnCenterClickListener {
        void onClick();
    }

    /**
     * The background is drawn over the whole view, then row i gets its baseline at marginTop +
     * (textSize + lineSpacing) * (i + 1). At textSize 60 the first baseline is 78 below the top
     * margin.
     */
    void drawPageStrings(Canvas c, List<String> strings) {
        if (c == null) {
            return;
        }
        canvasBounds.set(0, 0, getWidth(), getHeight());
        backgroundDrawable.setBounds(canvasBounds);
        backgroundDrawable.draw(c);
        c.save();
        c.translate(0, marginTop);
        for (int i = 0; i < strings.size(); i++) {
            String string = strings.get(i);
            // The rows still carry their line terminator chars from the file, which are removed
            // here. Tabs become four spaces.
            string = string.replaceAll("\\r\\n|\\n|\\r", "");
            string = string.replaceAll("\\t", "    ");
            c.drawText(string, marginLeft, (textSize
                    + lineSpacing) * (i + 1), textPaint);
        }
        c.restore();
    }

    protected void drawCachedBitmap(Canvas canvas) {
        canvas.drawBitmap(bitmapFront, 0, 0, null);
    }

    /**
     * Setting both ends to pos makes the next read start exactly there. Nothing is invalidated.
     */
    private void seekPage(long pos) {
        pageStartPos = (int) pos;
        pageEndPos = (int) pos;
        try {
            drawStringList = getNextPageStrings();
            drawPageStrings(canvasFront, drawStringList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after openFile, because the title is taken from filePath.
     */
    protected void drawStatusBar(Canvas c) {
        int top = (int) (getHeight() - 13 * displayMetrics.density);

        String name = filePath.substring(filePath.lastIndexOf("/") + 1);
        this.title = name;
        int tipWidth = getWidth() / 2;
        int len = infoPaint.breakText(name, true, tipWidth, null);
        // breakText limits the name to half the view width, and the ellipsis is appended in either
        // case.
        String title = name.substring(0, len) + "...";
        float w = infoPaint.measureText(title);
        c.drawText(title, (getWidth() - w) / 2 + 10 * displayMetrics.density, top, infoPaint);

        String level = getProgress() + "%";
        c.drawText(level, 18 * displayMetrics.density, top, infoPaint);

        clock.setToNow();
        c.drawText(clock.format("%H:%M"), 45 * displayMetrics.density, top, infoPaint);

        // 电量
        int batterryLeft = (int) (getWidth() - 40 * displayMetrics.density);
        int batterryTop = (int) (top - 9 * displayMetrics.density);
        float batterryWidth = 20 * displayMetrics.density;
        float batterryHeight = 10 * displayMetrics.density;
        float batteryStroke = 1 * displayMetrics.density;

        // The gauge rectangles are built on the first call and reused. Only the fill's right edge
        // is recomputed below.
        if (batteryOutlineRect == null) {
            batteryOutlineRect = new RectF(
                    batterryLeft,
                    batterryTop,
                    batterryLeft + batterryWidth,
                    batterryTop + batterryHeight
            );
            batteryTipRect = new RectF(
                    batteryOutlineRect.right,
                    batteryOutlineRect.top + batterryHeight / 4,
                    batteryOutlineRect.right + 4 * displayMetrics.density,
                    batteryOutlineRect.top + 3 * batterryHeight / 4);
            batteryLevelRect = new RectF(
                    batteryOutlineRect.left + batteryStroke,
                    batteryOutlineRect.top + batteryStroke,
                    batteryOutlineRect.right - batteryStroke,
                    batteryOutlineRect.bottom - 0.4f * displayMetrics.density
            );
        }

        // Example at density 3: width 60 and stroke 3 leave 54, so level 85 of 100 puts the right
        // edge 45.9 px past the outline's left.
        batteryLevelRect.right = batterryLeft + (batterryWidth - 2 * batteryStroke) * batteryLevel / batteryScale;
        c.drawRect(
                batteryOutlineRect,
                batteryOutlinePaint);
        c.drawRect(batteryTipRect, batteryFillPaint);
        c.drawRect(batteryLevelRect, batteryLevelPaint);
    }

    /**
     * Leaves the buffer positioned just past the bytes read. getNextPageStrings relies on this to
     * continue.
     */
    private void readBytes(int position, byte[] targetBuffer) {
        mappedBuffer.position(position);
        mappedBuffer.get(targetBuffer);
    }

    /**
     * Maps the whole file read-only, stores the charset and length, and positions at seek. The
     * page is then loaded twice: once by seekPage and again by refreshPage.
     */
    public RandomAccessFile openFile(String filePath, String charset, long seek)
            throws IOException {
        this.filePath = filePath;
        bookFile = new RandomAccessFile(this.filePath, "r");
        fileLength = bookFile.length();
        FileChannel in = bookFile.getChannel();
        mappedBuffer = in.map(FileChannel.MapMode.READ_ONLY, 0, bookFile.length());
        this.charset = charset;
        setInitPos(seek);

        Log.d(TAG, "setFilePath getHeight: " + getHeight());
        linesPerPage = (getHeight() - marginTop - marginBottom)
                / (textSize + lineSpacing) - 1;
        charsPerLine =
                (getWidth() - marginLeft - marginRight) / textSize * 2;
        // lineWidth is set here as well as in onMeasure, so a file opened after layout wraps at
        // once.
        lineWidth = getWidth() - marginLeft - marginRight;
        seekPage(initPos);

        fileLoaded = true;
        refreshPage();
        return bookFile;
    }

    /**
     * Jumps to a percentage. 0 reads from the start, 100 pages backward from the end, and any
     * other value starts at the first paragraph head after that fraction of the bytes.
     */
    public void seekToProgress(int progress0) {
        boolean lineHead;
        this.progress = progress0;
        Log.d(TAG, "go progress page: " + progress0);
        lineHead = false;
        pageTurnMode = 0;
        Log.d(TAG, "pageStartPos: " + pageStartPos + " ,pageEndPos: " + pageEndPos);
        // 全部内容已在一页内
        if (pageStartPos == 0 && pageEndPos == fileLength) {
            return;
        }

        int pos;
        long pos2;
        if (progress0 == 0) {
            pageEndPos = 0;
            pageStartPos = 0;
            try {
                drawStringList = getNextPageStrings();
            } catch (Exception ignored) {
            }
        } else if (progress0 != 100) {
            // Example: 999 bytes at 50 gives 499.5, truncated to 499, then made even as 500, which
            // keeps two-byte UTF-16 units aligned.
            pos = (int) (fileLength * progress0 / 100.0f);
            if (pos % 2 != 0) {
                pos++;
            }
            mappedBuffer.position(pos);
            // Scans forward past the next terminator, as in getNextPageStrings, so the page opens
            // at the start of a paragraph.
            while (!lineHead
                    && mappedBuffer.position() < fileLength) {
                if (charset.equals("UTF-16LE")) {
                    byte b1 = mappedBuffer.get();
                    if (mappedBuffer.position() >= fileLength) {
                        break;
                    }
                    byte b2 = mappedBuffer.get();
                    if (b1 == 0x0a && b2 == 0x00) {
                        lineHead = true;
                    } else if (b1 == 0x0d && b2 == 0x00) {
                        int position = mappedBuffer.position();
                        if (mappedBuffer.get() != 0x0a || mappedBuffer.get() != 0x00) {
                            mappedBuffer.position(position);
                        }
                        lineHead = true;
                    }
                } else if (charset.equals("UTF-16BE")) {
                    byte b1 = mappedBuffer.get();
                    if (mappedBuffer.position() >= fileLength) {
                        break;
                    }
                    byte b2 = mappedBuffer.get();
                    if (b1 == 0x00 && b2 == 0x0a) {
                        lineHead = true;
                    } else if (b1 == 0x00 && b2 == 0x0d) {
                        int position = mappedBuffer.position();
                        b1 = mappedBuffer.get();
                        b2 = mappedBuffer.get();
                        if (b1 != 0x00 || b2 != 0x0a) {
                            mappedBuffer.position(position);
                        }
                        lineHead = true;
                    }
                } else {
                    byte b1 = mappedBuffer.get();
                    if (b1 == 0x0a) {
                        lineHead = true;
                    } else if (b1 == 0x0d) {
                        int position = mappedBuffer.position();
                        if (position < fileLength && mappedBuffer.get() != 0x0a) {
                            mappedBuffer.position(position);
                        }
                        lineHead = true;
                    }
                }
            }
            // getNextPageStrings starts from pageEndPos, so this is where the new page begins.
            pageEndPos = mappedBuffer.position();
            Log.d(TAG, "go progress page, mPageEndPos: " + pageEndPos);
            try {
                drawStringList = getNextPageStrings();
            } catch (Exception e) {
                Log.d(TAG, e.getMessage(), e);
            }
        } else {
            // Both ends are placed at the file length, and getPrePageStrings builds the last page
            // backward from there.
            pos2 = fileLength;
            pageStartPos = (int) pos2;
            pageEndPos = (int) pos2;
            try {
                drawStringList = getPrePageStrings();
            } catch (Exception ignored) {
            }
        }
        // The clamp keeps the page end within the file before painting.
        if (pageEndPos > fileLength) {
            pageEndPos = (int) fileLength;
        }
        Log.d(TAG, "mDrawStringList: " + drawStringList);
        drawPageStrings(canvasFront, drawStringList);
        invalidate();
    }


    /**
     * The listener is notified, and the method always reports the click as not consumed.
     */
    protected boolean handleCenterClick() {
        Log.d(TAG, "centerDown mScroller.isFinished: " + scroller.isFinished());
        if (centerClickListener != null) {
            centerClickListener.onClick();
        }
        return false;
    }

    /**
     * theme.color becomes the text and status color through initPaints. With a backgroundRes of
     * -1, a bitmap of the view's size is filled with theme.index instead. createBitmap rejects a
     * zero size, so that path needs the view to be laid out.
     */
    public void applyBackground(ReaderTheme theme, boolean refresh) {
        backgroundColor = theme.color;
        if (theme.backgroundRes != -1) {
            backgroundDrawable = (BitmapDrawable) getResources().getDrawable(theme.backgroundRes);
        } else {
            Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(b);
            c.drawColor(theme.index);
            backgroundDrawable = new BitmapDrawable(b);
        }
        setupBitmapLayers();
        initPaints();
        if (refresh) {
            refreshPage();
        }
    }
}
