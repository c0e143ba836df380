package com.sina.weipan.gallery;

import android.os.Bundle;

import com.sina.weipan.activity.upload.UploadGalleryListActivity;
import com.sina.weipan.global.VDiskApplication;

/**
 * The photo (mType 0) or video (mType 1) picker of the upload screens: the gallery list reads the
 * kind from VDiskApplication.mType, which is set here from the caller's extra.
 */
public class GalleryExploerActivity extends UploadGalleryListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        VDiskApplication.getInstance().mType = getIntent().getIntExtra("mType", 0);
        super.onCreate(savedInstanceState);
    }
}
