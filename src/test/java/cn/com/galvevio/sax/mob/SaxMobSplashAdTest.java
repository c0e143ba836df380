/*
 * Robolectric tests that drive SaxMobSplashAd on a plain Activity. build wires listeners that
 * append names to the shared events list, and each test asserts on those entries. show writes an
 * 8x8 PNG to a temp file, gives it as the testing ad URL and polls the main looper until the ad
 * view lands in the container. The tests cover presenting and skipping, a tap with no listener,
 * and the material check when there is no ad server.
 */
package cn.com.galvevio.sax.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.galvevio.sax.mob.common.SaxMobBrowser;
import cn.com.galvevio.sax.mob.ui.view.SplashAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SaxMobSplashAdTest {

    private final List<String> events = new ArrayList<>();

    private SaxMobSplashAd build(Activity activity) {
        SaxMobSplashAd ad = new SaxMobSplashAd.Builder(activity)
                .setAdunitId("andrsplashscr")
                .setSplashModel(SaxMobSplashAd.SplashModel.EMBEDLOGO)
                .setICheckIsMaterialExistListener(new SaxMobSplashAd.ICheckIsMaterialExistListener() {
                    // The check listener records "unavailable" for the no-material case and
                    // "ready" for the ready case; the last test reads the first of these.
                    public void onMaterialCheck() { events.add("unavailable"); }
                    public void onMaterialReady() { events.add("ready"); }
                })
                .build();
        ad.setSaxMobSplashAdListener(new SaxMobSplashAd.SaxMobSplashAdListener() {
            public void onSplashAdPresent() { events.add("present"); }
            public void onSplashAdDismiss() { events.add("dismiss"); }
            public void onSplashAdClicked() { events.add("clicked"); }
        });
        return ad;
    }

    /** Shows a testing ad of one small PNG in container and returns its view. */
    private SplashAdView show(Activity activity, SaxMobSplashAd ad, RelativeLayout container) throws Exception {
        File png = File.createTempFile("splash", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Testing mode with a file URI points the ad at the local PNG instead of a server.
        ad.setTesting(true);
        ad.setTestingAdUrl(png.toURI().toString());

        ad.splash(activity, container);
        // Polls up to 100 times with 20 ms sleeps, about two seconds, and idles the main looper
        // each round so posted work can add the view. On timeout the container is still empty and
        // getChildAt(0) gives null.
        for (int i = 0; i < 100 && container.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (SplashAdView) container.getChildAt(0);
    }

    @Test
    public void testingAdIsShownAndSkipped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        SplashAdView view = show(activity, build(activity), container);
        assertTrue(events.contains("present"));
        // The skip button is the view's last child, added by setCouldJumpOver.
        ((ViewGroup) view).getChildAt(view.getChildCount() - 1).performClick();
        assertEquals(0, container.getChildCount());
        assertTrue(events.contains("dismiss"));
    }

    /** The listener is optional: without one, a tap still opens the landing page and closes the ad. */
    @Test
    public void tapWithoutAListenerOpensTheLandingPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        SaxMobSplashAd ad = build(activity);
        // Clears the listener that build set, so the tap runs with none.
        ad.setSaxMobSplashAdListener(null);
        show(activity, ad, container).performClick();

        assertEquals(SaxMobBrowser.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void withoutAnAdServerTheMaterialCheckReportsNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        build(activity);
        // Idles the main looper so that any callback posted during build runs before events is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unavailable", events.get(0));
    }
}
