/*
 * Keyboard helpers for an EditText. The delayed variant waits 300 ms on a Timer thread, then posts
 * the show or hide to the view, so the input method call runs on the UI thread.
 */
package com.sina.weipan.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows and hides the soft keyboard for an edit field.
 */
public class InputTools {

    public static void HideKeyboard(EditText v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when an input method is active; a null manager is skipped.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /** Shows (open) or hides the keyboard for the field after a short delay. */
    public static void KeyBoard(final EditText txtSearchKey, final boolean open) {
        // A new one-shot Timer per call; cancelling it inside the task ends its thread after this
        // single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                txtSearchKey.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager m = (InputMethodManager) txtSearchKey.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (open) {
                            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
                            m.showSoftInput(txtSearchKey, InputMethodManager.SHOW_FORCED);
                        } else {
                            m.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
                        }
                    }
                });
            }
        }, 300);
    }

    /** Hides the keyboard after a short delay. */
    public static void TimerHideKeyboard(final EditText v) {
        KeyBoard(v, false);
    }
}
