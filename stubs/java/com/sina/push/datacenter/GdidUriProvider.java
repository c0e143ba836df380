// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
// Where each channel publishes the device id.
package com.sina.push.datacenter;

import android.content.Context;
import android.net.Uri;

public class GdidUriProvider {
    public static Uri getWesyncGdidUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".sinapush/gdid/wesync");
    }

    public static Uri getSecondChannelGdidUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".sinapush/gdid/second");
    }
}
