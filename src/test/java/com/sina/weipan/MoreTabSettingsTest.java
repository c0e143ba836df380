/*
 * Drives the older more tab through Robolectric against a local StubServer, one user action at a
 * time. Before each test the server starts and a session signs in to it; after each test the
 * session's background tasks are awaited before the server stops, so no request outlives the
 * server. Each test hosts MoreFragment in a bare SherlockFragmentActivity, taps an entry, builds
 * the activity that tap asked for from the recorded intent, and then checks both the screens and
 * the server's stored data, such as quota, check-ins, feedback, orders, contacts and uploaded
 * files. Helpers drag views into sight before touching them, read typed list entries, count served
 * requests and drain started services. A small ContentProvider backed by an in-memory SQLite
 * database serves the MediaStore authority for the photo backup test.
 */
package com.sina.weipan;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static com.sina.weipan.MoreTabJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.VDiskAPI;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.vdisk2.testing.Screens;
import com.sina.utils.Constants;
import com.sina.vdisk2.testing.ContactsProviderFake;
import com.sina.weipan.activity.BackUpSettingActivity;
import com.sina.weipan.activity.BackupChooseDirActivity;
import com.sina.weipan.activity.EyeCareActivity;
import com.sina.weipan.activity.FeedBackActivity;
import com.sina.weipan.activity.HelpActivity;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.activity.SettingActivity;
import com.sina.weipan.activity.VDiskAgreementActivity;
import com.sina.weipan.activity.VDiskRecommonedReaderAppActivity;
import com.sina.weipan.activity.VDiskSignInDialog;
import com.sina.weipan.activity.VDiskTaskActivity;
import com.sina.weipan.activity.VDiskVersionActivity;
import com.sina.weipan.activity.hotfiles.HotFileCategoryAppListActivity;
import com.sina.weipan.backup.BackupService;
import com.sina.weipan.backup.VDiskBootReceiver;
import com.sina.weipan.contact.ContactBackupActivity;
import com.sina.weipan.fragment.MoreFragment;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.passcodelock.PasscodeLockCloseActivity;
import com.sina.weipan.passcodelock.PasscodeLockManagerActivity;
import com.sina.weipan.passcodelock.PasscodeLockUnLockActivity;
import com.sina.weipan.passcodelock.PasscodeLockUpdateActivity;
import com.sina.weipan.pay.VIPManager;
import com.sina.weipan.pay.VIPPayActivity;
import com.sina.weipan.push.PushHelper;
import com.sina.weipan.testing.OlderStandInSession;
import com.sina.weipan.util.AccessTokenKeeper;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import stubserver.StubData;
import stubserver.StubServer;

