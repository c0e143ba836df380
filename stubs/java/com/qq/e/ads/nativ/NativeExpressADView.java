// Stand-in for the GDT ad SDK (com.qq.e): the vendor SDK can't be had. The stand-in never loads
// one, so this view only exists for the listener's signatures.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
    }
}
