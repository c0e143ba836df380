// Stand-in for Tencent X5 (TBS): the vendor SDK can't be had. Core download/install listener.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int progress);
}
