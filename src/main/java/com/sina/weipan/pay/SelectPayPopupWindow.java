/*
 * Builds, in code, a full-width popup with three stacked buttons. The two payment buttons carry
 * the ids btn_weixin and btn_alipay and share the caller's listener, which tells them apart by id.
 * The cancel button has no id and only dismisses the popup.
 */
package com.sina.weipan.pay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sina.VDisk.R;

/**
 * The sheet at the bottom of the VIP page that asks how to pay: WeChat (button btn_weixin),
 * Alipay (btn_alipay) or cancel. The page's listener gets the choice.
 */
public class SelectPayPopupWindow extends PopupWindow {

    public SelectPayPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(button(context, R.id.btn_weixin, R.string.weipan_pay_wechat, itemsOnClick));
        layout.addView(button(context, R.id.btn_alipay, R.string.weipan_pay_alipay, itemsOnClick));
        layout.addView(button(context, View.NO_ID, R.string.cancel_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, together with a non-null background, lets a touch outside the popup or
        // the back key dismiss it.
        setFocusable(true);
        // Colour 0 is fully transparent, so only the white layout shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private static Button button(Activity context, int id, int text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
