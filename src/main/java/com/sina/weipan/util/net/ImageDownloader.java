/*
 * Shows remote images in ImageViews, running one AsyncTask per request and keeping a process-wide
 * URL-to-Bitmap map shared by every instance. Each view's tag records the URL it asked for last,
 * and the task checks it after downloading so that a recycled view is not overwritten. The two
 * static methods are separate helpers that read and write PNG files at given paths.
 */
package com.sina.weipan.util.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixsalix.net.RESTUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads pictures at URLs into ImageViews (app icons), keeping them for the rest of the run;
 * a view reused for another URL drops the older download. Also reads and writes bitmaps at local
 * paths.
 */
public class ImageDownloader {
    /**
     * Entries are never removed, so each decoded image stays in memory for the process. Access is
     * synchronized because tasks write the map from background threads while download reads it on
     * the main thread.
     */
    private static final Map<String, Bitmap> sCache = new HashMap<String, Bitmap>();

    public void download(String url, ImageView imageView) {
        if (url == null) {
            return;
        }
        Bitmap cached;
        synchronized (sCache) {
            cached = sCache.get(url);
        }
        // The tag is set before either branch, so an older task for this view sees a different URL
        // and does nothing.
        imageView.setTag(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Two views asking for the same uncached URL each start their own download.
        new DownloadTask(url, imageView).execute();
    }

    public static Bitmap getBitmapFromLocalCache(String path) {
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    public static void saveBitmapToLocalCache(String path, Bitmap bitmap) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect; write failures are only
            // printed.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        /**
         * The reference is weak so a pending download does not keep a discarded view alive;
         * onPostExecute skips a view that has already been collected.
         */
        private final WeakReference<ImageView> imageViewRef;

        DownloadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(RESTUtility.localUrl(url)).openConnection();
                InputStream in = conn.getInputStream();
                try {
                    // decodeStream returns null for data it cannot decode, and such a result is
                    // neither cached nor shown.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        // The bitmap is stored even if the view has since moved on, so a later
                        // request for this URL is served from memory.
                        synchronized (sCache) {
                            sCache.put(url, bitmap);
                        }
                    }
                    return bitmap;
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = imageViewRef.get();
            if (bitmap != null && imageView != null && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
