// Stand-in for the GDT ad SDK (com.qq.e): the vendor SDK can't be had. Requested ad size.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
