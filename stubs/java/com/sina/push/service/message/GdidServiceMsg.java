// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
// The device-id message the push service sends.
package com.sina.push.service.message;

import android.os.Bundle;

public class GdidServiceMsg {
    private String gdid;

    public GdidServiceMsg parserFromBundle(Bundle bundle) {
        GdidServiceMsg msg = new GdidServiceMsg();
        msg.gdid = bundle == null ? null : bundle.getString("gdid");
        return msg;
    }

    public String getGdid() {
        return gdid;
    }
}
