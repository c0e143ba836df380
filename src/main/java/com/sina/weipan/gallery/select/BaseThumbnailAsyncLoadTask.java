package com.sina.weipan.gallery.select;

import android.provider.MediaStore;

import com.ixsalix.net.VdiskAsyncTask;

/**
 * Base of the grid thumbnail tasks: runs over a range of adapter positions in the background and
 * asks for a redraw through an empty progress update.
 */
public abstract class BaseThumbnailAsyncLoadTask extends VdiskAsyncTask<Object[], Void, Void> {

    /** Order of the MediaStore lookup by path: when several rows match, the newest comes first. */
    protected String sortOrder() {
        return MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
    }
}
