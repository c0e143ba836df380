// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
package com.sina.push.datacenter;

public class ChannelTypeResolver {
    /** The channel number given, or -1 when it is not a number. */
    public static int parseChannelType(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
