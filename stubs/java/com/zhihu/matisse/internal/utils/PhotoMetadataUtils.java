package com.zhihu.matisse.internal.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import java.io.InputStream;

/**
 * Stand-in for Matisse's PhotoMetadataUtils (not served): getBitmapSize reads an image's bounds,
 * scaled down to the screen width when wider, without decoding its pixels.
 */
public final class PhotoMetadataUtils {

    private PhotoMetadataUtils() {
    }

    public static Point getBitmapSize(Uri uri, Activity activity) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream is = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(is, null, options);
        } catch (Exception ignored) {
        }
        int width = options.outWidth;
        int height = options.outHeight;
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        if (width > screenWidth && width > 0) {
            height = (int) ((long) height * screenWidth / width);
            width = screenWidth;
        }
        return new Point(width, height);
    }
}
