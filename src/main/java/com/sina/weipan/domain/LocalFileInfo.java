package com.sina.weipan.domain;

/**
 * A file on this device that came from a download or went up in an upload (row of the local-file
 * table). Two records are the same file when their paths are equal.
 */
public class LocalFileInfo extends BaseInfo {
    private static final long serialVersionUID = 1L;

    public int _id;
    public String path;
    public String filename;
    /** Size in bytes, as text. */
    public String bytes;
    public String md5;
    public String sha1;
    /** Modification time in epoch milliseconds, as text. */
    public String modified;
    /** "download" or "upload". */
    public String source;
    public String state;
    public String openTime;
    public boolean isChecked;

    /** The local record of a finished download. */
    public static LocalFileInfo valueOf(DownloadEntry entry) {
        LocalFileInfo info = new LocalFileInfo();
        info.path = entry.localPath;
        info.filename = entry.name;
        info.bytes = String.valueOf(entry.bytes);
        info.md5 = entry.md5;
        info.sha1 = entry.sha1;
        info.modified = String.valueOf(System.currentTimeMillis());
        info.source = "download";
        info.state = "";
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocalFileInfo)) {
            return false;
        }
        return path != null && path.equals(((LocalFileInfo) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
