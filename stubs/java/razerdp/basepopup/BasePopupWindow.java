/*
 * Wraps one focusable PopupWindow around the view that onCreateContentView gives. That method is
 * called from this constructor, so a subclass's own fields are not yet set when it runs. The
 * setters change that window, and showPopupWindow places it by the stored gravity.
 */
package razerdp.basepopup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for BasePopup's BasePopupWindow (razerdp), which the registry does not serve: the
 * members the app's popups call, over a plain PopupWindow.
 */
public abstract class BasePopupWindow {

    private final Context context;
    private final View contentView;
    private final PopupWindow popupWindow;
    private int popupGravity = Gravity.CENTER;

    public BasePopupWindow(Context context) {
        this.context = context;
        this.contentView = onCreateContentView();
        this.popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
    }

    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    /**
     * Never called here, so no dismiss animation plays, unlike BasePopup, which runs it as the
     * popup goes.
     */
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    public Context getContext() {
        return context;
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        this.popupGravity = gravity;
        return this;
    }

    public BasePopupWindow setPopupFadeEnable(boolean enable) {
        popupWindow.setAnimationStyle(enable ? -1 : 0);
        return this;
    }

    public BasePopupWindow setBackground(int drawableRes) {
        popupWindow.setBackgroundDrawable(drawableRes == 0 ? null : ContextCompat.getDrawable(context, drawableRes));
        return this;
    }

    public BasePopupWindow setAllowDismissWhenTouchOutside(boolean allow) {
        popupWindow.setOutsideTouchable(allow);
        popupWindow.setFocusable(allow);
        return this;
    }

    public BasePopupWindow setAllowInterceptTouchEvent(boolean allow) {
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(allow ? null : (v, event) -> false);
        return this;
    }

    /** Told when the popup goes, however it is dismissed. */
    public static abstract class OnDismissListener implements PopupWindow.OnDismissListener {
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
        return this;
    }

    public BasePopupWindow setWidth(int width) {
        popupWindow.setWidth(width);
        return this;
    }

    public Animation getScaleAnimation(float fromX, float toX, float fromY, float toY,
                                       int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(300);
        return animation;
    }

    public Animation getDefaultAlphaAnimation() {
        return getDefaultAlphaAnimation(true);
    }

    public Animation getDefaultAlphaAnimation(boolean in) {
        AlphaAnimation animation = new AlphaAnimation(in ? 0f : 1f, in ? 1f : 0f);
        animation.setDuration(300);
        return animation;
    }

    /**
     * Shows the popup by the anchor: below it for a BOTTOM gravity, over it otherwise.
     */
    public void showPopupWindow(View anchor) {
        Animation show = onCreateShowAnimation();
        if (show != null) contentView.startAnimation(show);
        if ((popupGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            popupWindow.showAsDropDown(anchor, 0, 0, popupGravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        } else {
            popupWindow.showAtLocation(anchor, popupGravity, 0, 0);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
