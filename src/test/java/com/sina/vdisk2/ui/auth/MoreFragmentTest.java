/*
 * Tests the main screen's More tab against a stub server, signed in as the server's mail account.
 * openMoreTab fetches account info first, then builds the main activity and selects tab 3. row
 * scrolls the tab's list until a row shows a given text, dialogShowing polls the latest
 * MaterialDialog for a text, and confirm presses its positive button. The tests cover the quota
 * line, VIP check-in and the Weibo post, the mobile-data switch, cache clearing, moving the
 * download folder, customer service, closing the account and logging out. Results are read back
 * from the server's account data or the app's managers.
 */
package com.sina.vdisk2.ui.auth;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.sina.VDisk.R;
import com.sina.vdisk2.testing.Screens;
import com.sina.vdisk2.testing.StandInSession;
import com.sina.vdisk2.ui.auth.shutdown.ShutdownShowActivity;
import com.sina.vdisk2.ui.main.MainActivity;
import com.sina.vdisk2.utils.FileSizeFormatter;
import com.sina.vdisk2.utils.VDiskFileManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubData;
import stubserver.StubServer;

/** The More tab of the main screen: account and quota, daily check-in (VIP only), its rows, log out. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MoreFragmentTest {
    private StubServer server;
    /**
     * The server changes this account object in place, so its quota, checkIns and following are
     * read from it after requests.
     */
    private StubData.Account account;

    @Before
    public void signIn() throws Exception {
        server = StubServer.startLocal();
        account = server.data().mailAccount;
        StandInSession.signIn(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private MoreFragment openMoreTab() throws Exception {
        // Blocks until the fetch finishes, before the main screen is created.
        AuthManager.INSTANCE.fetchAccountInfo().blockingGet();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tlMainBottom)).getTabAt(3).select();
        Screens.settle(main);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) return (MoreFragment) f;
        }
        // Fails the test if selecting tab 3 did not add a MoreFragment.
        throw new AssertionError("no More tab");
    }

    /** A row of the tab's list showing [text], scrolled into the list's view. */
    private static View row(MoreFragment more, String text) throws Exception {
        RecyclerView list = more.requireView().findViewById(R.id.listView);
        // await repeats the whole scan until the row appears, because the list may still be
        // filling.
        return Screens.seen(StandInSession.await(() -> {
            // Scrolls to each position in turn and idles so that row binds, since a row off screen
            // has no child view.
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                list.scrollToPosition(p);
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (Screens.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
                }
            }
            return null;
        }));
    }

    /** The latest dialog once it shows [text]. */
    private static MaterialDialog dialogShowing(String text) throws Exception {
        return StandInSession.await(() -> {
            // The text check keeps the poll going while an older or unrelated dialog is the latest
            // one.
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            return dialog != null && Screens.visibleTexts(dialog.getWindow().getDecorView()).contains(text) ? dialog : null;
        });
    }

    private static void confirm(MaterialDialog dialog) {
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabShowsTheAccountAndItsQuotaFromTheServer() throws Exception {
        MoreFragment more = openMoreTab();
        String quota;
        synchronized (server.data()) {
            // Built under the data lock in the form used / quota, which is what the tab shows in
            // nameText.
            quota = FileSizeFormatter.INSTANCE.formatFileSize(server.data().used(account)) + " / "
                    + FileSizeFormatter.INSTANCE.formatFileSize(account.quota);
        }
        waitFor(() -> quota.equals(text(more.requireView(), R.id.nameText)));
        assertEquals("demo", text(more.requireView(), R.id.descriptionText));
        Screens.seen(more.requireView().findViewById(R.id.nameText));
        Screens.save(more.requireActivity(), "more-tab");
    }

    @Test
    public void checkInOnceADayThenAWeiboPostForMoreSpace() throws Exception {
        // Check-in is for VIP accounts only, so the account becomes VIP before the tab loads it.
        account.vip = true;
        MoreFragment more = openMoreTab();
        MoreFragmentViewModel model = more.getViewModel();
        // In this test the sign state goes 0, then 1 after the check-in, then 2 after the Weibo
        // post.
        waitFor(() -> Integer.valueOf(0).equals(model.getSignState().getValue()));
        long quota = account.quota;
        View checkIn = Screens.seen(more.requireView().findViewById(R.id.buttonContainer));
        assertTrue(Screens.visibleTexts(checkIn).contains(more.getString(R.string.sign_note)));

        checkIn.performClick();
        // checked in; with a Weibo account the row now offers the Weibo post for more space
        waitFor(() -> Integer.valueOf(1).equals(model.getSignState().getValue()));
        // Exactly one check-in is recorded, and the quota grew.
        assertEquals(1, account.checkIns.size());
        assertTrue(account.quota > quota);

        // The row's text is read only after the in-progress flag falls back to false.
        waitFor(() -> Boolean.FALSE.equals(model.getSignInProgress().getValue()));
        assertTrue(Screens.visibleTexts(checkIn).contains(more.getString(R.string.sign_note_weibo)));
        Thread.sleep(350); // a view takes one click per 300 ms (ViewBindingAdapter.setOnClick)
        checkIn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second click must not check in again: the server saw exactly one check-in request.
        assertEquals(1, server.requests().stream().filter("POST /2/weibo/checkin"::equals).count());
        // the second tap offers the Weibo post, which earns more space
        long checkedIn = account.quota;
        confirm(dialogShowing(more.getString(R.string.please_confirm_whether_send_wb)));
        waitFor(() -> Integer.valueOf(2).equals(model.getSignState().getValue()));
        // The post adds to the quota again, compared with the value right after check-in.
        assertTrue(account.quota > checkedIn);
    }

    @Test
    public void rowsSaveTheMobileDataSwitchClearTheCacheAndMoveTheDownloads() throws Exception {
        MoreFragment more = openMoreTab();
        Context app = RuntimeEnvironment.getApplication();
        // kept where the download manager's network guard reads it
        Screens.seen((CompoundButton) row(more, app.getString(R.string.use_4g)).findViewById(R.id.switchToggle)).performClick();
        assertTrue(AccountManager.INSTANCE.getAllowMeteredTransmission());

        File junk = new File(app.getCacheDir(), "junk.bin");
        // Puts 1000 zero bytes in the cache folder for the clearing to remove.
        Files.write(junk.toPath(), new byte[1000]);
        row(more, app.getString(R.string.clear_cache)).performClick();
        // Clearing is already done when the click returns, with no looper run.
        assertTrue(!junk.exists());
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());

        // files already downloaded move with the download folder
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File old = VDiskFileManager.INSTANCE.getDownloadRootDir();
        // A top-level file and a nested folder check that the move carries subfolders along and
        // removes the old copies.
        Files.write(new File(old, "kept.txt").toPath(), "kept".getBytes());
        new File(old, "docs").mkdirs();
        Files.write(new File(old, "docs/inner.txt").toPath(), "inner".getBytes());
        // The target folder must exist for the chooser to list it.
        File moved = new File(Environment.getExternalStorageDirectory(), "Moved");
        moved.mkdirs();
        row(more, app.getString(R.string.set_download_path)).performClick();
        // A confirmation comes before the folder chooser.
        confirm(dialogShowing(app.getString(R.string.alert_edit_download_path)));
        // the folder chooser lists the storage's folders: pick one
        MaterialDialog chooser = StandInSession.await(() -> (MaterialDialog) ShadowDialog.getLatestDialog());
        RecyclerView folders = chooser.getWindow().getDecorView().findViewById(R.id.list);
        StandInSession.await(() -> {
            // A 1080×5000 layout binds enough rows to reach the target without scrolling.
            folders.measure(0, 0);
            folders.layout(0, 0, 1080, 5000);
            for (int i = 0; i < folders.getChildCount(); i++) {
                if (Screens.visibleTexts(folders.getChildAt(i)).contains("Moved")) return folders.getChildAt(i);
            }
            return null;
        }).performClick();
        waitFor(() -> {
            // The click only selects the folder; the adapter's selected file is polled before
            // confirming.
            File selected = ((com.afollestad.materialdialogs.files.FileChooserAdapter) folders.getAdapter()).getSelectedFile();
            return selected != null && selected.getName().equals("Moved");
        });
        confirm(chooser);
        // The move finishes later, so the new download root is polled.
        waitFor(() -> moved.equals(VDiskFileManager.INSTANCE.getDownloadRootDir()));
        assertEquals("kept", new String(Files.readAllBytes(new File(moved, "kept.txt").toPath())));
        assertEquals("inner", new String(Files.readAllBytes(new File(moved, "docs/inner.txt").toPath())));
        // Both the file and the subfolder are gone from the old root.
        assertTrue(!new File(old, "kept.txt").exists() && !new File(old, "docs").exists());
        // Scrolls the version row into view for the saved screenshot.
        row(more, app.getString(R.string.version));
        Screens.save(more.requireActivity(), "more-tab-rows");
    }

    @Test
    public void customerServiceFollowsTheOfficialWeiboOrOpensItsPage() throws Exception {
        MoreFragment more = openMoreTab();
        String title = more.getString(R.string.customer_server);
        // with a Weibo account: follow the official account
        waitFor(() -> Boolean.TRUE.equals(more.getViewModel().getWeiboEnabled().getValue()));
        row(more, title).performClick();
        confirm(dialogShowing(more.getString(R.string.create_friendship)));
        waitFor(() -> more.getString(R.string.create_friendship_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.data()) {
            // After the confirm, the stub account's following list holds the official account.
            assertTrue(account.following.contains("official"));
        }
        // a second follow is refused by the server, and the user is told why
        Thread.sleep(350); // a row takes one click per 300 ms (ViewBindingAdapter.setOnClick)
        // The toast count lets the refusal's new toast be told apart from the earlier success
        // toast.
        int toasts = ShadowToast.shownToastCount();
        row(more, title).performClick();
        confirm(dialogShowing(more.getString(R.string.create_friendship)));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertNotEquals(more.getString(R.string.create_friendship_success), ShadowToast.getTextOfLatestToast());
        // without one (no share user): the official page
        more.getViewModel().getWeiboEnabled().setValue(false);
        Thread.sleep(350); // a row takes one click per 300 ms (ViewBindingAdapter.setOnClick)
        row(more, title).performClick();
        // The page is started straight from the click, with no looper run.
        Intent page = shadowOf(more.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://social.example/app", page.getDataString());
    }

    /** The view on the tab that shows [text]. */
    private static TextView withText(View view, String text) {
        // Depth-first search that returns the first TextView whose whole text equals text; a view
        // that is not a group ends the branch.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView found = withText(group.getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void closeTheAccountOrLogOut() throws Exception {
        MoreFragment more = openMoreTab();
        // The close-account entry only starts ShutdownShowActivity.
        Screens.seen(withText(more.requireView(), more.getString(R.string.shutdown_account))).performClick();
        assertEquals(ShutdownShowActivity.class.getName(),
                shadowOf(more.requireActivity()).getNextStartedActivity().getComponent().getClassName());

        Screens.seen(withText(more.requireView(), more.getString(R.string.logout))).performClick();
        confirm(dialogShowing(more.getString(R.string.logout_confirm)));
        // peek leaves the intent in the queue, so the get below reads the same one.
        waitFor(() -> shadowOf(more.requireActivity()).peekNextStartedActivity() != null);
        Intent next = shadowOf(more.requireActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logging out cleared the stored token.
        assertNull(AuthManager.INSTANCE.getAccessToken());
    }
}
