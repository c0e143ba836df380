/*
 * Clips a shape out of a canvas. On Android P and later this uses clipOutRect or clipOutPath;
 * earlier versions use the deprecated Region.Op.XOR. XOR gives the same result only while the
 * shape lies inside the current clip.
 */
package com.sina.vdisk2.reader;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;

public class CanvasClipUtil {

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipOutRect(rectF);
        } else {
            //noinspection deprecation
            canvas.clipRect(rectF, Region.Op.XOR);
        }
    }

    public static void clipOutPath(Canvas canvas, Path path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipOutPath(path);
        } else {
            //noinspection deprecation
            canvas.clipPath(path, Region.Op.XOR);
        }
    }

}
