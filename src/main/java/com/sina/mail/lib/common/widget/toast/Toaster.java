package com.sina.mail.lib.common.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts: made on the application context, so a toast outlives the screen that shows it.
 */
public class Toaster {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return wrap(context, Toast.makeText(context.getApplicationContext(), text, duration));
    }

    public static Toast wrap(Context context, Toast toast) {
        return toast;
    }
}
