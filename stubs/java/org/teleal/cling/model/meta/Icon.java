// Stand-in for Cling 1.0 UPnP (org.teleal), which can't be had: the types and members the Wi-Fi
// transfer calls.
package org.teleal.cling.model.meta;

import java.net.URI;

public class Icon {
    private final String mimeType;
    private final int width;
    private final int height;
    private final int depth;
    private final URI uri;

    public Icon(String mimeType, int width, int height, int depth, URI uri) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.uri = uri;
    }
}
