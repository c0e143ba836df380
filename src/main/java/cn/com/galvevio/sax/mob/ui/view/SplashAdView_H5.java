/*
 * Shows an HTML splash ad in a WebView that fills the layout, with an optional skip box in the
 * top-right corner that holds a countdown number. Both constructors create and configure the
 * WebView at once, so callers can attach a WebViewClient and load a page straight after
 * construction. loadUrl sets up the hosting Activity through ActivityHelper before the page loads,
 * which requires the Context given at construction to be an Activity. updateCountDown, from
 * CountDownView, writes the remaining seconds into the skip box once setCouldJumpOver has built
 * it.
 */
package cn.com.galvevio.sax.mob.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galvevio.sax.mob.common.util.ActivityHelper;
import cn.com.galvevio.sax.mob.common.util.DisplayUtils;
import cn.com.galvevio.sax.mob.common.CountDownView;

public class SplashAdView_H5 extends RelativeLayout implements CountDownView {

    /**
     * Public so callers can reach the WebView directly; initWebView runs in both constructors, so
     * it is never null afterwards.
     */
    public WebView webView;

    private LinearLayout jumpLayout;
    private TextView countDownText;
    private TextView skipText;
    /**
     * Kept for loadUrl, which casts it to Activity.
     */
    private Context context;

    public SplashAdView_H5(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebView(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public SplashAdView_H5(Context context) {
        super(context);
        initWebView(context);
    }

    private void initWebView(Context context) {
        this.context = context;
        // Stops a repeated call from adding a second WebView.
        if (webView == null) {
            webView = new WebView(getContext());
            addView(webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(false);
            // Wide viewport with overview mode zooms the page out to the view's width, so pages
            // laid out for a wider screen still fit the splash area.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message,
                                         JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    String s = consoleMessage.message();
                    if (s.contains("Uncaught ReferenceError")) {
                    }
                    return super.onConsoleMessage(consoleMessage);
                }
            });
        }
    }

    public void setWebViewClient(WebViewClient pWebViewClient) {
        // Replaces any client set earlier; the WebView already exists because the constructors
        // create it.
        webView.setWebViewClient(pWebViewClient);
    }

    public void loadUrl(String str) {
        // Throws ClassCastException if the view was built with a Context that is not an Activity;
        // the Activity is set up before the page begins loading.
        ActivityHelper.setupActivity((Activity) context);
        webView.loadUrl(str);
    }

    public void setCouldJumpOver(OnClickListener listener) {
        Context context = getContext();
        // Built only on the first call, so the layout and starting text are fixed then; later
        // calls only swap the click listener.
        if (jumpLayout == null) {
            jumpLayout = new LinearLayout(context);
            jumpLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Added after the WebView, so the skip box draws on top of the page.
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
            // Alpha 0x4C is about 30% opaque black, which keeps the page visible behind the white
            // text.
            roundRectShape.getPaint().setColor(Color.parseColor("#4C000000"));
            jumpLayout.setBackgroundDrawable(roundRectShape);

            skipText = new TextView(context);
            jumpLayout.addView(skipText);
            LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) skipText.getLayoutParams();
            // Padding is 8dp on each side and 3dp top and bottom, so the box is wider than it is
            // tall around the two labels.
            jumpLayout.setPadding(DisplayUtils.dipToPx(8, context), DisplayUtils.dipToPx(3, context),
                    DisplayUtils.dipToPx(8, context), DisplayUtils.dipToPx(3, context));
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
            countDownText.setText("5");
            countDownText.setTextColor(Color.WHITE);
            countDownText.setTextSize(13);
            countDownText.setLayoutParams(clp);
        }
        jumpLayout.setOnClickListener(listener);
    }

    @Override
    public void updateCountDown(long seconds) {
        // Updates are ignored until setCouldJumpOver has created the countdown text.
        if (countDownText != null) {
            countDownText.setText(seconds + "");
        }
    }

}
