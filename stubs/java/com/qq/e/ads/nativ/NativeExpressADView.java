// Stand-in for the GDT ad SDK (com.qq.e): the vendor SDK can't be had. One plain ad of the
// stand-in's own: rendering shows its text and a close button; a tap on the text is a click, the
// close button closes it (the SDK leaves removing the view to the app).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        // the ad takes the size it was asked for
        setLayoutParams(new android.view.ViewGroup.LayoutParams(size.width, size.height));
    }

    public void render() {
        TextView content = new TextView(getContext());
        content.setText("广告");
        content.setOnClickListener(v -> listener.onADClicked(this));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(getContext());
        close.setText("关闭");
        close.setOnClickListener(v -> listener.onADClosed(this));
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        listener.onRenderSuccess(this);
        listener.onADExposure(this);
    }

    public void destroy() {
    }
}
