/*
 * Exercises screens and services of the com.sina.weipan package inside Robolectric, signed in
 * through OlderStandInSession on a local StubServer, with BaseApp as the application. The
 * passcode, more-tab, payment, backup alarm and contact restore tests each build their own
 * activity or service; stop waits for the session's pending tasks and then stops the server. type
 * maps digit characters to the keypad buttons in DIGITS. PhoneContacts and FullPhone are
 * registered as the contacts provider so a restore's inserts can be recorded or refused;
 * openWithACloudBackupOf puts a vCard backup on the account and opens the backup screen once it
 * shows the count.
 */
package com.sina.weipan;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.vdisk2.testing.Screens;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sina.weipan.fragment.MoreFragment;
import com.sina.weipan.backup.BackupReceiver;
import com.sina.weipan.backup.BackupService;
import com.sina.weipan.contact.ContactBackupActivity;
import com.sina.weipan.domain.User;
import com.sina.weipan.passcodelock.PasscodeLockSettingActivity;
import com.sina.weipan.passcodelock.PasscodeLockUnLockActivity;
import com.sina.weipan.pay.PayResult;
import com.sina.weipan.pay.alipay.Alipay;
import com.sina.weipan.testing.OlderStandInSession;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.browser.BrowseActivity;
import org.teleal.cling.android.browser.BrowserUpnpService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubData;
import stubserver.StubServer;

