/*
 * Drives the older app's ad screens in Robolectric against a local StubServer started fresh for
 * each test. Tests turn ad switches on in the server's StubData, build the activities, and poll
 * the main looper with waitFor until asynchronous answers reach the screen. The helpers build on
 * one another: signIn feeds splashAdsOn, which feeds splashShowingAnAd, and hotTab also begins
 * with signIn. Moves between screens are checked by reading the next intent each shadow activity
 * started. Teardown clears AdRequest's material URL, waits for the session's tasks, and only then
 * stops the server, so late background requests still get answers.
 */
package com.sina.weipan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galvevio.sax.mob.AdRequest;
import cn.com.galvevio.sax.mob.common.SaxMobBrowser;
import cn.com.galvevio.sax.mob.ui.view.SplashAdView;

import com.galribex.interfaces.AdNativeInterface;
import com.galribex.natives.AdNativeManager;
import com.galribex.natives.NativeAdInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.Version;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.utils.Constants;
import com.sina.vdisk2.testing.Screens;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.async.SinaAdDownloadAsyncTask;
import com.sina.weipan.sinaeye.SinaAdBrowser;
import com.sina.weipan.sinaeye.SinaFeedAdBrowser;
import com.sina.weipan.testing.OlderStandInSession;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubData;
import stubserver.StubServer;

