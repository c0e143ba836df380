package com.sina.weipan.gallery.select;

import android.content.Context;

import com.sina.weipan.activity.upload.UploadGalleryListFinishAdapter;

/**
 * Loads the video thumbnails of the uploaded-files grid for positions mStartIndex up to, but not
 * including, mEndIndex.
 */
public class VideoFinishLoadTask extends VideoLoadTask {

    public VideoFinishLoadTask(Context context, UploadGalleryListFinishAdapter adapter, int _start_index, int _end_index) {
        super(context, adapter, _start_index, _end_index);
    }
}
