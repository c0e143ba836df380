/*
 * Static helpers around one DiskLruCache in the "gif" folder under the app's cache directory,
 * capped at 50 MB with one value per entry. Callers open the cache with openOrCreate, read with
 * getFile, write with put, and finish with close; every one of these accepts a null cache and then
 * does nothing. Keys are the hex MD5 of the URL's UTF-8 bytes, so any URL yields a 32-character
 * key made only of 0-9 and a-f.
 */
package com.jakewharton.disklrucache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * The disk cache of the large images and GIFs the image viewer downloads: one DiskLruCache in the
 * app's cache folder, keyed by the md5 of the image's URL.
 */
public class DiskCacheManager {
    private static final String DIR_NAME = "gif";
    private static final long MAX_SIZE = 50 * 1024 * 1024;

    private static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), DIR_NAME);
    }

    public static DiskLruCache openOrCreate(Context context) {
        try {
            // The value count of 1 means each entry has only index 0, which getFile and put rely
            // on; DiskLruCache discards stored entries when the app version differs from the one
            // in its journal.
            return DiskLruCache.open(getCacheDir(context), 1, 1, MAX_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The cached file of a URL, or null when it isn't cached. */
    public static File getFile(DiskLruCache cache, String url) {
        if (cache == null) {
            return null;
        }
        try {
            String key = keyOf(url);
            DiskLruCache.Snapshot snapshot = cache.get(key);
            if (snapshot == null) {
                return null;
            }
            // The snapshot only proves the entry exists and is closed at once; the path follows
            // DiskLruCache's naming of a clean value file, the key plus ".0" for index 0, and the
            // file can still be evicted after this returns.
            snapshot.close();
            return new File(cache.getDirectory(), key + ".0");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void put(DiskLruCache cache, String url, byte[] bytes) {
        if (cache == null) {
            return;
        }
        try {
            DiskLruCache.Editor editor = cache.edit(keyOf(url));
            // edit returns null while another edit of the same key is open, and the bytes are then
            // dropped.
            if (editor == null) {
                return;
            }
            OutputStream out = editor.newOutputStream(0);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // commit publishes the value only after the stream is closed, and flush writes the
            // journal so the new entry is recorded on disk.
            editor.commit();
            cache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void close(DiskLruCache cache) {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Empties the cache folder. */
    public static void clearGifCache(Context context) {
        DiskLruCache cache = openOrCreate(context);
        if (cache != null) {
            try {
                // delete closes this cache and removes its whole directory, so the instance is not
                // used afterwards; a later openOrCreate recreates the folder.
                cache.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String keyOf(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(url.getBytes("UTF-8"))) {
                // %02x prints a byte argument as its unsigned value, so -1 becomes "ff" without
                // masking.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
