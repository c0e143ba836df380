/*
 * Maps each landing-browser icon to a platform drawable resource and loads it through the
 * resources of the context given on each call.
 */
package cn.com.galvevio.sax.mob.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The landing browser's built-in icons. */
public enum BrowserIcon {
    CLOSE(android.R.drawable.ic_menu_close_clear_cancel);

    private final int resId;

    BrowserIcon(int resId) {
        this.resId = resId;
    }

    public Drawable getDrawable(Context context) {
        return context.getResources().getDrawable(resId);
    }
}
