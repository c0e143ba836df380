// Stand-in for the GDT ad SDK (com.qq.e): the vendor SDK can't be had. Requested ad size (FULL_WIDTH and
// AUTO_HEIGHT are the layout's match_parent and wrap_content).
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
