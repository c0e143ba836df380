/*
 * Decodes GIF bytes into a Movie and draws it stretched to the view's size. After startPlay it
 * redraws itself continuously, picking each frame from the elapsed time. Without a decodable movie
 * it draws like a plain ImageView.
 */
package cn.com.galvevio.sax.mob.ui.view.gif;

import android.content.Context;
import android.graphics.Movie;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.widget.ImageView;

/** An image view that plays GIF bytes, stretched over the view, once started. */
public class GifImageView extends ImageView {
    private Movie movie;
    private long startTime;
    private boolean playing;

    public GifImageView(Context context) {
        super(context);
    }

    public void setBytes(byte[] bytes) {
        // The bytes must be non-null; a failed decode leaves movie null, and onDraw then falls
        // back to the ImageView drawing.
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
    }

    public void startPlay() {
        if (movie != null) {
            playing = true;
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stopPlay() {
        playing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        // A zero duration, as for a single-frame image, is replaced by 1000 ms so the modulo below
        // never divides by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // Loops by elapsed time: with duration 1000 and 2500 ms since startPlay, frame time 500 is
        // shown. When not playing, the first frame is shown.
        movie.setTime(playing ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
        canvas.save();
        // Scales the movie's own size to the view separately on each axis, so the aspect ratio is
        // not kept.
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Requests the next draw at once while playing. After stopPlay, the next draw shows frame
        // 0 and stops the loop.
        if (playing) {
            invalidate();
        }
    }
}
