/*
 * Loads thumbnails for a range of items already in the finished-uploads adapter. The background
 * pass walks adapter positions from the start index up to, but not including, the end index. For
 * each item it looks up the path in the MediaStore image table through getImageThumbnail, stores
 * the bitmap on the item, and publishes progress so the UI thread refreshes the grid. Items with
 * no MediaStore entry, or that throw during lookup, are skipped without stopping the loop.
 */
package com.sina.weipan.gallery.select;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.sina.weipan.activity.upload.UploadGalleryListFinishAdapter;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VdiskAsyncTask;

public class ImageFinishLoadTask extends VdiskAsyncTask<Object[], Void, Void> {

    private static final String TAG = ImageFinishLoadTask.class.getSimpleName();

    private static int thumbnailWidth = 142;

    private static int thumbnailHeight = 142;

    private Context mContext;

    private UploadGalleryListFinishAdapter adapter;
    
    int mStartIndex;
    int mEndIndex;

    public ImageFinishLoadTask(Context context, UploadGalleryListFinishAdapter adapter, int _start_index, int _end_index) {
        Logger.i(TAG, "ImageLoadTask()");
        this.mContext = context;
        this.adapter = adapter;
        mStartIndex = _start_index;
        mEndIndex = _end_index;
    }

    @Override
    protected void onPreExecute() {
        Logger.i(TAG, "onPreExecute()");

    }

    @Override
    protected Void doInBackground(Object[]... params) {
        Logger.i(TAG, "doInBackground()");
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 4;
        Logger.i(TAG, "doInBackground()"+mStartIndex+"===>"+mEndIndex);
        
        // The loop advances the field itself, so after a full run mStartIndex equals mEndIndex.
        for (; mStartIndex < mEndIndex; ++mStartIndex) {

            FileItem bean = adapter.getItem(mStartIndex);
            try {
                Bitmap thumbnail = getImageThumbnail(mContext.getContentResolver(), bean.path);
                if (thumbnail != null) {
                    // The bitmap is set directly on the adapter's FileItem. publishProgress
                    // carries no values and only triggers a redraw.
                    bean.image = thumbnail;
                    publishProgress();
                }
            } catch (Exception e) {

            }
        }
        return null;
    }
    /**
     * Returns null when no image row matches the path. Otherwise it returns the micro thumbnail
     * for the first matching row's id, which MediaStore may itself return as null.
     */
    public static Bitmap getImageThumbnail(ContentResolver cr, String fileName) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // The path is bound as a query parameter and compared without regard to letter case, so a
        // path that differs only in case still matches.
        String where = MediaStore.Images.Media.DATA + " = ? COLLATE NOCASE";
        Logger.v(TAG, "where = " + where);
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, where, new String[] { fileName }, null);
        Logger.v(TAG, "cursor = " + cursor);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        String videoId = cursor.getString(cursor
                .getColumnIndex(MediaStore.Images.Media._ID));
        // The cursor is closed on both the empty path and the found path before the thumbnail
        // call.
        cursor.close();
        Logger.v(TAG, "imageId = " + videoId);
        if (videoId != null) {

            long imageIdLong = Long.parseLong(videoId);
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, imageIdLong,
                    MediaStore.Images.Thumbnails.MICRO_KIND, options);
            Logger.v(TAG, "bitmap = " + bitmap);
        }
        return bitmap;
    }
    @Override
    public void onProgressUpdate(Void... values) {
        Logger.i(TAG, "onProgressUpdate()");
        if (!isCancelled()) {
            // Runs on the UI thread after each stored thumbnail, and is skipped once the task is
            // cancelled.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        Logger.i(TAG, "onPostExecute()");

    }
}
