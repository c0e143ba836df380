/*
 * Image helpers: a static per-resource cache of decoded icons, sampled decoding of image files, a
 * rounded-corner copy of a bitmap, and the cache folder for large thumbnails.
 */
package com.sina.weipan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import java.io.File;

/**
 * Bitmaps for the lists and viewers: the file-type icons (decoded once), scaled-down images,
 * rounded avatars, and the folder of large thumbnails.
 */
public class BitmapUtils {

    /**
     * Keyed by drawable resource id; nothing here removes an entry, so decoded icons stay for the
     * life of the process.
     */
    private static final SparseArray<Bitmap> sFileIcons = new SparseArray<Bitmap>();

    public static Bitmap getFileIcon(Context context, int resId) {
        Bitmap icon = sFileIcons.get(resId);
        // A failed decode stores null, which reads back as missing, so it is tried again next
        // time.
        if (icon == null) {
            icon = BitmapFactory.decodeResource(context.getResources(), resId);
            sFileIcons.put(resId, icon);
        }
        return icon;
    }

    /** Decodes the file sampled down so that it is about the given size or larger. */
    public static Bitmap getScaledBitmap(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int inSampleSize = 1;
        // Doubles the sample size while the halved image still covers the request: a 4000x3000
        // image asked for 1000x700 gets 4 (1000x750), since 8 would give 500x375.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // The white rounded rectangle on a transparent canvas is a mask; with SRC_IN the bitmap is
        // drawn only where the mask is, so the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** The folder (ending with "/") that holds the large thumbnails; made when absent. */
    public static String createBigThumbnail(Context context) {
        File dir = new File(context.getCacheDir(), "big_thumbnail");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }
}
