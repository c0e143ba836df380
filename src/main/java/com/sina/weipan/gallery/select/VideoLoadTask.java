/*
 * Fills in video thumbnails for a slice of the upload gallery grid off the main thread.
 * doInBackground walks the adapter positions, turning each item's path into a MediaStore video id
 * through getVideoThumbnail and storing the micro thumbnail on the item. Each stored thumbnail
 * triggers publishProgress, and onProgressUpdate then redraws the whole grid on the main thread.
 * The loop advances mStartIndex itself, so after a full run or a cancel it holds the first
 * position not handled.
 */
package com.sina.weipan.gallery.select;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.sina.weipan.activity.upload.UploadGalleryListAdapter;
import com.ixsalix.log.Logger;

/**
 * Loads MediaStore micro thumbnails of videos for adapter items from mStartIndex up to, but not
 * including, mEndIndex, refreshing the grid after each one.
 */
public class VideoLoadTask extends BaseThumbnailAsyncLoadTask {

    private static final String TAG = VideoLoadTask.class.getSimpleName();

    private UploadGalleryListAdapter adapter;
    int mStartIndex;
    int mEndIndex;
    private Context mContext;

    public VideoLoadTask(Context context, UploadGalleryListAdapter adapter, int _start_index, int _end_index) {
        this.mContext = context;
        this.adapter = adapter;
        mStartIndex = _start_index;
        mEndIndex = _end_index;
    }

    @Override
    protected Void doInBackground(Object[]... params) {
        // This first, empty update redraws the grid before any thumbnail exists.
        publishProgress();
        for (; mStartIndex < mEndIndex && !isCancelled(); mStartIndex++) {
            FileItem bean = adapter.getItem(mStartIndex);
            try {
                Bitmap result = getVideoThumbnail(mContext.getContentResolver(), bean.path);
                if (result != null) {
                    bean.image = result;
                    publishProgress();
                }
            } catch (Exception e) {
                Logger.w(TAG, "no thumbnail for " + bean.path);
            }
        }
        return null;
    }

    /** Looks up the video _ID by path, ignoring case; null when the path is not indexed. */
    public Bitmap getVideoThumbnail(ContentResolver cr, String path) {
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + " = ? COLLATE NOCASE", new String[] { path }, sortOrder());
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Column 0 is the only projected column, _ID, and the DATE_MODIFIED DESC order makes
            // this row the newest one for the path.
            long id = cursor.getLong(0);
            return MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onProgressUpdate(Void... values) {
        if (!isCancelled()) {
            adapter.notifyDataSetChanged();
        }
    }
}
