/*
 * Gives subclass adapters a ready thumbnail loader: an ImageFetcher with a cache named
 * "vdisk_thumnail", the theme's picture icon as the loading image, and fade-in turned off.
 */
package com.sina.weipan.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.sina.VDisk.R;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;

/**
 * 带缩略图加载器的 Adapter 基类
 */
public abstract class ShareFriendAdapter extends BaseAdapter {

    /**
     * Shared with subclasses, which pass it to their item views' update methods.
     */
    protected ImageFetcher mImageWorker;

    public ShareFriendAdapter(Context context) {
        mImageWorker = new ImageFetcher(context, 80);
        mImageWorker.setImageCache(new ImageCache(context, "vdisk_thumnail"));
        mImageWorker.setLoadingImage(Utils.getResIdFromAttribute(context, R.attr.picture_icon));
        mImageWorker.setImageFadeIn(false);
    }
}
