/*
 * Pairs a download entry with a local file; get() prefers the download entry when it is set.
 */
package com.sina.weipan.domain;

public class DownloadItem {

    public LocalFileInfo mLocalFileInfo;
    public DownloadEntry mDownloadEntry;

    public Object get() {
        return mDownloadEntry != null ? mDownloadEntry : mLocalFileInfo;
    }
}
