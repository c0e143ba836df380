// Stand-in for the GDT ad SDK (com.qq.e, older API): the vendor SDK can't be had. One native ad's
// data.
package com.qq.e.ads.nativ;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    int getAPPStatus();
}