/** The older version's more-tab jobs, signed in on the stand-in server through the older SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MoreTabJobsTest {
    /**
     * Button ids in digit order, so DIGITS[n] is the key for n.
     */
    private static final int[] DIGITS = {R.id.numeric_zero, R.id.numeric_one, R.id.numeric_two,
            R.id.numeric_three, R.id.numeric_four, R.id.numeric_five, R.id.numeric_six,
            R.id.numeric_seven, R.id.numeric_eight, R.id.numeric_nine};

    private StubServer server;
    private StubData.Account account;
    private Context ctx;

    @Before
    public void signIn() throws Exception {
        server = StubServer.startLocal();
        ctx = RuntimeEnvironment.getApplication();
        // account is the server's own object, so tests read and change it directly, e.g.
        // account.vip and account.contacts.
        account = server.data().mailAccount;
        OlderStandInSession.signIn(server);
    }

    @After
    public void stop() throws Exception {
        OlderStandInSession.awaitTasks();
        server.stop();
    }

    static void type(Activity screen, String code) {
        // c - '0' indexes DIGITS: '7' gives 7; a non-digit character falls outside 0..9 and throws
        // ArrayIndexOutOfBoundsException.
        for (char c : code.toCharArray()) {
            screen.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    @Test
    public void aSetPasscodeCountsDownWrongCodesAndTheFifthLogsOut() throws Exception {
        PasscodeLockSettingActivity set = Robolectric.buildActivity(PasscodeLockSettingActivity.class).setup().get();
        // The code is entered twice, once to set it and once to confirm it, before it is stored
        // and the screen finishes.
        type(set, "1234");
        type(set, "1234");
        assertEquals("1234", Prefs.getPasscodeLockPrefs(ctx));
        assertTrue(set.isFinishing());

        PasscodeLockUnLockActivity unlock = Robolectric.buildActivity(PasscodeLockUnLockActivity.class).setup().get();
        TextView error = (TextView) unlock.findViewById(R.id.tv_set_codedlock_prompt_error);
        // The first three wrong codes show 4, 3 and 2 tries left: left runs from 4 down to 2 and
        // is the string's argument.
        for (int left = 4; left > 1; left--) {
            type(unlock, "9999");
            assertEquals(ctx.getString(R.string.label_passcode_lock_close_error, left), error.getText().toString());
        }
        // The fourth wrong code shows the last-chance message while the user stays signed in.
        type(unlock, "9999");
        assertEquals(ctx.getString(R.string.label_passcode_lock_close_error_last_time), error.getText().toString());
        assertTrue(User.isUserLogined(ctx));

        // The fifth closes the screen, clears the stored passcode and signs the user out.
        type(unlock, "9999");
        waitFor(() -> unlock.isFinishing());
        assertEquals("", Prefs.getPasscodeLockPrefs(ctx));
        assertFalse(User.isUserLogined(ctx));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMoreTabShowsTheProfileNameAndTheQuotaUsed() throws Exception {
        ActivityController<SherlockFragmentActivity> host = Robolectric.buildActivity(SherlockFragmentActivity.class);
        // The theme is set before setup, so it is in place when onCreate inflates the layout.
        host.get().setTheme(R.style.Theme_Weipan);
        SherlockFragmentActivity main = host.setup().get();
        // MoreFragment is added into the content frame and the transaction run at once, so its
        // views can be found right after.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        TextView name = (TextView) main.findViewById(R.id.tv_username);
        TextView space = (TextView) main.findViewById(R.id.tv_space);
        // The expected quota line uses the same formatter on the server's used total and the
        // account's quota.
        String used = ctx.getString(R.string.storage_used, Utils.formateFileSize(server.data().used(account)),
                Utils.formateFileSize(account.quota));
        waitFor(() -> used.equals(space.getText().toString()) && account.screenName.equals(name.getText().toString()));
        Screens.seen(space);
        Screens.seen(name);
        Screens.save(main, "older-more-tab");
        Rect label = new Rect(), state = new Rect();
        ((ViewGroup) main.findViewById(R.id.autoBackupSettingLayout)).getChildAt(0).getGlobalVisibleRect(label);
        Screens.seen(main.findViewById(R.id.tv_backup_state)).getGlobalVisibleRect(state);
        // The state text must start at or right of the label's right edge and overlap it
        // vertically: one row, with no overlap.
        assertTrue(state.left >= label.right && state.top < label.bottom && state.bottom > label.top);
        // 无线传输 starts the Wi-Fi transfer, which registers this device and opens its device list
        // (WifiTransferTest goes on from there)
        AndroidUpnpService upnp = (AndroidUpnpService) Robolectric.buildService(BrowserUpnpService.class).create().get().onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ctx, BrowserUpnpService.class), new ComponentName(ctx, BrowserUpnpService.class), (IBinder) upnp);
        // The tap starts the cling MainActivity, which is built from the started intent and in
        // turn starts BrowseActivity.
        Screens.tap(main.findViewById(R.id.wifiTransferLayout));
        Activity wifi = Robolectric.buildActivity(org.teleal.cling.android.browser.MainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(BrowseActivity.class.getName(), shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
        OlderStandInSession.awaitTasks();
        // After the session's tasks finish, waitFor polls until the registry holds exactly one
        // local device; shutdown then stops the UPnP stack.
        waitFor(() -> upnp.getRegistry().getLocalDevices().size() == 1);
        upnp.get().shutdown();
    }

    @Test
    public void anAlipayPurchaseEndsUnpaidAndTheAccountStaysNonVip() throws Exception {
        AtomicReference<PayResult> paid = new AtomicReference<>();
        // Alipay reports its outcome through the callback, which stores it in paid; waitFor polls
        // until it arrives.
        new Alipay(Robolectric.buildActivity(Activity.class).setup().get(), paid::set).pay("1");
        waitFor(() -> paid.get() != null);
        // The result code and the logged request show the server was asked, and the account's vip
        // flag is still false.
        assertEquals("6001", paid.get().getPayResult());
        assertTrue(server.requests().contains("POST /2/pay/alipay"));
        assertFalse(account.vip);
    }

    @Test
    public void theBackupServiceWakesTheBackupReceiverEveryMinuteUntilStopped() {
        // External storage is reported mounted before the service is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServiceController<BackupService> service = Robolectric.buildService(BackupService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Creating the service schedules a repeating alarm: 60 * 1000 ms is one minute, and its
        // PendingIntent targets BackupReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(60 * 1000, alarm.getIntervalMs());
        assertEquals(BackupReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A start command carrying the stop extra, then destroy, leaves no scheduled alarm.
        service.withIntent(new Intent().putExtra("stop", true)).startCommand(0, 1).destroy();
        assertEquals(null, alarms.getNextScheduledAlarm());
    }

    /** The phone's contacts: keeps the names of the contacts inserted. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static, so it is shared by every provider instance and survives between tests; the
         * restore test clears it before use.
         */
        static final List<String> names = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Only structured-name rows record a display name; other rows such as phone numbers are
         * ignored. The returned id is names.size() + 1, e.g. 2 after the first name.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                names.add(values.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
            }
            return ContentUris.withAppendedId(uri, names.size() + 1);
        }
    }

    /** The contacts backup screen, once it counts the cloud backup of these vCards. */
    private ContactBackupActivity openWithACloudBackupOf(String vcards, int count) throws Exception {
        // The backup holds the vCards as UTF-8 bytes and the count as its extInfo text, dated now
        // with rev r1.
        StubData.Contacts backup = new StubData.Contacts();
        backup.bytes = vcards.getBytes("UTF-8");
        backup.extInfo = String.valueOf(count);
        backup.modified = System.currentTimeMillis();
        backup.rev = "r1";
        account.contacts.add(backup);

        ContactBackupActivity screen = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
        TextView cloud = (TextView) screen.findViewById(R.id.tv_contact_net_num);
        // The screen is returned only once the cloud count reads count followed by contact_unit.
        waitFor(() -> (count + ctx.getString(R.string.contact_unit)).equals(cloud.getText().toString()));
        return screen;
    }

    @Test
    public void theCloudContactsBackupIsCountedAndRestoredToThePhone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PhoneContacts answers for the contacts authority, so the restore's inserts land in
        // names.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        PhoneContacts.names.clear();
        ContactBackupActivity screen = openWithACloudBackupOf(
                "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nTEL;TYPE=CELL:13800000001\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bo Chen\r\nTEL;TYPE=CELL:13800000002\r\nEND:VCARD\r\n", 2);

        Screens.seen(screen.findViewById(R.id.tv_contact_net_num));
        Screens.seen(screen.findViewById(R.id.restore)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
        // Both names arrive, in vCard order.
        waitFor(() -> PhoneContacts.names.size() == 2);
        assertEquals("Ann Lee", PhoneContacts.names.get(0));
        assertEquals("Bo Chen", PhoneContacts.names.get(1));
    }

    /** A phone that takes no contact. */
    public static class FullPhone extends PhoneContacts {
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    }

    @Test
    public void aRestoreThePhoneRefusesIsReportedFailedAndKeepsTheDownloadedBackup() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FullPhone returns null for every insert.
        Robolectric.setupContentProvider(FullPhone.class, ContactsContract.AUTHORITY);
        ContactBackupActivity screen = openWithACloudBackupOf(
                "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nTEL;TYPE=CELL:13800000001\r\nEND:VCARD\r\n", 1);
        Screens.tap(Screens.seen(screen.findViewById(R.id.restore)));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
        String succeeded = ctx.getString(R.string.contact_recover_succeed), failed = ctx.getString(R.string.contact_recover_failed);
        // Either outcome ends the wait, a success toast or the failure text in the latest alert
        // dialog, so the assert below can tell them apart.
        waitFor(() -> ShadowToast.showedToast(succeeded)
                || Screens.visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(failed));
        assertFalse(ShadowToast.showedToast(succeeded));
        // The downloaded backup file under external storage remains after the failed restore.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "sina/vdisk/vdisk.contact.backup.vcf").exists());
    }
}
