package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipeBackLayout (not served): wraps an activity's content; a drag that starts
 * within the edge size of the tracked edge moves the content along, and letting go past a third of
 * the width finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;

    private Activity activity;
    private View content;
    private int edgeSize;
    private int trackingEdge = EDGE_LEFT;
    private boolean enableGesture = true;
    private float sensitivity = 1f;
    private float downX;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdge = edgeFlags;
    }

    public void setSensitivity(Context context, float sensitivity) {
        this.sensitivity = Math.max(0f, Math.min(1f, sensitivity));
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    private boolean inEdge(float x) {
        if ((trackingEdge & EDGE_LEFT) != 0 && x <= edgeSize) return true;
        return (trackingEdge & EDGE_RIGHT) != 0 && x >= getWidth() - edgeSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || content == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = inEdge(downX);
        }
        // The drag starts once the finger moves more than (1.1 - sensitivity) * 20 pixels, e.g. 2
        // px at sensitivity 1; the library instead scales the system touch slop by the
        // sensitivity.
        return dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > (1.1f - sensitivity) * 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging || content == null) return super.onTouchEvent(ev);
        float dx = ev.getX() - downX;
        if ((trackingEdge & EDGE_LEFT) != 0) dx = Math.max(0, dx);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Finishes at once with no slide-out and ignores fling speed, while the library
                // animates the content off screen first and also finishes on a fast fling.
                if (Math.abs(dx) > getWidth() / 3f) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                content.setTranslationX(0);
                return true;
            default:
                return true;
        }
    }
}
