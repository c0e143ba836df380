/*
 * Turns a ListView into a pull-to-refresh list whose header image stretches while the user drags
 * down at the top and springs back when released. dispatchTouchEvent tracks each gesture: it
 * resizes bgView through layout params and moves `state` between pull, release and pull-back. On
 * UP or CANCEL it starts a Scroller toward the initial image height, which computeScroll then
 * applies frame by frame. addHeaderView must run before the first touch, because headView and
 * bgView are used without null checks. The list also listens to its own scrolling to report when
 * the last item is visible.
 */
package com.components.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.sina.VDisk.R;
import com.ixsalix.log.Logger;

public class ListViewPro extends ListView implements AbsListView.OnScrollListener {

  private static final String TAG = ListViewPro.class.getSimpleName();
  final static int PULL_BACK = 4;
  final static int PULL_TO_REFRESH = 0;
  final static int RELEASE_TO_REFRESH = 1;
  final static int REFRESHING = 2;
  final static int REFRESHING_COMPLETE = 3;
  /**
   * Used twice: as the extra pixels the image may stretch past its initial height (the TouchTool
   * end point), and as the spring-back duration in milliseconds passed to startScroll.
   */
  final static int len = 200;
  View bgView, headView;
  TouchTool tool;
  private Context mContext;
  boolean scrollerType;
  /**
   * initBgViewH is the resting image height, captured on the first ACTION_DOWN that sees a
   * non-zero height; bgViewH is the height the spring-back animation ends at.
   */
  int initBgViewH = 0, bgViewH;
  /**
   * deltaY in ACTION_MOVE is currentY minus the startY saved at ACTION_DOWN, so it is positive
   * while the finger is below where it went down.
   */
  float currentY, startY;

  public ListViewPro(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mScroller = new Scroller(mContext);
    setOnScrollListener(this);
  }

