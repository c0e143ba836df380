/*
 * Wraps a VDiskEntry as a list row. It copies name, hashes, a formatted size and the parsed
 * modified time, and adds UI flags for multi-select, single-select, edit mode, local presence and
 * the icon. Equality follows the wrapped entry, while the hash uses only the entry's file name.
 */
package com.sina.weipan.domain;

import android.text.TextUtils;

import com.sina.weipan.util.Utils;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.VDiskAPI;

import java.io.Serializable;
import java.util.Date;

public class FileListElt extends BaseInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = -8897215984731482366L;

    public String name;
    public String md5;
    public String sha1;
    // 是否选中，作为多选时判断的标志
    public boolean isChecked;
    public String formatTime;
    public String size;
    public Date ctime;
    public VDiskAPI.VDiskEntry parentEntry;
    //是否开启单选
    public boolean mSupportSingleSelect;
    public boolean isLocalExits = false;

    public String localPath = "";
    //是否开启编辑模式
    public boolean isEdit;

    public VDiskAPI.VDiskEntry entry;

    public FileListElt(VDiskAPI.VDiskEntry entry) {
        this.entry = entry;
        setFileListEltByMetadata(entry);
    }

    /**
     * Public and returns this, so it can refresh the copied fields from a newer entry; it does not
     * replace the entry field itself.
     */
    public FileListElt setFileListEltByMetadata(VDiskAPI.VDiskEntry entry) {
        name = entry.fileName();
        md5 = entry.md5;
        sha1 = entry.sha1;
        size = Utils.formatSize(Long.valueOf(entry.bytes));
        // When modified is empty, ctime is left untouched: null on first use, or its previous
        // value on a refresh.
        if (!TextUtils.isEmpty(entry.modified)) {
            ctime = RESTUtility.parseDate(entry.modified);
        }

        return this;
    }

    @Override
    public boolean equals(Object o) {
        boolean res = false;
        if (o instanceof FileListElt) {
            FileListElt newEntry = (FileListElt) o;
            res = entry.equals(newEntry.entry);
        }
        return res;
    }

    @Override
    public int hashCode() {
        return entry.fileName() == null ? 0 : entry.fileName().hashCode();
    }


    //对应文件的icon
    public int drawableId;



}
