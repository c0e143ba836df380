/*
 * Stores bitmaps under their data string in two layers: an LruCache bounded by total pixel bytes,
 * and files compressed with the params' format and quality. addBitmapToCache fills memory and,
 * unless memoryOnly, also writes the disk. getBitmapFromMemCache and getBitmapFromDiskCache read
 * the two layers separately, and the caller picks the order. fileOf ties a key to its disk file
 * through an MD5 hex digest, so keys of any length or characters give valid file names.
 */
package com.sina.weipan.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Two-level cache of decoded images: a memory LRU cache shared by the lists, and a folder of the
 * app's cache named by uniqueName that keeps them across runs. Keys are the image's data (a path
 * or URL); files are named by its md5.
 */
public class ImageCache {
    /**
     * This is a budget in bytes (4194304), measured by sizeOf below. A 640x480 ARGB_8888 bitmap
     * has 2560 row bytes times 480 rows, or 1228800 bytes, so three of them fit before the least
     * recently used is evicted.
     */
    private static final int MEM_CACHE_SIZE = 4 * 1024 * 1024;

    /** How a cache is made: its folder name and the format files are written in. */
    public static class ImageCacheParams {
        public String uniqueName;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = 80;

        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }

    private final File mDiskCacheDir;
    private final ImageCacheParams mParams;
    private LruCache<String, Bitmap> mMemoryCache;

    public ImageCache(Context context, String uniqueName) {
        this(context, new ImageCacheParams(uniqueName));
    }

    public ImageCache(Context context, ImageCacheParams params) {
        mParams = params;
        mDiskCacheDir = new File(context.getCacheDir(), params.uniqueName);
        mMemoryCache = new LruCache<String, Bitmap>(MEM_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public LruCache<String, Bitmap> getMemCache() {
        return mMemoryCache;
    }

    public void addBitmapToCache(String data, Bitmap bitmap, boolean memoryOnly) {
        if (data == null || bitmap == null) {
            return;
        }
        // The memory entry stays even when writing the file below fails.
        mMemoryCache.put(data, bitmap);
        if (memoryOnly) {
            return;
        }
        // The folder is made on the first disk write. The mkdirs result is not checked, so a
        // failure surfaces as the FileOutputStream exception below, which is only printed.
        if (!mDiskCacheDir.exists()) {
            mDiskCacheDir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(data));
            bitmap.compress(mParams.compressFormat, mParams.compressQuality, out);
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

    public void addBitmapToCache(String data, Bitmap bitmap) {
        addBitmapToCache(data, bitmap, false);
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return data == null ? null : mMemoryCache.get(data);
    }

    public Bitmap getBitmapFromDiskCache(String data) {
        if (data == null) {
            return null;
        }
        File file = fileOf(data);
        // The file is decoded at full size with no sampling; the result is null when no file
        // exists for the key.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** Empties the memory cache and this cache's folder. */
    public void clearCaches() {
        mMemoryCache.evictAll();
        // listFiles gives null when the folder was never created, and then there is nothing to
        // delete.
        File[] files = mDiskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileOf(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(data.getBytes("UTF-8"))) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, negative ones
                // included (byte -1 formats as ff), which gives a 32-character file name.
                sb.append(String.format("%02x", b));
            }
            return new File(mDiskCacheDir, sb.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
