// Stand-in for Tencent X5 (TBS): the vendor SDK can't be had. No core can be downloaded, so no
// download ever runs.
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {
    public static boolean isDownloading() {
        return false;
    }

    public static void startDownload(Context context) {
    }
}