  public ListViewPro(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    mScroller = new Scroller(mContext);
    setOnScrollListener(this);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    boolean flag = true;
    // While the spring-back is still running, events go straight to the list's own touch handling,
    // so header resizing and the parent dispatch are both skipped until it finishes.
    if (!mScroller.isFinished()) {
      flag = super.onTouchEvent(event);
    } else {
      currentY = event.getY();
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          Logger.d(TAG, "ACTION_DOWN!!!");
          startY = currentY;
          bgViewH = bgView.getHeight();
          if (0 == initBgViewH) {
            initBgViewH = bgViewH;
          }
          // A new TouchTool is built for every gesture, spanning the resting height up to resting
          // height + len; its getScrollY result is used below as the image's new height.
          tool = new TouchTool(bgView.getLeft(), initBgViewH, bgView.getLeft(), initBgViewH + len);
          break;
        case MotionEvent.ACTION_MOVE:
          Logger.d(TAG, "ACTION_MOVE!!!");
          Logger.i(TAG, "currentY=" + currentY);
          Logger.i(TAG, "bgViewH=" + bgViewH);
          Logger.i(TAG, "initBgViewH=" + initBgViewH);
          Logger.i(TAG, "bgView.getBottom()="+bgView.getBottom());
          Logger.i(TAG, "headView.getBottom()="+headView.getBottom());
          Logger.i(TAG, "headView.getTop()="+headView.getTop());
          Logger.i(TAG, "headView.isShown()="+headView.isShown());
          float deltaY = currentY - startY;
          // Pull-down branch: the header is on screen and not scrolled above the list top.
          if (headView.isShown() && headView.getTop() >= 0) {
            Logger.d(TAG, "下拉情况");
            if (tool == null) {
              state = PULL_TO_REFRESH;
            } else {
              int t = tool.getScrollY(deltaY);
              Logger.i(TAG, "t-->" + t);
              Logger.i(TAG, "headView.getBottom()-->" + headView.getBottom());
              // A height below the resting size or beyond the header bottom + len is not applied,
              // and the state falls back to pull-to-refresh.
              if (t < initBgViewH || t > headView.getBottom() + len) {
                state = PULL_TO_REFRESH;
              } else {
                if (t > initBgViewH + 20) {
                  Logger.i(TAG, "state" + state);
                }
                // stretch the header image to follow the finger
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bgView.getWidth(), t);
                bgView.setLayoutParams(lp);
                // The threshold is 100 px of stretch: with a resting height of 300, t = 420 gives
                // RELEASE_TO_REFRESH and t = 380 gives PULL_TO_REFRESH.
                if ((t - initBgViewH) > 100) {
                  state = RELEASE_TO_REFRESH;
                } else {
                  state = PULL_TO_REFRESH;
                }
              }
            }
            scrollerType = false;
            Logger.i(TAG, "ACTION_MOVE---->" + deltaY);
            // This break skips the push-up branch, so the event still reaches
            // super.dispatchTouchEvent.
            break;
          }
          // Push-up branch: the header is partly scrolled off but the image is still taller than
          // its resting height.
          if (headView.isShown() && bgView.getHeight() > initBgViewH) {
            Logger.d(TAG, "上推情况");
            Logger.i(TAG, "relese deltaY-->" + deltaY);
            int t = tool.getScrollY(deltaY);
            // The image shrinks only while t is at least 20 px above the resting height. Between
            // the resting height and +20 px, only the state changes.
            if (t >= initBgViewH + 20) {
              state = PULL_BACK;
              RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bgView.getWidth(), t);
              bgView.setLayoutParams(lp);
            } else {
              if (t > initBgViewH) {
                state = PULL_BACK;
              }
            }
            // Returning here skips super.dispatchTouchEvent. Once the state is PULL_BACK,
            // onTouchEvent consumes the event, so the list does not scroll while the image
            // shrinks.
            return onTouchEvent(event);
          }
          Logger.d(TAG, "第三种情况");
          Logger.i(TAG, "ACTION_MOVE---->" + deltaY);
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          Logger.d(TAG, "ACTION_UP!!!");
          scrollerType = true;
          // Always springs back to the resting height, never to the stretched height measured at
          // ACTION_DOWN.
          if (bgViewH != initBgViewH && initBgViewH != 0) {
            bgViewH = initBgViewH;
          }
          // animate the header image back to its initial height
          mScroller.startScroll(bgView.getLeft(), bgView.getBottom(), 0 - bgView.getLeft(), bgViewH - bgView.getBottom(), len);
          // Only a real ACTION_UP starts a refresh; a cancelled gesture always returns to
          // PULL_TO_REFRESH.
          if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
            state = REFRESHING;
            if (onRefreshListener != null) {
              onRefreshListener.onRefresh();
            }
          } else {
            state = PULL_TO_REFRESH;
          }
          // Invalidating starts the computeScroll frame loop that plays the Scroller animation.
          invalidate();
      }
      flag = super.dispatchTouchEvent(event);
    }
    return flag;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // PULL_BACK lasts until the next UP or CANCEL resets the state.
    if (PULL_BACK == state) {
      return true;
    } else {
      return super.onTouchEvent(ev);
    }
  }

  @Override
  public void addHeaderView(View v) {
    headView = v;
    // The header must contain a view with id path_headimage; otherwise findViewById returns null
    // and the first touch fails on bgView.
    bgView = headView.findViewById(R.id.path_headimage);
    super.addHeaderView(v);
  }

  @Override
  public void computeScroll() {
    if (mScroller.computeScrollOffset()) {
      int x = mScroller.getCurrX();
      int y = mScroller.getCurrY();
      Logger.i(TAG, "mScroller.getCurrY()=" + y);
      // Each frame lays the image out at the animated height directly, without waiting for a
      // layout pass.
      bgView.layout(0, 0, bgView.getWidth() + x, y);
      invalidate();
      // During the release animation, the frame height is also written into layout params (never
      // below the resting height), so a relayout does not snap the image back to a stale size.
      if (!mScroller.isFinished() && scrollerType && y >= (initBgViewH)) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bgView.getWidth(), y);
        bgView.setLayoutParams(lp);
      }
    }
  }

  private Scroller mScroller;

  public ListViewPro(Context context) {
    super(context);
    mContext = context;
    mScroller = new Scroller(mContext);
    setOnScrollListener(this);
  }

  public void setRefreshing() {
    state = REFRESHING;
    // The -1 matches the field's initial value.
    lastSavedFirstVisibleItem = -1;
  }

  public void onRefreshComplete(boolean mRefreshing) {
    // The flag is not read; the next MOVE, UP or CANCEL overwrites this state.
    state = REFRESHING_COMPLETE;
  }

  private int state = PULL_TO_REFRESH;
  private OnLastItemVisibleListener onLastItemVisibleListener;
  private OnRefreshListener onRefreshListener;

  public interface OnLastItemVisibleListener {
    void onLastItemVisible();
  }

  public interface OnRefreshListener {
    void onRefresh();
  }

  private int lastSavedFirstVisibleItem = -1;

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Fires on every scroll callback while the last row is visible, so the listener can be called
    // repeatedly. For example, first = 5, visible = 5, total = 10 fires.
    if (onLastItemVisibleListener != null && visibleItemCount > 0
        && firstVisibleItem + visibleItemCount == totalItemCount) {
      lastSavedFirstVisibleItem = totalItemCount;
      onLastItemVisibleListener.onLastItemVisible();
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  public final void setOnLastItemVisibleListener(OnLastItemVisibleListener onScrolling) {
    onLastItemVisibleListener = onScrolling;
  }

  public final void setOnRefreshListener(OnRefreshListener onRefreshListener) {
    this.onRefreshListener = onRefreshListener;
  }
}
