/*
 * Both constructors end in the byte-array one: BitmapFactory decodes the bytes, and a failed
 * decode throws IOException, before the bytes are scanned for the loop count.
 */
package pl.droidsonroids.gif;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for android-gif-drawable (its native library can't load on the JVM): shows the first
 * frame of a GIF and reads its loop count from the NETSCAPE2.0 extension (0 = forever, 1 when
 * the extension is absent).
 */
public class GifDrawable extends BitmapDrawable {
    private final int loopCount;

    public GifDrawable(byte[] bytes) throws IOException {
        super(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        if (getBitmap() == null) {
            throw new IOException("not a GIF image");
        }
        loopCount = readLoopCount(bytes);
    }

    public GifDrawable(File file) throws IOException {
        this(readAll(file));
    }

    public int getLoopCount() {
        return loopCount;
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return data;
        } finally {
            in.close();
        }
    }

    private static int readLoopCount(byte[] b) {
        byte[] tag = "NETSCAPE2.0".getBytes();
        outer:
        for (int i = 0; i + tag.length + 4 < b.length; i++) {
            for (int j = 0; j < tag.length; j++) {
                if (b[i + j] != tag[j]) {
                    continue outer;
                }
            }
            int p = i + tag.length;
            if (b[p] == 3 && b[p + 1] == 1) {
                return (b[p + 2] & 0xFF) | ((b[p + 3] & 0xFF) << 8);
            }
        }
        return 1;
    }
}