/** The older version's ads: the splash-ad screen, the native ads among the hot files, the sinaeye feed page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class OlderAdScreensTest {
    /**
     * Started in startServer and stopped in stop, so each test talks to its own server.
     */
    private StubServer server;
    /**
     * The server's live model; each change the tests make to it is made while holding its monitor.
     */
    private StubData data;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startLocal();
        data = server.data();
        context = RuntimeEnvironment.getApplication();
        // VDiskApplication keeps the process's one instance; each test has an application of its own
        java.lang.reflect.Field instance = VDiskApplication.class.getDeclaredField("application");
        instance.setAccessible(true);
        // The receiver is null because the field is static; clearing it keeps a previous test's
        // instance from being handed out.
        instance.set(null, null);
    }

    @After
    public void stop() throws Exception {
        // Undoes the file URI that splashShowingAnAd sets, so a later test does not get that
        // temporary PNG as its ad material.
        AdRequest.setMaterialUrl(null);
        // the splash screens ask for the task banner as they hand on
        OlderStandInSession.awaitTasks();
        server.stop();
    }

    /** Runs the main looper, without moving its clock, until the condition holds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // 3000 rounds with a 10 ms sleep each allow roughly 30 seconds of waiting before the
        // AssertionError.
        for (int i = 0; i < 3000; i++) {
            // Runs whatever is already due. The condition is only checked after this, so even a
            // condition that is already true costs one idle pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            // Gives worker threads and the server real time to answer, because idling alone does
            // not run them.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // A null from Screens.find casts to null, and the waitFor conditions rely on that to mean
        // "not there yet".
        return type.cast(Screens.find(view, type::isInstance));
    }

    private static String next(Activity from) {
        // Robolectric removes the intent from the queue as it returns it, so a second call checks
        // whether anything else was started (see the two calls after the ad click).
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Expects an explicit intent. An intent with no component would throw here, which is why
        // the aggregator tap test reads the action itself.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void signIn() {
        // Signs in against this test's server and then turns the push setting off before any main
        // screen is built.
        OlderStandInSession.signIn(server);
        com.sina.weipan.push.PushHelper.updatePushSetting(context, false);
    }

    /** A signed-in user back on this version; SplashAdActivity stores the server's splash-ad switch. */
    private void splashAdsOn(boolean on) throws Exception {
        signIn();
        // Stores the current version code under IS_FIRST_USED, so the app sees a user returning to
        // this same version.
        context.getSharedPreferences(Constants.GUIDE_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(Constants.IS_FIRST_USED, Version.getVerCode(context)).commit();
        synchronized (data) {
            // "29" is the switch SplashAdActivity reads; the caller's value decides whether splash
            // ads are on.
            data.ads.put("29", on);
        }
        Robolectric.buildActivity(SplashAdActivity.class).setup();
        // The default is !on, so a missing preference never satisfies the check. For on = true the
        // default is false, and the loop ends only once SplashAdActivity has stored true.
        waitFor(() -> context.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE)
                        .getBoolean("show_spalsh_ad", !on) == on);
        // what that screen started is not the screen under test's
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** SplashAdActivity2 once it shows the ad network's material. */
    private ActivityController<SplashAdActivity2> splashShowingAnAd() throws Exception {
        // An 8×8 ARGB bitmap saved as PNG; the quality value of 100 has no effect on PNG output.
        File png = File.createTempFile("splash", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // AdRequest is pointed at the local file, so the ad material loads without the network.
        AdRequest.setMaterialUrl(png.toURI().toString());
        splashAdsOn(true);
        final ActivityController<SplashAdActivity2> splash = Robolectric.buildActivity(SplashAdActivity2.class).setup();
        // Waits for the ad view to be added to the decor view; the next two lines check it is
        // visible and that the splash is still holding the screen.
        waitFor(() -> find(splash.get().getWindow().getDecorView(), SplashAdView.class) != null);
        assertTrue(find(splash.get().getWindow().getDecorView(), SplashAdView.class).isShown());
        assertNull(next(splash.get()));
        return splash;
    }

    @Test
    public void splashAdShowsTheAdAndSkippingHandsOnToTheMainScreen() throws Exception {
        Activity splash = splashShowingAnAd().get();
        // the ad has the screen: no title bar over it
        assertTrue(splash.getActionBar() == null || !splash.getActionBar().isShowing());
        // Screens.seen returns the view it is given, so the call can be chained.
        SplashAdView ad = Screens.seen(find(splash.getWindow().getDecorView(), SplashAdView.class));
        // the skip button is the ad view's last child
        Screens.seen(ad.getChildAt(ad.getChildCount() - 1)).performClick();
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void clickedSplashAdOpensItsPageAndTheSplashHandsOnOnReturn() throws Exception {
        ActivityController<SplashAdActivity2> splash = splashShowingAnAd();
        // A click on the ad itself, not on its skip child, opens the ad's page.
        find(splash.get().getWindow().getDecorView(), SplashAdView.class).performClick();
        assertEquals(SaxMobBrowser.class.getName(), next(splash.get()));
        // Only the browser was started: the splash does not move on while its page is open.
        assertNull(next(splash.get()));

        // Pausing and then resuming stands for the user coming back from the browser, and only
        // that moves the splash on to MainActivity.
        splash.pause().resume();
        assertEquals(MainActivity.class.getName(), next(splash.get()));
    }

    /** The text view inside view whose text starts with the given words. */
    private static TextView text(View view, String start) {
        // Returns the first TextView found whose text begins with start, or null when no such view
        // exists.
        return (TextView) Screens.find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(start));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAggregatorsSplashAdShowsThroughItsGdtAdapterAndSkippingHandsOnOrAtOnceWhenAdsAreOff() throws Exception {
        // Turns the server's splash switch on; this first half of the test covers the case where
        // the ad shows.
        splashAdsOn(true);
        Activity splash = Robolectric.buildActivity(SplashAdActivity2.class).setup().get();
        // One idle pass without moving the clock is enough for the ad text to be on screen.
        shadowOf(Looper.getMainLooper()).idle();
        View window = splash.getWindow().getDecorView();
        Screens.seen(text(window, "广告"));
        // the ad holds the splash past the three seconds it waits for one
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(next(splash));
        Screens.save(splash, "older-aggregator-splash");
        // Clicking the text that begins with 跳过 ends the ad, and MainActivity is the next screen
        // started.
        Screens.seen(text(window, "跳过")).performClick();
        assertEquals(MainActivity.class.getName(), next(splash));

        // Second half: with the switch stored as off, the splash starts MainActivity on its first
        // idle pass and shows no ad.
        splashAdsOn(false);
        Activity off = Robolectric.buildActivity(SplashAdActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), next(off));
    }

    @Test
    public void aTappedAggregatorSplashAdOpensItsPageAndTheSplashHandsOnOnReturn() throws Exception {
        splashAdsOn(true);
        ActivityController<SplashAdActivity2> splash = Robolectric.buildActivity(SplashAdActivity2.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.seen(text(splash.get().getWindow().getDecorView(), "广告")).performClick();
        // The tap starts an implicit ACTION_VIEW intent that has no component, so its action is
        // checked directly instead of going through next().
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash.get()).getNextStartedActivity().getAction());
        // the person is on the landing page while the ad runs out
        splash.pause();
        // Moves the clock 6 seconds while the activity is paused, past the 3 seconds the earlier
        // test waits; still nothing is started.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(next(splash.get()));

        // Coming back to the splash is what hands on to the main screen.
        splash.resume();
        assertEquals(MainActivity.class.getName(), next(splash.get()));
    }

    @Test
    public void aNativeRequestOfTheAggregatorIsFilledThroughItsGdtAdapter() throws Exception {
        OlderStandInSession.onWifiWithCard(context);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdNativeManager manager = new AdNativeManager(activity, Constants.ADVIEW_KEY);
        // A one-element array lets the anonymous listener write the result, because the locals it
        // captures must be effectively final.
        final List<?>[] ads = new List<?>[1];
        manager.setAdNativeInterface(new AdNativeInterface() {
            @Override
            public void onReceivedAd(List<?> received) {
                ads[0] = received;
            }

            @Override
            public void onFailedReceivedAd(String reason) {
            }
        });
        // Asks for two ads; the assertion expects exactly that count.
        manager.requestAd(2);
        waitFor(() -> ads[0] != null);
        assertEquals(2, ads[0].size());
        NativeAdInfo ad = (NativeAdInfo) ads[0].get(0);
        assertEquals("广告", ad.getTitle());
        // The origin's type shows the ad was filled through the NativeADDataRef SDK path and not
        // by some other source.
        assertTrue(ad.getOrigin() instanceof NativeADDataRef);
    }

    /** Opens the main screen's hot-file tab once the native-ad settings are in. */
    private MainActivity hotTab() throws Exception {
        signIn();
        // Clears the static first, so the wait below sees this MainActivity's fresh load and not a
        // value left from an earlier run.
        VDiskApplication.sSinaNativeAdConfigEntry = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> VDiskApplication.sSinaNativeAdConfigEntry != null);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("hotdownload");
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nativeAdShowsAmongTheHotFilesAndOpensItsPage() throws Exception {
        synchronized (data) {
            data.ads.put("15", true);
            // splash ads on too, and enough hot files for a second ad row
            data.ads.put("29", true);
            for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
                // Puts a file into user 2002's disk with its own name as UTF-8 content and shares
                // it with a null access code, which adds three more hot-file rows.
                data.share(data.bySinaUid("2002"), data.put(data.bySinaUid("2002"), "/" + name, StubData.utf8(name)).path, null);
            }
        }
        MainActivity main = hotTab();
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_recommend_hotfile_list))
                .getRefreshableView();
        // the share list's first ad spot is its first row, once the list is done paging (its footer gone):
        // the ad's picture (not the unknown-file icon) and its mark
        final int row = list.getHeaderViewsCount();
        Bitmap unknown = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.unknow_file_icon);
        // The centre pixel of the placeholder icon. An ad row whose icon still has this colour has
        // not loaded its picture yet.
        final int unknownColour = unknown.getPixel(unknown.getWidth() / 2, unknown.getHeight() / 2);
        // Waits for all of these together: paging finished, the row drawn, more than five items,
        // an ad entry at the row, and an icon whose colour differs from the placeholder.
        waitFor(() -> list.getFooterViewsCount() == 0 && list.getChildCount() > row && list.getAdapter().getCount() > 5
                && ((VDiskAPI.ShareEntry) list.getAdapter().getItem(row)).adEntry != null
                && Screens.middleColour(Screens.seen(list.getChildAt(row).findViewById(R.id.iv_hot_file_recommend_item_icon))) != unknownColour);
        Screens.save(main, "older-hot-files-native-ad");
        assertEquals("spot 15", ((VDiskAPI.ShareEntry) list.getAdapter().getItem(row)).adEntry.title);
        Screens.seen(list.getChildAt(row).findViewById(R.id.iv_ad_tag));
        // No item may carry the splash spot's ad, even though switch "29" is on as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            VDiskAPI.ShareEntry entry = (VDiskAPI.ShareEntry) list.getAdapter().getItem(i);
            assertTrue(entry == null || entry.adEntry == null || !entry.adEntry.title.equals("spot 29"));
        }

        Screens.tap(list.getChildAt(row));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SinaAdBrowser.class.getName(), page.getComponent().getClassName());
        // The browser is built from the started intent, so it gets the extras the list row put on
        // it.
        Activity browser = Robolectric.buildActivity(SinaAdBrowser.class, page).setup().get();
        assertEquals("https://ads.example/15",
                shadowOf((WebView) browser.findViewById(R.id.ad_webview)).getLastLoadedUrl());
        // its bar shows back, forward, reload and close, and a finger on close ends the page
        Screens.settle(browser);
        Screens.save(browser, "older-ad-page");
        // Each bar control except close must be on screen; close is then tapped.
        for (int control : new int[]{R.id.iv_back, R.id.iv_forward, R.id.iv_refresh}) {
            Screens.seen(browser.findViewById(control));
        }
        Screens.tap(browser.findViewById(R.id.iv_cancel));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void sinaeyeEntryShowsWhenTheServerSaysAndOpensTheFeedAdPage() throws Exception {
        synchronized (data) {
            // The server's "23" switch is what makes the sinaeye entry appear.
            data.ads.put("23", true);
        }
        MainActivity main = hotTab();
        final View entry = main.findViewById(R.id.fl_sinaeye);
        waitFor(() -> entry.getVisibility() == View.VISIBLE);

        // The click is on the image inside the entry's frame, not on the frame.
        main.findViewById(R.id.iv_sinaeye).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SinaFeedAdBrowser.class.getName(), page.getComponent().getClassName());
        Activity feed = Robolectric.buildActivity(SinaFeedAdBrowser.class, page).setup().get();
        String url = shadowOf((WebView) feed.findViewById(R.id.ad_webview)).getLastLoadedUrl();
        // The trailing "&" requires more parameters to follow app key and app rid.
        assertTrue(url, url.startsWith("http://d2.feedads.example/demo/FeedPage/index.html?appkey="
                + Constants.SINAEYE_APP_KEY + "&apprid=" + Constants.SINAEYE_APP_RID + "&"));
    }

    @Test
    public void theFeedAdPageOnAPhoneWhoseModelNameHasSpacesLoadsAWellFormedAddress() throws Exception {
        // A device model containing spaces.
        ShadowBuild.setModel("Redmi Note 8 Pro");
        Activity feed = Robolectric.buildActivity(SinaFeedAdBrowser.class).setup().get();
        String url = shadowOf((WebView) feed.findViewById(R.id.ad_webview)).getLastLoadedUrl();
        // new URI throws on a raw space, so this only passes if the spaces were encoded. getQuery
        // then decodes them back, so the query's end matches the model name exactly.
        assertTrue(url, new URI(url).getQuery().endsWith("&devicemodel=Redmi Note 8 Pro"));
    }

    @Test
    public void anAppAdWhoseDownloadTheServerCannotFindStartsNoInstall() throws Exception {
        signIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built by hand, with no server listing; its URL is one the stub server has no download
        // for.
        final VDiskAPI.SinaNativeAdEntry ad = new VDiskAPI.SinaNativeAdEntry();
        ad.title = "spot 65";
        ad.templateid = "65";
        ad.url = "https://ads.example/65.apk";
        SinaAdDownloadAsyncTask.start(activity, ad);
        // The test takes the URL leaving sDownloadUrls as the task having finished.
        waitFor(() -> !SinaAdDownloadAsyncTask.sDownloadUrls.contains(ad.url));
        // no installer is opened on the server's error page
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
