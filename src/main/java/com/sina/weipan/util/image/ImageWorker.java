package com.sina.weipan.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads images into ImageViews off the main thread: from the cache when there, else through
 * processBitmap, which subclasses supply. The view shows the loading image meanwhile; a view
 * reused for other data drops the older load.
 */
public abstract class ImageWorker {
    private static final int FADE_IN_TIME = 200;

    protected Context mContext;
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private boolean mFadeInBitmap = true;

    protected ImageWorker(Context context) {
        mContext = context;
    }

    /** Loads data (a path or URL) into the view; the view shows the loading image meanwhile. */
    public void loadImage(Object data, ImageView imageView, boolean isThumbnail) {
        loadImage(data, imageView, mLoadingBitmap, isThumbnail);
    }

    /** As above, showing the image of resource loadingResId meanwhile. */
    public void loadImage(Object data, ImageView imageView, int loadingResId, boolean isThumbnail) {
        loadImage(data, imageView, BitmapFactory.decodeResource(mContext.getResources(), loadingResId), isThumbnail);
    }

    private void loadImage(Object data, ImageView imageView, Bitmap loadingBitmap, boolean isThumbnail) {
        if (data == null || imageView == null) {
            return;
        }
        String key = String.valueOf(data);
        Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
        if (bitmap != null) {
            imageView.setTag(key);
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (key.equals(imageView.getTag())) {
            return;
        }
        imageView.setTag(key);
        if (loadingBitmap != null) {
            imageView.setImageBitmap(loadingBitmap);
        }
        new BitmapWorkerTask(imageView, key, isThumbnail).execute();
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
    }

    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    public void setImageCache(ImageCache cacheCallback) {
        mImageCache = cacheCallback;
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    /** Makes the bitmap of data; null when there is none. Runs off the main thread. */
    protected abstract Bitmap processBitmap(Object data, boolean isThumbnail);

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView imageView;
        private final String key;
        private final boolean isThumbnail;

        BitmapWorkerTask(ImageView imageView, String key, boolean isThumbnail) {
            this.imageView = imageView;
            this.key = key;
            this.isThumbnail = isThumbnail;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromDiskCache(key);
            if (bitmap == null) {
                bitmap = processBitmap(key, isThumbnail);
                if (bitmap != null && mImageCache != null) {
                    mImageCache.addBitmapToCache(key, bitmap);
                }
            } else if (mImageCache != null) {
                mImageCache.addBitmapToCache(key, bitmap, true);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (!key.equals(imageView.getTag())) {
                return;
            }
            if (bitmap == null) {
                imageView.setTag(null);
                return;
            }
            if (mFadeInBitmap) {
                TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                        new ColorDrawable(Color.TRANSPARENT),
                        new BitmapDrawable(mContext.getResources(), bitmap)});
                imageView.setImageDrawable(td);
                td.startTransition(FADE_IN_TIME);
            } else {
                imageView.setImageBitmap(bitmap);
            }
            // the tag marks a load in flight: a row bound again to this key (its icon set first) loads it again
            imageView.setTag(null);
        }
    }
}
