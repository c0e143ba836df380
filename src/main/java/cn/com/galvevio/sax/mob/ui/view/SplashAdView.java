/*
 * Shows a splash ad image that fills the layout, with an optional skip box in the top-right corner
 * that holds a countdown number. setImageBytes creates the full-size image view on its first call.
 * It hands GIF data to that view for delayed animated playback and decodes other formats into a
 * still drawable. If the delayed start fires while the window is hidden, playPending records it
 * and onWindowVisibilityChanged starts playback later; that method also stops playback whenever
 * the window stops being visible.
 */
package cn.com.galvevio.sax.mob.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galvevio.sax.mob.common.util.DisplayUtils;
import cn.com.galvevio.sax.mob.common.CountDownView;
import cn.com.galvevio.sax.mob.ui.view.gif.GifImageView;

import java.io.ByteArrayInputStream;

public class SplashAdView extends RelativeLayout implements CountDownView {

    private GifImageView gifView;
    private LinearLayout jumpLayout;
    private TextView countDownText;
    private TextView skipText;

    /**
     * Starts true and only changes through setIsViewSuccessed; callers read it back with
     * isViewSuccessed.
     */
    private boolean viewSuccessed = true;

    /**
     * Set when the delayed GIF start fires while the window isn't visible, and cleared once
     * playback starts on return to visibility.
     */
    private boolean playPending;

    public SplashAdView(Context context) {
        super(context);
    }

    /**
     * 是否可以跳过
     */
    public void setCouldJumpOver(OnClickListener listener) {
        // The skip box is built only on the first call, so its layout and starting text are fixed
        // then; later calls only replace the click listener.
        Context context = getContext();
        if (jumpLayout == null) {
            jumpLayout = new LinearLayout(context);
            jumpLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(jumpLayout);
            // addView attached default RelativeLayout params, so they can be cast and edited here
            // and then reapplied.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) jumpLayout.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            int margin = DisplayUtils.dipToPx(20, context);
            lp.setMargins(0, margin, margin, 0);
            lp.addRule(ALIGN_PARENT_RIGHT);
            jumpLayout.setLayoutParams(lp);

            ShapeDrawable roundRectShape = new ShapeDrawable(new RectShape());
            // Alpha 0x4C is 76 of 255, about 30% opaque black, so the ad stays visible behind the
            // white text.
            roundRectShape.getPaint().setColor(Color.parseColor("#4C000000"));
            jumpLayout.setBackgroundDrawable(roundRectShape);

            skipText = new TextView(context);
            jumpLayout.addView(skipText);
            LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) skipText.getLayoutParams();
            jumpLayout.setPadding(DisplayUtils.dipToPx(3, context), DisplayUtils.dipToPx(5, context),
                    DisplayUtils.dipToPx(8, context), DisplayUtils.dipToPx(5, context));
            tlp.gravity = Gravity.CENTER_VERTICAL;
            skipText.setText("跳过广告");
            skipText.setTextColor(Color.WHITE);
            skipText.setTextSize(13);
            skipText.setLayoutParams(tlp);

            countDownText = new TextView(context);
            jumpLayout.addView(countDownText);
            LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) countDownText.getLayoutParams();
            clp.setMargins(DisplayUtils.dipToPx(8, context), 0, 0, 0);
            clp.gravity = Gravity.CENTER_VERTICAL;
            // Placeholder shown until the first updateCountDown call.
            countDownText.setText("3");
            countDownText.setTextColor(Color.WHITE);
            countDownText.setTextSize(13);
            countDownText.setLayoutParams(clp);

        }
        jumpLayout.setOnClickListener(listener);
    }


    public void setCountDownViewText() {
    }

    public void setImageBytes(byte[] imgBytes, final long showTilme) {
        // The signature check below reads three bytes, so null or shorter input returns at once
        // and leaves the view unchanged.
        if (imgBytes == null || imgBytes.length < 3) {
            return;
        }
        if (gifView == null) {
            gifView = new GifImageView(getContext());
            gifView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Children added later draw above earlier ones.
            addView(gifView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        byte byte0 = imgBytes[0];
        byte byte1 = imgBytes[1];
        byte byte2 = imgBytes[2];
        // Only data starting with the three GIF signature bytes is animated; every other format is
        // decoded once as a still image.
        if (byte0 == 'G' //71
                && byte1 == 'I' //73
                && byte2 == 'F'){//70
            gifView.setBytes(imgBytes);
            // The Handler binds to the calling thread's Looper, so this method needs a thread with
            // one; showTilme is the delay in milliseconds before playback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getWindowVisibility() == VISIBLE) {
                        gifView.startPlay();
                    } else {
                        playPending = true;
                    }
                }
            }, showTilme);

        }else{
            Drawable drawable = Drawable.createFromStream(new ByteArrayInputStream(imgBytes), "");
            gifView.setImageDrawable(drawable);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Becoming visible restarts playback only when a delayed start was missed, so a GIF
        // stopped by hiding stays stopped unless playPending was set.
        if (visibility != VISIBLE && gifView != null) {
            gifView.stopPlay();
        } else if (visibility == VISIBLE && playPending && gifView != null) {
            playPending = false;
            gifView.startPlay();
        }
    }

    @Override
    public void updateCountDown(long seconds) {
        // Updates are ignored until setCouldJumpOver has created the countdown text.
        if (countDownText != null)
            countDownText.setText(seconds+"");
    }

    public void setIsViewSuccessed(boolean viewSuccessed) {
        this.viewSuccessed = viewSuccessed;
    }

    public boolean isViewSuccessed() {
        return viewSuccessed;
    }
}
