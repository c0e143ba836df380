/*
 * Builds its whole view in code: a vertical layout padded on all sides that holds the notice text,
 * with an OK button centred below it that dismisses the dialog. The theme is passed straight to
 * Dialog.
 */
package com.sina.weipan.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.util.Utils;

/**
 * The notice the service asks the app to show on the home tab (when the splash learnt it should):
 * its text and a button that closes it.
 */
public class VDiskNoticeDialog extends Dialog {

    public VDiskNoticeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        // 16 dp converted to pixels for this screen's density; the same value is used as the
        // padding and as the gap above the button.
        int padding = Utils.dip2px(ctx, 16);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(ctx);
        message.setText(R.string.weipan_notice_msg);
        layout.addView(message);
        Button ok = new Button(ctx);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Wrap-content keeps the button at its natural width, so the horizontal gravity can centre
        // it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = padding;
        layout.addView(ok, params);
        setContentView(layout);
    }
}
