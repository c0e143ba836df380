/*
 * Robolectric tests for contacts backup. Each test starts a local StubServer, signs in, registers
 * ContactsProviderFake under the contacts authority and grants both contacts permissions.
 * addContact writes a raw contact with a name row and a mobile-number row, and phoneContacts reads
 * the numbers back. openFromMoreTab loads account info, opens MainActivity, calls
 * MoreFragment.openContactsBackup once its user info has arrived, and returns the intent that call
 * started. One test backs up two contacts and later restores with replace after a third is added.
 * The other expects a non-VIP account to get no screen and a dialog instead.
 */
package com.sina.vdisk2.ui.backup;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.sina.VDisk.R;
import com.sina.vdisk2.testing.ContactsProviderFake;
import com.sina.vdisk2.testing.Screens;
import com.sina.vdisk2.testing.StandInSession;
import com.sina.vdisk2.ui.auth.AuthManager;
import com.sina.vdisk2.ui.auth.MoreFragment;
import com.sina.vdisk2.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubData;
import stubserver.StubServer;

/** More → contacts backup (VIP only): the phone's contacts go to the server as vCards and come back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupContactsActivityTest {
    private StubServer server;
    private StubData.Account account;
    private ContentResolver contacts;

    @Before
    public void signIn() throws Exception {
        server = StubServer.startLocal();
        account = server.data().mailAccount;
        StandInSession.signIn(server);
        // From here on, content-resolver calls on ContactsContract.AUTHORITY reach this provider,
        // which both addContact and the backup screen use.
        Robolectric.setupContentProvider(ContactsProviderFake.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        contacts = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void addContact(String name, String phone) {
        // The new raw contact's id is the last path segment of the URI that insert returns.
        long id = Long.parseLong(contacts.insert(RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
        ContentValues row = new ContentValues();
        row.put(Data.RAW_CONTACT_ID, id);
        row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        contacts.insert(Data.CONTENT_URI, row);
        // The same values are reused for the phone row. DISPLAY_NAME and Phone.NUMBER are both the
        // DATA1 column, so the number replaces the name in this row, while RAW_CONTACT_ID carries
        // over unchanged.
        row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.put(Phone.NUMBER, phone);
        row.put(Phone.TYPE, Phone.TYPE_MOBILE);
        contacts.insert(Data.CONTENT_URI, row);
    }

    private List<String> phoneContacts() {
        List<String> out = new ArrayList<>();
        // Selects only phone rows and orders them by DATA1 as text, so the two first contacts give
        // ["111", "222"].
        try (Cursor c = contacts.query(Data.CONTENT_URI, new String[]{Data.DATA1}, Data.MIMETYPE + " = ?",
                new String[]{Phone.CONTENT_ITEM_TYPE}, Data.DATA1)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /** Opens the More tab and taps its contacts-backup row; returns the screen it starts, or null. */
    private Intent openFromMoreTab() throws Exception {
        AuthManager.INSTANCE.fetchAccountInfo().blockingGet();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Lets the main screen's fragments attach and start before the loop looks for
        // MoreFragment.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) {
                // Waits until the view model holds user info, so the row's check sees this
                // account's data when it is tapped.
                waitFor(() -> ((MoreFragment) f).getViewModel().getUserInfo().getValue() != null);
                ((MoreFragment) f).openContactsBackup();
            }
        }
        // Null when the tap started no activity, which is what the non-VIP test expects.
        return shadowOf(main).getNextStartedActivity();
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backUpAndRestore() throws Exception {
        // Set before openFromMoreTab fetches the account info, so the app sees a VIP account.
        account.vip = true;
        addContact("Ann", "111");
        addContact("Bob", "222");
        Intent intent = openFromMoreTab();
        BackupContactsActivity activity = Robolectric.buildActivity(BackupContactsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Screens.seen(activity.findViewById(R.id.firstButton)).performClick();
        DialogActionExtKt.getActionButton(latestDialog(), WhichButton.POSITIVE).performClick();
        waitFor(() -> account.contacts.size() == 1);
        // extInfo carries the backed-up contact count as text: two contacts give "2".
        assertEquals("2", account.contacts.get(0).extInfo);
        // Integer.valueOf(2).equals stays false while the LiveData still holds null, so the wait
        // keeps polling.
        waitFor(() -> Integer.valueOf(2).equals(activity.getViewModel().getCountValue().getValue()));
        // the counts and the date under their captions
        android.view.ViewGroup remote = Screens.seen(activity.findViewById(R.id.rl_remote));
        // The remote row must show exactly its caption and then the count with its unit, in that
        // order.
        waitFor(() -> Screens.visibleTexts(remote).equals(Arrays.asList(activity.getString(R.string.remote_contacts), "2条")));
        Screens.seen(activity.findViewById(R.id.rl_last));
        Screens.save(activity, "backup-contacts");

        // Added after the backup, so a restore that replaces the phone's contacts has to drop it.
        addContact("Cid", "333");
        Screens.seen(activity.findViewById(R.id.secondButton)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog choice = latestDialog();
        ((PlainListDialogAdapter) DialogListExtKt.getListAdapter(choice)).itemClicked(1); // replace
        // There are three phone rows before the restore and two once the replace has finished.
        waitFor(() -> phoneContacts().size() == 2);
        // 333 is gone and only the backed-up numbers remain, in DATA1 order.
        assertEquals(Arrays.asList("111", "222"), phoneContacts());
    }

    @Test
    public void backupIsForVipOnly() throws Exception {
        // This test does not set the account's vip flag, so the tap is expected to start nothing.
        assertNull(openFromMoreTab());
        assertTrue(Screens.visibleTexts(latestDialog().getWindow().getDecorView())
                .contains(RuntimeEnvironment.getApplication().getString(R.string.sorry_not_vip)));
    }
}
