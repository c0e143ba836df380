/*
 * Lazily builds one AsyncHttpClient shared by every subclass, guarded by the class lock. The first
 * call configures it with redirects off, a 20-second timeout, gzip and a user agent built from app
 * version, user id, device model, OS release and channel.
 */
package com.sina.weipan.domain;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.sina.utils.Constants;
import com.sina.weipan.util.Utils;
import com.ixsalix.net.Version;

/**
 * 客户端请求的基类
 *
 */
public abstract class ClientRequest {
    private static AsyncHttpClient sClient = null;

    /**
     * 一个Client
     */
    public static synchronized AsyncHttpClient getAsyncHttpClient(Context context) {
        // Because the method is static synchronized, concurrent first calls still create and
        // configure only one client.
        if (sClient == null) {
            sClient = new AsyncHttpClient(true, 80, 443);

            // configClient reads sClient, so it must run after the assignment; it runs only here,
            // so the user agent keeps the uid and version from the first call.
            configClient(context);
        }
        return sClient;
    }

    private static void configClient(Context context) {
        // With redirects off, a 302 reaches ImageClientRequest's onFailure, which reads the
        // Location header itself.
        sClient.setEnableRedirects(false);
        sClient.setTimeout(20000);
        String useragent = Constants.USER_AGENT + Version.getVerName(context) + " "
                + User.getUid(context) + " " +
                "(Android;" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + "zh_CN)"
                + " " + "ChannelID/" + Utils.getChannelId(context);

        sClient.setUserAgent(useragent);
        sClient.addHeader("Accept-Encoding", "gzip");
    }

}
