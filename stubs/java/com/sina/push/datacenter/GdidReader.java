// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
// Reads the device id a channel published; "" when there is none.
package com.sina.push.datacenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class GdidReader {
    private final Context context;

    public GdidReader(Context context) {
        this.context = context;
    }

    public String readGdid(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return "";
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}