/** The older more tab's entries as a user taps them, on the stand-in server through the older SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MoreTabSettingsTest {
    /**
     * Bytes per megabyte, used to turn quota changes in bytes into the whole megabytes the
     * messages show. For example, a gain of 20971520 bytes divided by MB gives 20. Because it is a
     * long, 1024 * MB is computed in long arithmetic.
     */
    private static final long MB = 1024L * 1024;

    /**
     * Set afresh before each test. Some tests lock server.data() while they change or read what
     * the server holds.
     */
    private StubServer server;
    /**
     * The server's mail account. Tests read and change its quota, vip flag, check-ins, following
     * list and contacts directly to check what requests did.
     */
    private StubData.Account account;
    private Context ctx;

    /**
     * Order matters here: the server must run before its data is read and before the session signs
     * in against it.
     */
    @Before
    public void signIn() throws Exception {
        server = StubServer.startLocal();
        ctx = RuntimeEnvironment.getApplication();
        account = server.data().mailAccount;
        OlderStandInSession.signIn(server);
    }

    /**
     * Awaiting the session's tasks first lets any work still talking to the server finish before
     * the server is stopped.
     */
    @After
    public void stop() throws Exception {
        OlderStandInSession.awaitTasks();
        server.stop();
    }

    /**
     * Builds a bare host activity and adds MoreFragment to it. The theme is set before setup() so
     * it applies when the content is created.
     */
    private static SherlockFragmentActivity openMoreTab() {
        ActivityController<SherlockFragmentActivity> host = Robolectric.buildActivity(SherlockFragmentActivity.class);
        host.get().setTheme(R.style.Theme_Weipan);
        SherlockFragmentActivity main = host.setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commit();
        // commit() only schedules the add. Running the pending transaction here makes the
        // fragment's views exist when this returns, so callers can find them with findViewById at
        // once.
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    /** Taps an entry of the more tab and starts the screen it asks for. */
    private static <T extends Activity> T tap(Activity main, int entry, Class<T> screen) {
        main.findViewById(entry).performClick();
        // This consumes the intent the click recorded. If the click started nothing, it is null
        // and the next line throws a NullPointerException.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the recorded intent itself, so any extras the tab put on it
        // reach the new activity.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** A finger drags the screen up until the view is wholly on it, then taps it where it is seen. */
    private static void touch(Window.Callback window, View view) {
        Rect shown = new Rect();
        // Tries at most ten drags. It stops once getGlobalVisibleRect reports the view on screen
        // with a visible height equal to the view's full height.
        for (int i = 0; i < 10 && !(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight()); i++) {
            // Each drag starts at the middle of the root view's width and three quarters of the
            // way down its height.
            float x = view.getRootView().getWidth() / 2f, y = view.getRootView().getHeight() * 3 / 4f;
            long down = SystemClock.uptimeMillis();
            // Sends 22 events: DOWN at step 0, MOVE for steps 1 to 20, and UP at step 21. Y falls
            // by 10 px per step, capped at step 20, so UP lands where the last MOVE did, 200 px
            // above the start.
            for (int step = 0; step <= 21; step++) {
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y - Math.min(step, 20) * 10, 0));
                // Advances the main looper by about one frame between events, so scrolling views
                // see motion spread over time.
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            }
            // Lets the screen settle after each drag before the visibility test runs again.
            Screens.settle((Activity) window);
        }
        // Taps whether or not ten drags brought the view fully into sight.
        Screens.tap(view);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen has no view with that id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Counts exact matches among every request the server has recorded. Requests are written as
     * method and path, as in "POST /2/weibo/checkin".
     */
    private int served(String request) {
        int n = 0;
        for (String r : server.requests()) if (r.equals(request)) n++;
        return n;
    }

    /**
     * The first tap signs in and shows the result dialog. The second tap, after the label changes,
     * earns more space and sends exactly one weibo check-in request.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDailySignInEarnsSpaceOnceAndTheSecondTapPostsToWeibo() throws Exception {
        long quota = account.quota;
        SherlockFragmentActivity main = openMoreTab();
        // The sign-in label appears only once the tab has loaded its state, so touching earlier
        // could hit a button in another state.
        waitFor(() -> ctx.getString(R.string.btn_qiandao_text).equals(text(main, R.id.tv_btn_sign)));

        touch(main, main.findViewById(R.id.tv_btn_sign));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VDiskSignInDialog);
        Dialog signed = ShadowDialog.getLatestDialog();
        // The expected text is built from the quota the server actually added. For example, a 20
        // MB gain formats the message with 20.
        assertEquals(ctx.getString(R.string.sign_in_succ_label, (account.quota - quota) / MB),
                ((TextView) signed.findViewById(R.id.tvSignInResult)).getText().toString());
        assertEquals(1, account.checkIns.size());
        Screens.save(signed.getWindow(), "older-sign-in-dialog");
        Rect ok = new Rect(), close = new Rect();
        Screens.seen(signed.findViewById(R.id.btnSignInOk)).getGlobalVisibleRect(ok);
        Screens.seen(signed.findViewById(R.id.btnSignInClose)).getGlobalVisibleRect(close);
        // The OK and close buttons must share a top edge and must not overlap, so they sit side by
        // side.
        assertTrue(ok.top == close.top && !Rect.intersects(ok, close));
        touch(signed, signed.findViewById(R.id.btnSignInClose));
        assertFalse(signed.isShowing());

        // After the dialog closes, the same button's label switches to the send-to-weibo label.
        waitFor(() -> ctx.getString(R.string.send_weibo_label).equals(text(main, R.id.tv_btn_sign)));
        // A snapshot of the quota after the first reward, so the second reward can be measured on
        // its own.
        long signedQuota = account.quota;
        touch(main, main.findViewById(R.id.tv_btn_sign));
        // Waits for both the final label and a quota above the snapshot, so the toast checked
        // below belongs to this reward.
        waitFor(() -> ctx.getString(R.string.sign_in_done).equals(text(main, R.id.tv_btn_sign)) && account.quota > signedQuota);
        assertFalse(main.findViewById(R.id.btn_sign).isEnabled());
        assertEquals(ctx.getString(R.string.send_weibo_succ, (account.quota - signedQuota) / MB), ShadowToast.getTextOfLatestToast());
        assertEquals(1, served("POST /2/weibo/checkin"));
    }

    /**
     * Confirms the follow dialog, then checks both the success toast and the server's following
     * list.
     */
    @Test
    public void followingTheOfficialAccountReachesTheServer() throws Exception {
        SherlockFragmentActivity main = openMoreTab();
        main.findViewById(R.id.friendship_create_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> ctx.getString(R.string.friendship_create_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(account.following.contains("official"));
    }

    @Test
    public void feedbackTextReachesTheServerAndEmptyFeedbackIsRefused() throws Exception {
        SherlockFragmentActivity main = openMoreTab();
        FeedBackActivity feedback = tap(main, R.id.feedBackLayout, FeedBackActivity.class);
        // Sending with the text field still empty must be refused with a toast and must store
        // nothing on the server.
        shadowOf(feedback).clickMenuItem(R.id.menu_feedback_send);
        assertEquals(ctx.getString(R.string.feedback_content_null), ShadowToast.getTextOfLatestToast());
        assertTrue(server.data().feedback.isEmpty());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The upload stops at 99%");
        // With text in the field, the same menu item now sends the feedback.
        shadowOf(feedback).clickMenuItem(R.id.menu_feedback_send);
        // The activity finishing is the sign that the send completed.
        waitFor(() -> feedback.isFinishing());
        assertEquals(ctx.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.data().feedback.get(0).contains("The upload stops at 99%"));
    }

    /**
     * The VIP page opens for a non-member. The page's buy link brings up a payment sheet, and
     * choosing WeChat is refused with the not-installed toast, with no order and no VIP change.
     */
    @Test
    public void weChatPayFromTheVipPageIsRefusedWithoutWeChatAndTheAccountStaysNonVip() throws Exception {
        SherlockFragmentActivity main = openMoreTab();
        VIPPayActivity pay = tap(main, R.id.VIPMemberPayLayout, VIPPayActivity.class);
        WebView page = (WebView) pay.findViewById(R.id.mTaskWebView);
        // The page is loaded through loadDataWithBaseURL, so the test waits for that call to be
        // recorded.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The loaded data must carry member_status=0, which agrees with the account's non-VIP
        // state asserted at the end.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("member_status=0"));
        // the host never lays a WebView out, so its measured size is the room the page gets
        com.sina.vdisk2.testing.Screens.settle(pay);
        // The page must be shown and measured taller than half the display. For example, on an 800
        // px high display it needs more than 400 px.
        assertTrue(page.isShown() && page.getMeasuredHeight() > pay.getResources().getDisplayMetrics().heightPixels / 2);

        // the page's plan link calls the app's bridge
        buyOn(page);
        // The bridge call above opens a PopupWindow, and this reads the latest one shown in the
        // application.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.btn_weixin).performClick();
        assertEquals(ctx.getString(R.string.wx_errcode_not_install), ShadowToast.getTextOfLatestToast());
        // The refused payment leaves no order on the server.
        assertTrue(server.data().orders.isEmpty());
        assertFalse(account.vip);
    }

    /**
     * Checks that a page from another site cannot bring up the payment popup.
     */
    @Test
    public void aLinkFollowedToAnotherSiteGetsNoPaymentPopup() throws Exception {
        VIPPayActivity pay = tap(openMoreTab(), R.id.VIPMemberPayLayout, VIPPayActivity.class);
        WebView page = (WebView) pay.findViewById(R.id.mTaskWebView);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // the client leaves the link to the WebView, which loads it in place
        String other = "https://news.example/story";
        // Returning false leaves the navigation to the WebView itself instead of handling it in
        // the app.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other));
        page.loadUrl(other);
        buyOn(page);
        // The same bridge call that opened a sheet on the VIP page must leave no popup once
        // another URL has been loaded.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /** The shown page's plan link calls the app's bridge. */
    private static void buyOn(WebView page) throws Exception {
        // Looks up the object the page registered under the JavaScript name "callback".
        Object bridge = shadowOf(page).getJavascriptInterface("callback");
        // Found by reflection because its class is not referenced here. getMethod only finds
        // public methods.
        Method buy = bridge.getClass().getMethod("clickOnAndroid", String.class, String.class);
        // Invoking a public method through a class that is not itself public can throw
        // IllegalAccessException, and setAccessible avoids that.
        buy.setAccessible(true);
        // Passes the same two string arguments the page's plan link would pass.
        buy.invoke(bridge, "0", "month");
    }

    /** One of the app's screens goes to the back and comes to the front again: the screen it asks for first, if any. */
    private static String askedOnReturn() {
        // Creates the screen and moves it to stopped, which sends the app to the background.
        ActivityController<EyeCareActivity> screen = Robolectric.buildActivity(EyeCareActivity.class).setup().pause().stop();
        // Clears the application's unlocked flag before the return, so the lock logic runs as it
        // would after leaving the app.
        VDiskApplication.getInstance().mBasePasscodeLockUnlocked = false;
        // Restarting and resuming brings the app back to the front. The next started activity is
        // what the screen asked for, or null if it asked for nothing.
        Intent asked = shadowOf(screen.restart().resume().get()).getNextStartedActivity();
        return asked == null ? null : asked.getComponent().getClassName();
    }

    /**
     * Starts with the passcode 1234 stored. Changes it through the manager's first row, then
     * closes the lock through the second row, checking what a return to the front asks for after
     * each step.
     */
    @Test
    public void thePasscodeIsChangedThenClosedAndAClosedLockNoLongerAsks() throws Exception {
        Prefs.setPasscodeLockPrefs(ctx, "1234");
        SherlockFragmentActivity main = openMoreTab();
        PasscodeLockManagerActivity manager = tap(main, R.id.passcodeSettingLayout, PasscodeLockManagerActivity.class);
        // The manager's list is the first child of its content view.
        ListView items = (ListView) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);

        // Row 0 starts the update screen. The old code is entered first, then the new code twice.
        items.performItemClick(null, 0, 0);
        Intent next = shadowOf(manager).getNextStartedActivity();
        PasscodeLockUpdateActivity update = Robolectric.buildActivity(PasscodeLockUpdateActivity.class, next).setup().get();
        type(update, "1234");
        type(update, "5678");
        type(update, "5678");
        assertTrue(update.isFinishing());
        assertEquals("5678", Prefs.getPasscodeLockPrefs(ctx));
        // With a passcode still set, a return to the front asks for the unlock screen.
        assertEquals(PasscodeLockUnLockActivity.class.getName(), askedOnReturn());

        items.performItemClick(null, 1, 1);
        next = shadowOf(manager).getNextStartedActivity();
        PasscodeLockCloseActivity close = Robolectric.buildActivity(PasscodeLockCloseActivity.class, next).setup().get();
        type(close, "5678");
        assertTrue(close.isFinishing());
        // The close screen's result is handed back to the manager by hand, because Robolectric
        // does not pass results between built activities. The manager then finishes.
        shadowOf(manager).receiveResult(next, shadowOf(close).getResultCode(), null);
        assertTrue(manager.isFinishing());
        // Closing the lock stores an empty passcode, and a later return asks for nothing.
        assertEquals("", Prefs.getPasscodeLockPrefs(ctx));
        assertEquals(null, askedOnReturn());
    }

    @Test
    public void backingUpContactsSendsThePhonesContactsToTheServer() throws Exception {
        // The backup screen is checked against mounted external storage, so the state is set to
        // mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the fake contacts provider under the real contacts authority, so the app's
        // queries reach it.
        Robolectric.setupContentProvider(ContactsProviderFake.class, ContactsContract.AUTHORITY);
        ContentResolver phone = ctx.getContentResolver();
        // The new raw contact's id is the last path segment of the URI the insert returns.
        long id = Long.parseLong(phone.insert(RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
        ContentValues row = new ContentValues();
        row.put(Data.RAW_CONTACT_ID, id);
        row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, "Ann Lee");
        phone.insert(Data.CONTENT_URI, row);
        // The same ContentValues is reused. RAW_CONTACT_ID carries over, so the phone row belongs
        // to the same contact as the name row.
        row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.put(Phone.NUMBER, "13800000001");
        row.put(Phone.TYPE, Phone.TYPE_MOBILE);
        phone.insert(Data.CONTENT_URI, row);

        ContactBackupActivity screen = tap(openMoreTab(), R.id.contactBackupLayout, ContactBackupActivity.class);
        Screens.seen(screen.findViewById(R.id.tv_contact_local_num));
        Screens.seen(screen.findViewById(R.id.backup)).performClick();
        // Confirms the backup dialog. The upload then runs in the background, so the next step
        // waits on the server's data.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> !account.contacts.isEmpty());
        // The stored backup is decoded as UTF-8 text and must hold both the name and the number
        // inserted above.
        String vcf = new String(account.contacts.get(0).bytes, "UTF-8");
        assertTrue(vcf, vcf.contains("Ann Lee") && vcf.contains("13800000001"));
        // The stored extInfo is "1", the same count the screen shows below for the cloud copy.
        assertEquals("1", account.contacts.get(0).extInfo);
        // the backup done, the screen asks the server again (on a thread of its own) and shows the cloud's copy
        waitFor(() -> screen.findViewById(R.id.ll_contact_last_operation_bar).isShown());
        // After the backup, the cloud count shows the one uploaded contact followed by the unit
        // string.
        assertEquals("1" + ctx.getString(R.string.contact_unit), text(screen, R.id.tv_contact_net_num));
    }

    /**
     * With the fake provider empty, the local count reads 0, and tapping backup only shows the
     * no-contacts toast.
     */
    @Test
    public void aPhoneWithNoContactsIsNotBackedUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(ContactsProviderFake.class, ContactsContract.AUTHORITY);
        ContactBackupActivity screen = tap(openMoreTab(), R.id.contactBackupLayout, ContactBackupActivity.class);
        assertEquals("0" + ctx.getString(R.string.contact_unit), text(screen, R.id.tv_contact_local_num));
        Screens.tap(Screens.seen(screen.findViewById(R.id.backup)));
        assertTrue(ShadowToast.showedToast(ctx.getString(R.string.contact_no_contact_find)));
    }

    @Test
    public void theVersionScreenOffersTheServersNewerVersionAndOpensTheAgreement() throws Exception {
        // A server version code of 900 makes the version screen show its update dialog on opening.
        server.data().latestVersionCode = 900;
        VDiskVersionActivity version = tap(openMoreTab(), R.id.versionLayout, VDiskVersionActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(ctx.getString(R.string.version_update_title),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_title)).getText().toString());

        VDiskAgreementActivity agreement = tap(version, R.id.btn_agreement, VDiskAgreementActivity.class);
        WebView page = (WebView) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
        // The agreement page loads the user-service URL from the resources, after passing it
        // through RESTUtility.localUrl.
        assertEquals(RESTUtility.localUrl(ctx.getString(R.string.user_service_url)), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void eyeCareStoresThePickedThemeAndRestartsInIt() {
        EyeCareActivity eyeCare = tap(openMoreTab(), R.id.eyeCareLayout, EyeCareActivity.class);
        ListView modes = (ListView) ((ViewGroup) eyeCare.findViewById(android.R.id.content)).getChildAt(0);
        // The list position used is Prefs.THEME_MODE_NIGHT itself, so the rows' positions match
        // the stored theme values.
        modes.performItemClick(null, Prefs.THEME_MODE_NIGHT, Prefs.THEME_MODE_NIGHT);
        assertEquals(Prefs.THEME_MODE_NIGHT, Prefs.getThemeModePrefs(ctx));
        assertTrue(eyeCare.isFinishing());
        // After storing the theme, the screen finishes and starts itself again.
        assertEquals(EyeCareActivity.class.getName(), shadowOf(eyeCare).getNextStartedActivity().getComponent().getClassName());
    }

    /** The names of the entries of type T in a list (headers and other rows skipped). */
    private static <T> List<String> names(ListView list, Class<T> type, Function<T, String> name) {
        List<String> out = new ArrayList<>();
        // The adapter is checked on every pass, so a list with no adapter yet yields an empty list
        // instead of throwing. This lets waitFor keep polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items of other types, such as headers, are skipped.
            if (type.isInstance(item)) out.add(name.apply(type.cast(item)));
        }
        return out;
    }

    @Test
    public void readerAndAppRecommendationsListTheAppsSharedOnTheServer() throws Exception {
        StubData d = server.data();
        // Locks the server's data while putting and sharing the file, as the other tests do when
        // changing it.
        synchronized (d) {
            StubData.Account sharer = d.bySinaUid("2002");
            d.put(sharer, "/ReadMore.apk", "apk".getBytes("UTF-8"));
            d.share(sharer, "/ReadMore.apk", null);
        }
        SherlockFragmentActivity main = openMoreTab();
        VDiskRecommonedReaderAppActivity readers = tap(main, R.id.readerAppLayout, VDiskRecommonedReaderAppActivity.class);
        ListView readerList = ((PullToRefreshListView) readers.findViewById(R.id.list)).getRefreshableView();
        // The entry's name is "ReadMore", without the .apk extension of the shared file, and it
        // must be the only entry.
        waitFor(() -> names(readerList, VDiskAPI.RecommonedReaderAppEntry.class, e -> e.name).equals(Arrays.asList("ReadMore")));

        // The app recommendations entry is tapped on the same tab and must list the same single
        // shared file.
        HotFileCategoryAppListActivity apps = tap(main, R.id.recommendAppLayout, HotFileCategoryAppListActivity.class);
        ListView appList = ((PullToRefreshListView) apps.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> names(appList, VDiskAPI.AppEntry.class, e -> e.name).equals(Arrays.asList("ReadMore")));
    }

    @Test
    public void helpOpensTheHelpPageOnTheServer() {
        HelpActivity help = tap(openMoreTab(), R.id.helpLayout, HelpActivity.class);
        WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        // The help page URL is the local server's base URL followed by /wap/help.
        assertEquals(server.url() + "/wap/help", shadowOf(page).getLastLoadedUrl());
    }

    /** The phone's media store (Robolectric has none): photos and videos in an in-memory database. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * An in-memory database created in onCreate. Every query and insert reads or writes one of
         * its two tables.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path creates an in-memory database, which is lost when the provider goes
            // away.
            db = SQLiteDatabase.create(null);
            // The images and video tables get the same columns. _id autoincrements, so each
            // insert's id grows.
            for (String table : new String[]{"images", "video"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                        + " title TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                        + " mini_thumb_magic INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
            }
            return true;
        }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return db.query(uri.getPathSegments().get(1), p, s, a, null, null, o);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns -1 when the row is not stored, so the URI would then end in -1.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }
        /**
         * No MIME type is served. Delete and update change nothing and report 0 rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Intent startedService(String action) {
        // Drains the queue of started services until a match is found. Intents with other actions
        // are consumed and lost, and null means the queue ran out, so a second call only sees
        // services started later.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backupOnPicksAFolderWhoseNewPhotoIsUploadedAndBootStartsTheBackupAgain() throws Exception {
        // Mounted storage and an active Wi-Fi connection are set before any screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Serves the MediaStore authority from the in-memory provider above.
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip/beach.jpg");
        photo.getParentFile().mkdirs();
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        ContentValues media = new ContentValues();
        media.put("_data", photo.getPath());
        media.put("_display_name", "beach.jpg");
        media.put("mime_type", "image/jpeg");
        // _size is the written file's length, 7 bytes.
        media.put("_size", bytes.length);
        media.put("date_added", 1000);
        media.put("date_modified", 1000);
        media.put("bucket_id", "trip");
        media.put("bucket_display_name", "Trip");
        // EXTERNAL_CONTENT_URI routes to the images table through path segment 1.
        ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);

        BackUpSettingActivity settings = tap(openMoreTab(), R.id.autoBackupSettingLayout, BackUpSettingActivity.class);
        Screens.tap(settings.findViewById(R.id.backupswitchlayout));
        assertTrue(labelledBox(settings, R.id.backupswitchlayout, R.id.backup_switch_checkbox).isChecked());
        // Switching backup on starts the folder chooser for a result. This takes that intent from
        // the record.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        BackupChooseDirActivity choose = Robolectric.buildActivity(BackupChooseDirActivity.class, pick).setup().get();
        GridView albums = (GridView) choose.findViewById(R.id.albums);
        // Waits until the chooser lists exactly one album and that album's path has been filled
        // in.
        waitFor(() -> albums.getAdapter().getCount() == 1
                && ((BackupChooseDirActivity.FolderInfo) albums.getAdapter().getItem(0)).path != null);
        // Clicks the album using a real item view from the adapter.
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        choose.findViewById(R.id.btn_choose_ok).performClick();
        // Hands the chooser's result back to the settings screen by hand.
        shadowOf(settings).receiveResult(pick, shadowOf(choose).getResultCode(), null);
        // Runs the work the result posted to the main looper before the photo box is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(labelledBox(settings, R.id.photolayout, R.id.photo_checkbox).isChecked());

        // claiming the backup's space reward adds 1 GB on the server, and the toast says so
        long quota = account.quota;
        Screens.tap(settings.findViewById(R.id.btn_add_space));
        // Waits until the reward row is hidden, which marks the claim as done.
        waitFor(() -> !settings.findViewById(R.id.ll_add_space).isShown());
        assertEquals("您已成功获取 1GB 空间奖励!", ShadowToast.getTextOfLatestToast());
        // 1024 * MB is 1073741824 bytes, the 1 GB the toast names.
        assertEquals(quota + 1024 * MB, account.quota);
        Screens.save(settings, "older-backup-settings");

        // the chooser's restart makes the settings screen start the backup, whose executor uploads the photo
        Intent backup = startedService("com.sina.backupservice.action.BACKUP_SERVICE_ACTION");
        // Runs the backup service from the intent the settings screen started, with flags 0 and
        // start id 1.
        Robolectric.buildService(BackupService.class, backup).create().startCommand(0, 1);
        // The upload path is the backup photo folder from the resources, followed by the album
        // name and the file name.
        String uploaded = ctx.getString(R.string.auto_backup_photo_dir) + "/Trip/beach.jpg";
        waitFor(() -> {
            // Locks the server's data while reading the node, then compares its bytes with the
            // file written above.
            synchronized (server.data()) {
                StubData.Node n = server.data().node(account, uploaded);
                return n != null && Arrays.equals(bytes, n.bytes);
            }
        });

        // The boot broadcast is delivered straight to the receiver. The backup service must then
        // be started again.
        new VDiskBootReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(startedService("com.sina.backupservice.action.BACKUP_SERVICE_ACTION") != null);
    }

    @Test
    public void openingTheBackupSettingsWithBackupStoredOnShowsItOnAndOpensNoChooser() throws Exception {
        // With backup already stored as on, opening the screen shows the switch on and starts no
        // activity, so no chooser opens.
        Prefs.updateAutoBackupPref(ctx, true);
        BackUpSettingActivity settings = tap(openMoreTab(), R.id.autoBackupSettingLayout, BackUpSettingActivity.class);
        assertTrue(labelledBox(settings, R.id.backupswitchlayout, R.id.backup_switch_checkbox).isChecked());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void theTaskBannerOpensTheServersTaskPageWithTheToken() throws Exception {
        SherlockFragmentActivity main = openMoreTab();
        // no task yet, no task entry; the banner shows once its picture has loaded
        assertFalse(Screens.visibleTexts(main.getWindow().getDecorView()).contains("任务"));
        // Sends the app's network-connection broadcast, after which the banner is waited for.
        main.sendBroadcast(new Intent(Constants.NETWORK_CONNECTION_ACTION));
        waitFor(() -> main.findViewById(R.id.tasklayout).isShown());
        Screens.seen(main.findViewById(R.id.tasklayout));

        VDiskTaskActivity task = tap(main, R.id.tasklayout, VDiskTaskActivity.class);
        WebView page = (WebView) task.findViewById(R.id.mTaskWebView);
        // The task page URL is the stored task link followed by &access_token= and the stored
        // access token.
        assertEquals(VDiskApplication.getInstance().mVDiskTaskInfo.link_url + "&access_token="
                + AccessTokenKeeper.readVDiskAccessToken(ctx).getAccessToken(), shadowOf(page).getLastLoadedUrl());
    }

    /** The check box of a settings row, which shows it beside the row's label. */
    private static android.widget.CheckBox labelledBox(Activity screen, int row, int box) {
        ViewGroup layout = Screens.seen((ViewGroup) screen.findViewById(row));
        // The row must show at least one visible text, its label, beside the check box.
        assertFalse(Screens.visibleTexts(layout).isEmpty());
        return Screens.seen((android.widget.CheckBox) layout.findViewById(box));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsTurnWifiOnlyOnAndPushOff() throws Exception {
        SettingActivity settings = tap(openMoreTab(), R.id.settingLayout, SettingActivity.class);
        Screens.save(settings, "older-settings");
        // Turning Wi-Fi-only on is checked both in the stored setting and in the row's box.
        Screens.seen(settings.findViewById(R.id.wifiLayout)).performClick();
        assertTrue(Utils.isWifiOnly(ctx));
        assertTrue(labelledBox(settings, R.id.wifiLayout, R.id.wifiToogleButton).isChecked());
        Screens.seen(settings.findViewById(R.id.pushLayout)).performClick();
        assertFalse(PushHelper.getPushSetting(ctx));
        assertFalse(labelledBox(settings, R.id.pushLayout, R.id.pushToogleButton).isChecked());
        // Turning push off stops the push service, identified by its action.
        assertEquals("com.sina.pushservice.action.PUSH_SERVICE_ACTION",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
    }

    @Test
    public void openingTheSettingsWithPushAndWifiOnlyOnLeavesThePushServiceAlone() throws Exception {
        Utils.updateWifiOnlySettings(ctx, true);
        SettingActivity settings = tap(openMoreTab(), R.id.settingLayout, SettingActivity.class);
        // Only Wi-Fi-only was stored, yet push reads as on. Opening the screen must start no push
        // service.
        assertTrue(labelledBox(settings, R.id.pushLayout, R.id.pushToogleButton).isChecked());
        assertTrue(labelledBox(settings, R.id.wifiLayout, R.id.wifiToogleButton).isChecked());
        assertEquals(null, startedService("com.sina.pushservice.action.PUSH_SERVICE_ACTION"));
    }

    @Test
    public void backOnTheMainScreenTheAccountCheckTellsTheMemberListenersOfANewVip() throws Exception {
        // The list is synchronized because waitFor reads it while the listener adds to it.
        List<String> told = Collections.synchronizedList(new ArrayList<String>());
        VIPManager.MemberStatusListener listener = told::add;
        VIPManager.getInstance().addMemberStatusListener(listener);
        // The finally block removes the listener from the VIPManager singleton even if the test
        // fails.
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            synchronized (server.data()) {
                // Turns the account into a VIP on the server after the main screen is set up,
                // under the data lock.
                account.vip = true;
            }
            // Pausing and resuming the main screen triggers the account check that tells the
            // listeners.
            main.pause().resume();
            // Listeners must receive the member status "1", and the stored VIP state must then be
            // true.
            waitFor(() -> told.contains("1"));
            assertTrue(Prefs.getUnreliableVIPState(ctx));
        } finally {
            VIPManager.getInstance().removeMemberStatusListener(listener);
        }
    }
}
