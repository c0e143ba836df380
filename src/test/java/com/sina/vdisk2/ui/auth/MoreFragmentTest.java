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
public class MoreFragmentTest {
    private StubServer server;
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
        AuthManager.INSTANCE.fetchAccountInfo().blockingGet();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) return (MoreFragment) f;
        }
        throw new AssertionError("no More tab");
    }

    /** A row of the tab's list showing [text], laid out. */
    private static View row(MoreFragment more, String text) throws Exception {
        RecyclerView list = more.requireView().findViewById(R.id.listView);
        return StandInSession.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
            return null;
        });
    }

    /** The latest dialog once it shows [text]. */
    private static MaterialDialog dialogShowing(String text) throws Exception {
        return StandInSession.await(() -> {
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
            quota = FileSizeFormatter.INSTANCE.formatFileSize(server.data().used(account)) + " / "
                    + FileSizeFormatter.INSTANCE.formatFileSize(account.quota);
        }
        waitFor(() -> quota.equals(text(more.requireView(), R.id.nameText)));
        assertEquals("demo", text(more.requireView(), R.id.descriptionText));
    }

    @Test
    public void checkInOnceADayThenAWeiboPostForMoreSpace() throws Exception {
        account.vip = true;
        MoreFragment more = openMoreTab();
        MoreFragmentViewModel model = more.getViewModel();
        waitFor(() -> Integer.valueOf(0).equals(model.getSignState().getValue()));
        long quota = account.quota;

        more.onVipRequired();
        // checked in; with a Weibo account the row now offers the Weibo post for more space
        waitFor(() -> Integer.valueOf(1).equals(model.getSignState().getValue()));
        assertEquals(1, account.checkIns.size());
        assertTrue(account.quota > quota);

        waitFor(() -> Boolean.FALSE.equals(model.getSignInProgress().getValue()));
        more.onVipRequired();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests().stream().filter("POST /2/weibo/checkin"::equals).count());
        // the second tap offers the Weibo post, which earns more space
        long checkedIn = account.quota;
        confirm(dialogShowing(more.getString(R.string.please_confirm_whether_send_wb)));
        waitFor(() -> Integer.valueOf(2).equals(model.getSignState().getValue()));
        assertTrue(account.quota > checkedIn);
    }

    @Test
    public void rowsSaveTheMobileDataSwitchClearTheCacheAndMoveTheDownloads() throws Exception {
        MoreFragment more = openMoreTab();
        Context app = RuntimeEnvironment.getApplication();
        // kept where the download manager's network guard reads it
        ((CompoundButton) row(more, app.getString(R.string.use_4g)).findViewById(R.id.switchToggle)).performClick();
        assertTrue(AccountManager.INSTANCE.getAllowMeteredTransmission());

        File junk = new File(app.getCacheDir(), "junk.bin");
        Files.write(junk.toPath(), new byte[1000]);
        row(more, app.getString(R.string.clear_cache)).performClick();
        assertTrue(!junk.exists());
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());

        // files already downloaded move with the download folder
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Files.write(new File(VDiskFileManager.INSTANCE.getDownloadRootDir(), "kept.txt").toPath(), "kept".getBytes());
        File moved = new File(Environment.getExternalStorageDirectory(), "Moved");
        moved.mkdirs();
        row(more, app.getString(R.string.set_download_path)).performClick();
        confirm(dialogShowing(app.getString(R.string.alert_edit_download_path)));
        // the folder chooser lists the storage's folders: pick one
        MaterialDialog chooser = StandInSession.await(() -> (MaterialDialog) ShadowDialog.getLatestDialog());
        RecyclerView folders = chooser.getWindow().getDecorView().findViewById(R.id.list);
        StandInSession.await(() -> {
            folders.measure(0, 0);
            folders.layout(0, 0, 1080, 5000);
            for (int i = 0; i < folders.getChildCount(); i++) {
                if (Screens.visibleTexts(folders.getChildAt(i)).contains("Moved")) return folders.getChildAt(i);
            }
            return null;
        }).performClick();
        waitFor(() -> {
            File selected = ((com.afollestad.materialdialogs.files.FileChooserAdapter) folders.getAdapter()).getSelectedFile();
            return selected != null && selected.getName().equals("Moved");
        });
        confirm(chooser);
        waitFor(() -> moved.equals(VDiskFileManager.INSTANCE.getDownloadRootDir()));
        assertEquals("kept", new String(Files.readAllBytes(new File(moved, "kept.txt").toPath())));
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
            assertTrue(account.following.contains("official"));
        }
        // a second follow is refused by the server, and the user is told why
        Thread.sleep(350); // a row takes one click per 300 ms (ViewBindingAdapter.setOnClick)
        int toasts = ShadowToast.shownToastCount();
        row(more, title).performClick();
        confirm(dialogShowing(more.getString(R.string.create_friendship)));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertNotEquals(more.getString(R.string.create_friendship_success), ShadowToast.getTextOfLatestToast());
        // without one (no share user): the official page
        more.getViewModel().getWeiboEnabled().setValue(false);
        Thread.sleep(350); // a row takes one click per 300 ms (ViewBindingAdapter.setOnClick)
        row(more, title).performClick();
        Intent page = shadowOf(more.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://social.example/app", page.getDataString());
    }

    @Test
    public void logOut() throws Exception {
        MoreFragment more = openMoreTab();
        more.requireView().findViewById(R.id.actionText).performClick();
        com.afollestad.materialdialogs.MaterialDialog dialog =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.afollestad.materialdialogs.actions.DialogActionExtKt
                .getActionButton(dialog, com.afollestad.materialdialogs.WhichButton.POSITIVE).performClick();
        waitFor(() -> shadowOf(more.requireActivity()).peekNextStartedActivity() != null);
        Intent next = shadowOf(more.requireActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(AuthManager.INSTANCE.getAccessToken());
    }
}
