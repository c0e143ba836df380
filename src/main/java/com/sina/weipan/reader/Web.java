package com.sina.weipan.reader;

import android.content.Context;

import com.ixsalix.android.VDiskAuthSession;

import org.apache.http.client.HttpClient;

/**
 * The reader's web access: an HttpClient whose requests go to the host setting's server when it
 * is given, as the SDK's do.
 */
public class Web {

    private final Context mContext;

    public Web(Context context) {
        mContext = context;
    }

    public HttpClient getClient() {
        return VDiskAuthSession.newHttpClient();
    }
}
