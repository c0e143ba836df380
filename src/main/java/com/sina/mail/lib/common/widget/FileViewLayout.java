/*
 * Hosts a TbsReaderView that fills the layout and opens a local file in it when its extension is
 * supported, hiding the layout otherwise. After opening, a delayed task on the view's Handler
 * walks the reader's nested child views and clears one particular inner layout, retrying until
 * that layout exists. Every touch event is also fed to a GestureDetector whose listener reports
 * scrolls and single taps to an optional callback, without consuming the events.
 */
package com.sina.mail.lib.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class FileViewLayout extends RelativeLayout implements TbsReaderView.ReaderCallback {


    /**
     * Created on the constructing thread, normally the main thread for views, and used only for
     * the delayed task posted in openFile.
     */
    private Handler handler = new Handler();


    /**
     * Added as a full-size child in the constructor; openFile recreates it only if this public
     * field has been set to null.
     */
    public TbsReaderView readerView;
    private GestureDetector gestureDetector;
    /**
     * Receives scroll and tap notifications; when null, gestures are ignored.
     */
    public FileViewCallback callBack;
    private Context mContext;

    public FileViewLayout(Context context) {
        this(context, null);
    }


    public void setCallBack(FileViewCallback callBack) {
        this.callBack = callBack;
    }

    public FileViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so the reader view and gesture detector exist once
     * construction finishes.
     */
    public FileViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readerView = new TbsReaderView(context, this);
        this.addView(readerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mContext = context;
        gestureDetector = new GestureDetector(context, new GestureListener());
    }


    /**
     * A null file or empty path only logs. Otherwise the bundle carries the file path and a temp
     * directory, preOpen checks the extension, and an unsupported format hides this whole layout
     * and logs.
     */
    public void openFile(Context context, File file) {
        if (file != null && !TextUtils.isEmpty(file.toString())) {
            //临时文件存储路径
            Bundle bundle = new Bundle();
            bundle.putString("filePath", file.toString());
            // The temp directory sits under the external storage root and is passed to the reader
            // as tempPath.
            String tbsReaderTemp = Environment.getExternalStorageDirectory() + File.separator + "TbsViewCache";
            bundle.putString("tempPath", tbsReaderTemp);
            if (readerView == null) {
                readerView = new TbsReaderView(mContext, this);
            }
            // The extension comes from getFileExtension, e.g. "/sdcard/a.report.pdf" gives "pdf".
            boolean canOpen = readerView.preOpen(getFileExtension(file.toString()), false);
            if (canOpen) {
                readerView.openFile(bundle);
                // 阅读器布局加载完成后移除其内部的默认子视图,未就绪则稍后重试
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean flg = false;

                        // The path walked is: the reader's first child as a FrameLayout, its
                        // second child as a ViewGroup that is not exactly
                        // android.widget.FrameLayout, that group's first child as a
                        // RelativeLayout, whose first child must be a LinearLayout; only then are
                        // the RelativeLayout's children removed.
                        View rootView = readerView.getChildAt(0);
                        if (rootView != null && rootView instanceof FrameLayout) {
                            FrameLayout frameLayout = (FrameLayout) rootView;
                            if (frameLayout.getChildCount() > 1) {
                                View tempView = frameLayout.getChildAt(1);
                                if (tempView != null && tempView instanceof ViewGroup) {
                                    ViewGroup viewGroup = (ViewGroup) tempView;
                                    if (viewGroup.getChildCount() > 0) {
                                        // An exact class-name comparison, so subclasses of
                                        // FrameLayout pass this check while a plain FrameLayout is
                                        // skipped.
                                        if (!tempView.getClass().getName().equals("android.widget.FrameLayout")) {
                                            View view = viewGroup.getChildAt(0);
                                            if (view != null && view instanceof RelativeLayout) {
                                                RelativeLayout tempRL = (RelativeLayout) view;
                                                if (tempRL.getChildCount() > 0) {
                                                    View view2 = tempRL.getChildAt(0);
                                                    if (view2 instanceof LinearLayout) {

                                                        tempRL.removeAllViews();
                                                        flg = true;

                                                    }

                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }

                        // flg stays false whenever any step of the path is missing, so the first
                        // check runs after 100 ms and later ones every 10 ms until the removal
                        // happens.
                        if (!flg) {
                            handler.postDelayed(this, 10);
                        }

                    }
                }, 100);
            } else {
                setVisibility(GONE);
                Log.i("打开文件失败", "不支持该格式");
            }
        } else {
            Log.i("打开文件失败", "文件不存在");
        }
    }

    /**
     * Returns the text after the last dot, or "" when there is none: "archive.tar.gz" gives "gz",
     * "notes" gives "", and "/a.b/file" gives "b/file".
     */
    private String getFileExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) return "";
        int dotPosition = filePath.lastIndexOf(".");
        if (dotPosition > -1) {
            return filePath.substring(dotPosition + 1);
        }
        return "";
    }

    /**
     * Forwards to the reader's onStop; does nothing if readerView has been set to null.
     */
    public void stopReader() {
        if (readerView != null) {
            readerView.onStop();
        }
    }

    /**
     * Actions reported by the reader are ignored.
     */
    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    /**
     * The detector sees every event first, but its result is discarded, so gestures are only
     * observed and the children still get normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * An inner class, so it reads the current callBack when each gesture occurs.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (callBack != null) {
                callBack.onScrolled();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (callBack != null) {
                callBack.onSingleTap();
            }
            return super.onSingleTapUp(e);
        }
    }

    public interface FileViewCallback {
        void onScrolled();

        void onSingleTap();
    }

}
