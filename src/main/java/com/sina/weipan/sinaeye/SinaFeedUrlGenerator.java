/*
 * Builds the feed page's request URL by appending query parameters to a fixed address: app key,
 * rid, device id, platform, carrier, OS version, brand, package name and model. The setters return
 * this so they can be chained, and getRequestUrl reads the current values each time it is called.
 */
package com.sina.weipan.sinaeye;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * FeedStream的页面地址生成器。带上一些参数
 */
public class SinaFeedUrlGenerator {

    public static final String SINAEYE_HOST = "http://d1.feedads.example/demo/FeedPage/index.html";

    public static final String HOST_FOR_TESTING = "http://10.210.228.68:8000/index.html";

    private Context mContext;
    private String mAppKey;
    private String mApprid;
    private TelephonyManager telephonyManager;

    public SinaFeedUrlGenerator(Context context) {
        mContext = context;
    }

    public SinaFeedUrlGenerator withAppkey(String appKey) {
        mAppKey = appKey;
        return this;
    }

    public SinaFeedUrlGenerator withApprid(String apprid) {
        mApprid = apprid;
        return this;
    }

    /**
     * Only the OS version, brand and model go through Uri.encode; the other values are appended as
     * they are. For example, key K and rid R produce "?appkey=K&apprid=R&udid=…". The device id
     * and carrier come from SinaEyeUtils on every call.
     */
    public String getRequestUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://d2.feedads.example/demo/FeedPage/index.html")
                .append("?")
                .append("appkey=").append(mAppKey).append("&")
                .append("apprid=").append(mApprid).append("&")
                .append("udid=").append(SinaEyeUtils.getIMEI(mContext)).append("&")
                .append("plat=").append("android").append("&")
                .append("carrier=").append(SinaEyeUtils.getCarrier(mContext)).append("&")
                .append("os_version=").append(Uri.encode(Build.VERSION.RELEASE)).append("&")
                .append("brand=").append(Uri.encode(Build.BRAND)).append("&")
                .append("bundleid=").append(mContext.getApplicationContext().getPackageName())
                .append("&")
                .append("devicemodel=").append(Uri.encode(Build.MODEL));
        return builder.toString();
    }
}
