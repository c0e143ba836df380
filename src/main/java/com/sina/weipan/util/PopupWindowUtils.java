/*
 * Helpers for popup menus anchored to list and grid items. checkUpOrDown measures the screen space
 * below an item's outer row view and says whether the popup should open above it. initPopupWindow
 * builds a full-width focusable popup that closes on an outside touch and refreshes its adapter
 * when dismissed. computeGridItemPopupDisplayLocation picks the arrow drawable for a grid cell
 * from the up/down result, the cell's column and the column-count resource.
 */
package com.sina.weipan.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.sina.VDisk.R;

public class PopupWindowUtils {

    private static final String TAG = PopupWindowUtils.class.getSimpleName();

    /**
     * 判断弹出窗口是否应显示在条目上方：剩余空间不足时返回true
     */
    @SuppressLint("NewApi")
    public static boolean checkUpOrDown(Context context, View currentView,
            boolean hasBottomTab, boolean onlyList) {
        // 第一层布局
        View ParentView = (View) currentView.getParent().getParent().getParent();
        int[] viewLocation = {
                0, 0
        };
        // ParentView is three parents above currentView, so the item layout must nest the clicked
        // view at least that deep. getLocationOnScreen fills [x, y] in screen pixels.
        ParentView.getLocationOnScreen(viewLocation);

        int itemBottomHeight = viewLocation[1] + ParentView.getHeight();
        int displayHeight;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getSize exists from HONEYCOMB_MR2 (API 13); older versions use getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            displayHeight = point.y;
        } else {
            displayHeight = display.getHeight();
        }
        // extraValue is the space the popup needs below the item. For example, with a 1280 px
        // display, an item bottom at 1000, no tab, not onlyList, and dip2px(65) returning 130:
        // extra = 5 + 130 = 135, and 280 < 135 is false, so the popup opens below.
        int extraValue = 5;
        if (hasBottomTab) {
            // The bottom tab height replaces the 5 px base instead of adding to it.
            extraValue = (int) context.getResources().getDimension(
                    R.dimen.global_bottom_tabhost_height);

        }
        if (onlyList) {
            // In list-only mode the popup needs room equal to one more row height.
            extraValue += ParentView.getHeight();
        } else {
            extraValue += Utils.dip2px(context, 65);
        }

        return displayHeight - itemBottomHeight < extraValue;

    }

    public static PopupWindow initPopupWindow(Context context, int arrowHeight, View contentView, final BaseAdapter adapter) {
        contentView.setFocusableInTouchMode(true);
        // The height is 1.5dp + arrowHeight + 12dp and the width fills the parent. The final true
        // makes the popup focusable.
        final PopupWindow mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                                                         Utils.dip2px(context, 1.5f) + arrowHeight + Utils.dip2px(context, 12f), true);
        // A background drawable is set because, on older platform versions, a PopupWindow without
        // one does not receive outside touches or back presses for dismissal.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE arrives only because outside touches were enabled above. The
                // event is consumed after dismissing.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismissPopupWindow(mPopupWindow);
                    return true;
                }

                return false;
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The adapter redraws after every dismissal, whether from an outside touch,
                // dismissPopupWindow or any other cause.
                adapter.notifyDataSetChanged();
            }
        });
        return mPopupWindow;
    }



    public static void dismissPopupWindow(PopupWindow pw) {
        // Does nothing for a null popup or one that is not showing.
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
    }
    
    public static int computeGridItemPopupDisplayLocation(Context context, boolean isUpOrDown, int mSelectPosition){
    	boolean isPad = false;
    	// isPad becomes true only when the resource is 4. Any other value, 3 included, uses the
    	// 3-column branches.
    	if (context.getResources().getInteger(R.integer.gridview_num_columns) == 3) {
    		isPad = false;
    	}else if (context.getResources().getInteger(R.integer.gridview_num_columns) == 4) {
    		isPad = true;
    	}
        if(isUpOrDown){//up
            if (!isPad) {//每行显示是3个
                // Example: position 7 on a 3-column grid gives 7 % 3 = 1, the center arrow; on a
                // 4-column grid 7 % 4 = 3 gives the rightmost arrow.
                if ((mSelectPosition % 3) == 0) {
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_left_up);
                } else if ((mSelectPosition % 3) == 1) {//center
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_center_up);
                } else if ((mSelectPosition % 3) == 2) {//right
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_up);
                }
            } else {//pad 每行显示是4个
                if ((mSelectPosition % 4) == 0) {
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_up_1);
                } else if ((mSelectPosition % 4) == 1) {
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_up_2);
                } else if ((mSelectPosition % 4) == 2) {
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_up_3);
                } else if ((mSelectPosition % 4) == 3) {//right
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_up_4);
                }
            }
        }else{//down
            if (!isPad) {//每行显示是3个
                if ((mSelectPosition % 3) == 0) {
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_left_down);
                } else if ((mSelectPosition % 3) == 1) {
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_center_down);
                } else if ((mSelectPosition % 3) == 2) {
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_down);
                }
            }else{
                if ((mSelectPosition % 4) == 0) {
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_down_1);
                } else if ((mSelectPosition % 4) == 1) {
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_down_2);
                } else if ((mSelectPosition % 4) == 2) {
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_down_3);
                } else if ((mSelectPosition % 4) == 3) {//right
                    return Utils.getResIdFromAttribute(context, R.attr.popup_grid_arrow_down_4);
                }
            }
        }
        
        // Reached only for a negative position, since Java's % keeps the sign. For example, -1 % 3
        // = -1 matches no branch, and 0 is returned.
        return 0;
    }

}
