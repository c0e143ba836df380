package com.sina.weipan.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;

/**
 * Shown over the first screen opened after install: tells that a swipe from the left edge goes
 * back. A tap closes it; it is not shown again.
 */
public class GestureGuideDialog extends Dialog {

    public GestureGuideDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView guide = new TextView(getContext());
        int padding = Utils.dip2px(getContext(), 24);
        guide.setPadding(padding, padding, padding, padding);
        guide.setGravity(Gravity.CENTER);
        guide.setText(R.string.weipan_gesture_guide);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(guide);
        Prefs.setFirstShowGesturePrefs(getContext(), false);
    }
}
