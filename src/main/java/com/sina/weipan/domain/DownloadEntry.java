package com.sina.weipan.domain;

import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.FileOutputStream;

/**
 * One download: what to fetch (a path of the user's disk, a share's copy ref, or a URL), where it
 * goes, and how far it got (row of the download table). state is "1" downloading, "2" waiting,
 * "3" done, "4" failed, "5" paused. source is "0" for the user's own file, "1" for a share, "2" for
 * a share with an access code joined to the copy ref by "&@&", "3" for a URL, "4" for a friend's share (data holds the path in it). Two entries are the
 * same download when pathOrCopyRef is equal.
 */
public class DownloadEntry extends BaseInfo {
    private static final long serialVersionUID = 1L;

    public static final String SOURCE_VDISK = "0";
    public static final String SOURCE_URL = "3";
    public static final String SOURCE_FRIEND_SHARE = "4";

    public int _id;
    public String pathOrCopyRef;
    public String name;
    public long bytes;
    public String size;
    public String md5;
    public String sha1;
    public String lastModifyTime;
    public String source;
    /** Progress in percent, as text. */
    public String fileProgress;
    public String state;
    public String data;
    public String localPath;
    public String etag;
    public String errCode;
    public long progressBytes;
    public boolean isChecked;
    public boolean isLocalFileExsit = true;
    public boolean isMobileContinue;
    public boolean isPause;
    public boolean isPausing;
    public transient FileOutputStream targetFileStream;
    /** The task downloading this entry while it runs. */
    public transient VdiskAsyncTask<?, ?, ?> task;

    /** Stops the running download of this entry; false when none runs. */
    public boolean cancel(boolean mayInterruptIfRunning) {
        VdiskAsyncTask<?, ?, ?> running = task;
        return running != null && running.cancel(mayInterruptIfRunning);
    }

    private static DownloadEntry create(String pathOrCopyRef, String name, long bytes, String size,
            String md5, String sha1, String lastModifyTime, String source) {
        DownloadEntry entry = new DownloadEntry();
        entry.pathOrCopyRef = pathOrCopyRef;
        entry.name = name;
        entry.bytes = bytes;
        entry.size = size;
        entry.md5 = md5;
        entry.sha1 = sha1;
        entry.lastModifyTime = lastModifyTime;
        entry.source = source;
        entry.fileProgress = "0";
        entry.state = String.valueOf(2);
        return entry;
    }

    /** A fresh waiting copy of an entry, as a restart queues it. */
    public static DownloadEntry valueOf(DownloadEntry e) {
        DownloadEntry entry = create(e.pathOrCopyRef, e.name, e.bytes, e.size, e.md5, e.sha1,
                e.lastModifyTime, e.source);
        entry._id = e._id;
        entry.fileProgress = e.fileProgress;
        entry.localPath = e.localPath;
        entry.etag = e.etag;
        entry.data = e.data;
        entry.isMobileContinue = e.isMobileContinue;
        return entry;
    }

    public static DownloadEntry valueOf(VDiskAPI.VDiskEntry e) {
        return create(e.path, e.fileName(), e.bytes, e.size, e.md5, e.sha1,
                e.modified == null ? null : String.valueOf(e.modified), SOURCE_VDISK);
    }

    public static DownloadEntry valueOf(VDiskAPI.ShareFriendFileEntry e) {
        DownloadEntry entry = create(e.copy_ref, e.getFileName(), e.bytes, e.size, e.md5, e.sha1, e.modified,
                SOURCE_FRIEND_SHARE);
        entry.data = e.path;
        return entry;
    }

    /** A shared file; source "1", or "2" when the copy ref carries an access code. */
    public static DownloadEntry valueOf(VDiskAPI.ShareEntry e, String source) {
        return create(e.copy_ref, e.getFileName(), e.bytes, e.size, e.md5, e.sha1,
                e.date == null ? null : String.valueOf(e.date), source);
    }

    /** An entry of any kind: the user's file ("0"), a share ("1"), or a friend's share. */
    public static DownloadEntry valueOf(VDiskAPI.Entry e, String source) {
        if (e instanceof VDiskAPI.ShareEntry) {
            return valueOf((VDiskAPI.ShareEntry) e, source);
        } else if (e instanceof VDiskAPI.ShareFriendFileEntry) {
            return valueOf((VDiskAPI.ShareFriendFileEntry) e);
        }
        DownloadEntry entry = valueOf((VDiskAPI.VDiskEntry) e);
        entry.source = source;
        return entry;
    }

    /** A file at a URL (the app's own update, for example). */
    public static DownloadEntry valueOf(String name, String url, String md5, Long bytes) {
        return create(url, name, bytes == null ? 0 : bytes.longValue(), null, md5, null, null, SOURCE_URL);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadEntry)) {
            return false;
        }
        return pathOrCopyRef != null && pathOrCopyRef.equals(((DownloadEntry) o).pathOrCopyRef);
    }

    @Override
    public int hashCode() {
        return pathOrCopyRef == null ? 0 : pathOrCopyRef.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadEntry [pathOrCopyRef=" + pathOrCopyRef + ", name=" + name + ", bytes=" + bytes
                + ", state=" + state + ", fileProgress=" + fileProgress + ", localPath=" + localPath + "]";
    }
}
