// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
// The display part of a pushed message.
package com.sina.push.response;

public class MPS {
    private final String desc;
    private final int vibrate;

    public MPS(String desc, int vibrate) {
        this.desc = desc;
        this.vibrate = vibrate;
    }

    public String getDesc() {
        return desc;
    }

    public int getVibrate() {
        return vibrate;
    }
}
