package com.sina.vdisk2.ui.file;

import static com.sina.vdisk2.testing.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.utils.SpUtils;
import com.sina.vdisk2.testing.Screens;
import com.sina.vdisk2.testing.StandInSession;
import com.sina.vdisk2.ui.auth.AccountManager;
import com.sina.vdisk2.ui.auth.MailLoginActivity;
import com.sina.vdisk2.ui.main.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubData;
import stubserver.StubServer;

/**
 * The jobs on my files, each from the main screen's first tab against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    private StubServer server;
    private StubData data;
    private ActivityController<MainActivity> main;

    @Before
    public void signInAndOpenMain() throws Exception {
        server = StubServer.startLocal();
        data = server.data();
        // the file actions are for members (AccountManager.checkVipStatus); the gate stays
        data.mailAccount.vip = true;
        SpUtils.putSpValue("channel_privacy_protocol", "privacyProtocolShow2022", "20220403");
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_sauth_account)).setText("demo@mail.example");
        ((EditText) login.findViewById(R.id.et_sauth_pwd)).setText("secret");
        login.login();
        Intent intent = await(() -> shadowOf(login).getNextStartedActivity());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertNotNull("root folder not listed", awaitText("notes.txt"));
    }

    @After
    public void stop() throws Exception {
        main.close();
        // the Room database outlives a test like a process would; the stand-in starts afresh
        StandInSession.signOut(server);
    }

    private List<String> texts() {
        return Screens.visibleTexts(main.get().getWindow().getDecorView());
    }

    private List<String> awaitText(String text) throws Exception {
        return await(() -> texts().contains(text) ? texts() : null);
    }

    private FileListFragment files() {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FileListFragment) return (FileListFragment) f;
        }
        throw new AssertionError("no file list");
    }

    /** The row of the file list that shows this name. */
    private SwipeMenuLayout row(String name) {
        View v = find(main.get().getWindow().getDecorView(), name);
        while (!(v instanceof SwipeMenuLayout)) v = (View) v.getParent();
        return (SwipeMenuLayout) v;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean onServer(String path) {
        synchronized (data) {
            return data.node(data.mailAccount, path) != null;
        }
    }

    private static MaterialDialog latestDialog() throws Exception {
        return (MaterialDialog) await(ShadowDialog::getLatestDialog);
    }

    private static void enter(MaterialDialog dialog, String text) {
        DialogInputExtKt.getInputField(dialog).setText(text);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
    }

    @Test
    public void browseIntoAFolderAndBackUp() throws Exception {
        row("Documents").findViewById(R.id.container).performClick();
        List<String> inDocuments = awaitText("readme.txt");
        assertNotNull("Documents not listed", inDocuments);
        assertFalse(inDocuments.contains("notes.txt"));

        main.get().onBackPressed();
        assertNotNull("back did not go up", awaitText("notes.txt"));
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void createFolderRefusesAnIllegalNameAndMakesALegalOne() throws Exception {
        ShadowDialog.reset();
        files().createFolder();
        enter(latestDialog(), "a*b");
        assertEquals("名称不可用", await(ShadowToast::getTextOfLatestToast));

        ShadowDialog.reset();
        files().createFolder();
        enter(latestDialog(), "Work");
        assertTrue(await(() -> onServer("/Work")));
    }

    /** The listed model of this name, as the adapter holds it (the view model's list runs ahead while a diff is pending). */
    private FileModel model(String name) {
        for (Object m : files().getFileAdapter().getCurrentList()) {
            if (m instanceof FileModel && name.equals(((FileModel) m).getMeta().getFilename())) return (FileModel) m;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void perFileMenuMovesAFileThroughTheFolderChooser() throws Exception {
        ShadowDialog.reset();
        row("notes.txt").findViewById(R.id.btnItemFileSwipeMore).performClick();
        MaterialDialog menu = latestDialog();
        List<String> labels = Screens.visibleTexts(menu.getWindow().getDecorView());
        assertTrue(labels.toString(), labels.containsAll(java.util.Arrays.asList("Download", "Move to", "Rename", "Share")));
        ((PlainListDialogAdapter) DialogListExtKt.getListAdapter(menu)).itemClicked(1);

        Intent chooser = await(() -> shadowOf(main.get()).getNextStartedActivity());
        assertEquals(FolderChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // the chooser hands back the folder it shows (request 5)
        files().onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("selectedFolderPath", "/Documents"));
        assertTrue(await(() -> onServer("/Documents/notes.txt") && !onServer("/notes.txt")));
    }

    @Test
    public void renameAndDeleteOneOrMany() throws Exception {
        ShadowDialog.reset();
        files().rename(model("notes.txt"));
        MaterialDialog rename = latestDialog();
        assertEquals("notes", DialogInputExtKt.getInputField(rename).getText().toString());
        enter(rename, "memo");
        assertTrue(await(() -> onServer("/memo.txt") && !onServer("/notes.txt")));
        assertNotNull(awaitText("memo.txt"));

        ShadowDialog.reset();
        row("memo.txt").findViewById(R.id.btnItemFileSwipeDel).performClick();
        DialogActionExtKt.getActionButton(latestDialog(), WhichButton.POSITIVE).performClick();
        assertTrue(await(() -> !onServer("/memo.txt")));

        model("Documents").setChecked(true);
        model("Photos").setChecked(true);
        ShadowDialog.reset();
        new BatchDeleteConsumer(files()).accept(AccountManager.INSTANCE.getCurAccount().blockingGet());
        DialogActionExtKt.getActionButton(latestDialog(), WhichButton.POSITIVE).performClick();
        assertTrue(await(() -> !onServer("/Documents") && !onServer("/Photos")));
    }

    @Test
    public void sortByNameOrTimeKeepsFoldersFirst() throws Exception {
        synchronized (data) {
            data.put(data.mailAccount, "/zeta.txt", new byte[]{1});
        }
        FileViewModel viewModel = files().getFileViewModel();
        viewModel.getLoadingLive().postValue(true);
        assertNotNull(awaitText("zeta.txt"));

        new SortSelectAction(files()).invoke(R.string.sort_by_time);
        // newest first, folders before files
        assertNotNull(await(() -> names().subList(2, 4).equals(java.util.Arrays.asList("zeta.txt", "notes.txt")) ? true : null));
        assertEquals(FileListOption.OrderBy.TIME, AccountManager.INSTANCE.getFileSortOrder());

        new SortSelectAction(files()).invoke(R.string.sort_by_name);
        assertNotNull(await(() -> names().equals(java.util.Arrays.asList("Documents", "Photos", "notes.txt", "zeta.txt")) ? true : null));
        assertEquals(FileListOption.OrderBy.NAME, AccountManager.INSTANCE.getFileSortOrder());
        assertEquals(FileListOption.OrderBy.NAME, new FileViewModel(FileListOption.Mode.EXPLORE, FileListOption.Filter.ALL, null).getOrderBy());
    }

    private List<String> names() {
        List<String> names = new java.util.ArrayList<>();
        for (FileModel m : files().getFileViewModel().getFileListLive().getValue()) names.add(m.getMeta().getFilename());
        return names;
    }

    @Test
    public void searchShowsLocalAndRemoteMatches() throws Exception {
        try (ActivityController<FileSearchActivity> search = Robolectric.buildActivity(FileSearchActivity.class).setup()) {
            EditText field = search.get().findViewById(R.id.etFileSearch);
            field.setText("readme");
            field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
            // not listed locally yet: the remote search brings it in
            assertNotNull(await(() -> Screens.visibleTexts(search.get().getWindow().getDecorView()).contains("readme.txt") ? true : null));
        }
    }

    @Test
    public void openingATextFileDownloadsItAndOpensTheReader() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) c.onAvailable(cm.getActiveNetwork());
        row("notes.txt").findViewById(R.id.container).performClick();
        Intent reader = await(() -> shadowOf(main.get()).getNextStartedActivity());
        assertNotNull("nothing opened", reader);
        assertEquals(com.sina.vdisk2.ui.common.VdReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("notes", new String(java.nio.file.Files.readAllBytes(new java.io.File(reader.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void theMainScreenOffersToMigrateTheOlderDatabaseAndMovesItsDownloads() throws Exception {
        Context context = main.get();
        java.io.File book = new java.io.File(context.getFilesDir(), "old/book.txt");
        book.getParentFile().mkdirs();
        java.nio.file.Files.write(book.toPath(), "book!".getBytes("UTF-8"));
        // the older version writes its downloads into its own (keyed) database
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("path", book.getAbsolutePath());
        row.put("filename", "book.txt");
        row.put("bytes", "5");
        row.put("modified", "0");
        row.put("source", "download");
        row.put("uid", data.mailAccount.uid);
        // its database class outlives a test like a process would: open this test's file afresh
        com.sina.weipan.database.VDiskDB.reset();
        net.sqlcipher.database.SQLiteDatabase old = com.sina.weipan.database.VDiskDB.getInstance(context).getDatabase();
        old.insert("local_file_table", null, row);
        old.close();

        ShadowDialog.reset();
        try (ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup()) {
            MaterialDialog prompt = latestDialog();
            assertTrue(Screens.visibleTexts(prompt.getWindow().getDecorView()).contains(context.getString(R.string.migrate_2012_db)));
            DialogActionExtKt.getActionButton(prompt, WhichButton.POSITIVE).performClick();
            java.io.File moved = com.sina.vdisk2.utils.VDiskFileManager.INSTANCE.getDownloadFileByName("book.txt");
            assertTrue(await(() -> moved.exists() && !book.exists()));
            assertFalse(com.sina.vdisk2.db.migration.LegacyDbMigrator.INSTANCE.hasOldDatabase());
            List<com.sina.vdisk2.db.entity.DownloadTask> tasks = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() ->
                    com.sina.vdisk2.db.VDiskDb.Companion.getINSTANCE().getDownloadTaskDao().getTasksByPath(data.mailAccount.uid, "old0")).get();
            assertEquals(1, tasks.size());
            assertEquals(4, tasks.get(0).getStatus());
        }
    }
}
