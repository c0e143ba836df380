/*
 * Robolectric tests of file operations in the main screen's file list, each run against a local
 * StubServer whose mail account is a VIP. Before each test the account signs in through
 * MailLoginActivity, MainActivity is built from the intent that login starts, and the test waits
 * until the root listing shows notes.txt. Helpers find a view by its exact text in a window, walk
 * up to the SwipeMenuLayout row around it, and tap title-bar icons no faster than the click
 * throttle allows. They also read the server's tree under the lock of StubData, which the server
 * threads share. Most checks poll with await or waitFor, because loading and server calls finish
 * asynchronously.
 */
package com.sina.vdisk2.ui.file;

import static com.sina.vdisk2.testing.StandInSession.await;
import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubData;
import stubserver.StubServer;

/**
 * The jobs on my files, each from the main screen's first tab against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileJobsTest {

    private StubServer server;
    private StubData data;
    /**
     * Kept as a controller so the teardown can close it, taking MainActivity through the rest of
     * its lifecycle.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void signInAndOpenMain() throws Exception {
        server = StubServer.startLocal();
        data = server.data();
        // the file actions are for members (AccountManager.checkVipStatus); the gate stays
        data.mailAccount.vip = true;
        // Written before MailLoginActivity is built, so the screen finds this preference already
        // stored when it starts.
        SpUtils.putSpValue("channel_privacy_protocol", "privacyProtocolShow2022", "20220403");
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
        Screens.seen((EditText) login.findViewById(R.id.et_sauth_account)).setText("demo@mail.example");
        Screens.seen((EditText) login.findViewById(R.id.et_sauth_pwd)).setText("secret");
        Screens.seen(login.findViewById(R.id.btn_sauth_submit)).performClick();
        // await polls until login has started the next screen, whose intent MainActivity is then
        // built from.
        Intent intent = await(() -> shadowOf(login).getNextStartedActivity());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertNotNull("root folder not listed", awaitText("notes.txt"));
        Screens.seen(find(main.get().getWindow().getDecorView(), "notes.txt"));
    }

    @After
    public void stop() throws Exception {
        // Closing destroys MainActivity before the session is signed out.
        main.close();
        // the Room database outlives a test like a process would; the stand-in starts afresh
        StandInSession.signOut(server);
    }

    /**
     * All visible texts of the whole window, from the list and the title bar alike.
     */
    private List<String> texts() {
        return Screens.visibleTexts(main.get().getWindow().getDecorView());
    }

    private List<String> awaitText(String text) throws Exception {
        // Returns null until the text shows, so await keeps polling; after that it returns the
        // full text list for further checks.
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
        return row(main.get(), name);
    }

    /**
     * Works on any activity's window, so the folder chooser's rows are found the same way as the
     * main list's rows.
     */
    private static SwipeMenuLayout row(Activity activity, String name) {
        // The loop below climbs from the text view through its parents until it reaches the row
        // layout that holds it.
        View v = Screens.seen(find(activity.getWindow().getDecorView(), name));
        while (!(v instanceof SwipeMenuLayout)) v = (View) v.getParent();
        return (SwipeMenuLayout) v;
    }

    /** An icon of the file list's own title bar (create folder, back, sort). */
    private View titleIcon(int id) {
        // Searched inside the fragment's own view, so the id resolves to the file list's title
        // bar.
        return files().requireView().findViewById(R.id.titleBar).findViewById(id);
    }

    /**
     * System.nanoTime of the latest title-icon tap.
     */
    private long lastTitleTap;

    /** Taps a title icon; each takes one tap in 300 ms (ViewBindingAdapter.setOnClick), as a person's taps are. */
    private void tapTitleIcon(int id) throws Exception {
        // 400 000 000 ns is 400 ms, 100 ms more than the 300 ms window, so the next tap is not
        // dropped.
        waitFor(() -> System.nanoTime() - lastTitleTap > 400_000_000L);
        Screens.seen(titleIcon(id)).performClick();
        // Stamped after the click, so the gap is measured from the end of this tap.
        lastTitleTap = System.nanoTime();
    }

    /** Taps this row's view as a person would. */
    private static void tap(SwipeMenuLayout row, int id) {
        Screens.seen(row.findViewById(id)).performClick();
    }

    /** A person's swipe to the left across the row, which opens its menu. */
    private void swipeOpen(SwipeMenuLayout row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // 10 px inside the row's right edge, at its vertical middle, in window coordinates like
        // the decor's own events.
        float x = at[0] + row.getWidth() - 10, y = at[1] + row.getHeight() / 2f;
        View decor = main.get().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Events go to the decor view, so they travel the normal dispatch path down to the row.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // There are 25 moves, one every 10 ms, each 10 px further left, so by the last move the
        // finger is 250 px left of where it started.
        for (int i = 1; i <= 25; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 10, y, 0));
        }
        // The finger lifts at t + 260 ms, 250 px left of where it went down.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, x - 250, y, 0));
    }

    /** Taps the view that shows this text, or the clickable view around it, once it is drawn. */
    private static void tapText(View root, String text) throws Exception {
        // await polls until the text is drawn; a null result fails the next line with the text's
        // name. The tap then goes to the nearest clickable ancestor, because the label may sit
        // inside the view that handles taps.
        View v = await(() -> find(root, text));
        assertNotNull(text + " not shown", v);
        while (!v.isClickable()) v = (View) v.getParent();
        Screens.seen(v).performClick();
    }

    private static View find(View view, String text) {
        // Matches only TextViews whose whole text equals the given string.
        return Screens.find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private boolean onServer(String path) {
        // StubData is changed by the server's threads, so the tree is read under its lock.
        synchronized (data) {
            return data.node(data.mailAccount, path) != null;
        }
    }

    private static MaterialDialog latestDialog() throws Exception {
        // Polls until a dialog has been shown. Tests reset ShadowDialog first, so this returns the
        // dialog the latest action opened.
        return (MaterialDialog) await(ShadowDialog::getLatestDialog);
    }

    /**
     * Types into the dialog's input field and presses its positive button.
     */
    private static void enter(MaterialDialog dialog, String text) {
        DialogInputExtKt.getInputField(dialog).setText(text);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
    }

    @Test
    public void browseIntoAFolderAndBackUp() throws Exception {
        Screens.save(main.get(), "my-files");
        // a folder's icon is told apart from a file's
        assertNotEquals(Screens.middleColour(row("notes.txt").findViewById(R.id.thumbnail)),
                Screens.middleColour(row("Documents").findViewById(R.id.thumbnail)));
        // A tap on the row's container opens the folder.
        tap(row("Documents"), R.id.container);
        List<String> inDocuments = awaitText("readme.txt");
        assertNotNull("Documents not listed", inDocuments);
        // The Documents listing replaces the root's, so notes.txt is no longer shown.
        assertFalse(inDocuments.contains("notes.txt"));
        // the title bar names the folder
        assertNotNull(await(() -> "Documents".equals(((TextView) main.get().findViewById(R.id.tvTitleBarTitle)).getText().toString())));

        // backIcon goes up one level while the screen itself stays open.
        tapTitleIcon(R.id.backIcon);
        assertNotNull("back did not go up", awaitText("notes.txt"));
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void createFolderRefusesAnIllegalNameAndMakesALegalOneWhichShowsEmpty() throws Exception {
        // Cleared so latestDialog waits for the dialog this tap opens, not one left over from
        // setup.
        ShadowDialog.reset();
        tapTitleIcon(R.id.editIcon);
        // "a*b" contains '*', and the create-folder dialog refuses it with a toast.
        enter(latestDialog(), "a*b");
        assertEquals("名称不可用", await(ShadowToast::getTextOfLatestToast));

        // Cleared again so the second dialog is found, not the first one.
        ShadowDialog.reset();
        tapTitleIcon(R.id.editIcon);
        enter(latestDialog(), "Work");
        // Polls until the folder exists in the server's tree.
        assertTrue(await(() -> onServer("/Work")));
        // the new folder opens, and its list shows the empty-folder view
        RecyclerView list = main.get().findViewById(R.id.rvMainFileList);
        // An empty folder shows exactly one child in the list, and that child is an ImageView.
        View empty = await(() -> list.getChildCount() == 1 && list.getChildAt(0) instanceof ImageView ? list.getChildAt(0) : null);
        assertNotNull("no empty-folder view", empty);
        Screens.seen(empty);
        Screens.save(main.get(), "empty-folder");
    }

    /** The chooser the list started: a person opens Documents in it and confirms; the list gets the answer. */
    private void chooseDocuments() throws Exception {
        // The chooser's intent is kept because it is needed again to hand the chooser's result
        // back.
        Intent chooser = await(() -> shadowOf(main.get()).getNextStartedActivity());
        assertEquals(FolderChooserActivity.class.getName(), chooser.getComponent().getClassName());
        try (ActivityController<FolderChooserActivity> screen = Robolectric.buildActivity(FolderChooserActivity.class, chooser).setup()) {
            View window = screen.get().getWindow().getDecorView();
            // Waits until the chooser lists the root's Documents folder; its bottom bar must also
            // show cancel.
            assertNotNull(await(() -> Screens.visibleTexts(window).contains("Documents")));
            assertTrue(Screens.visibleTexts(window).contains(screen.get().getString(R.string.cancel)));
            Screens.save(screen.get(), "folder-chooser");
            // Opens Documents inside the chooser; the readme.txt listing that follows shows it is
            // open.
            tap(row(screen.get(), "Documents"), R.id.container);
            assertNotNull(await(() -> Screens.visibleTexts(window).contains("readme.txt")));
            // a finger on the bottom bar's confirm button
            Screens.tap(screen.get().findViewById(R.id.btnAFCConfirm));
            // The confirm tap ends the chooser; its result code and intent are read once it is
            // finishing.
            waitFor(screen.get()::isFinishing);
            // Activities built separately are not linked, so the chooser's result is handed to
            // MainActivity by hand, together with the intent that started the chooser.
            shadowOf(main.get()).receiveResult(chooser, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        }
    }

    @Test
    public void perFileMenuMovesAFileThroughTheFolderChooser() throws Exception {
        // Cleared so latestDialog below finds the per-file menu.
        ShadowDialog.reset();
        SwipeMenuLayout notes = row("notes.txt");
        // The swipe opens the row's menu, whose more button is tapped next.
        swipeOpen(notes);
        tap(notes, R.id.btnItemFileSwipeMore);
        MaterialDialog menu = latestDialog();
        List<String> labels = Screens.visibleTexts(menu.getWindow().getDecorView());
        // The menu must offer at least download, move to, rename and share; the labels are printed
        // when it does not.
        assertTrue(labels.toString(), labels.containsAll(java.util.Arrays.asList(main.get().getString(R.string.download), main.get().getString(R.string.move_to), main.get().getString(R.string.rename), main.get().getString(R.string.share))));
        tapText(menu.getWindow().getDecorView(), main.get().getString(R.string.move_to));

        chooseDocuments();
        // Polls until notes.txt sits in Documents and is no longer in the root.
        assertTrue(await(() -> onServer("/Documents/notes.txt") && !onServer("/notes.txt")));
    }

    @Test
    public void renameAndDeleteOneOrMany() throws Exception {
        ShadowDialog.reset();
        SwipeMenuLayout notes = row("notes.txt");
        swipeOpen(notes);
        tap(notes, R.id.btnItemFileSwipeMore);
        tapText(latestDialog().getWindow().getDecorView(), main.get().getString(R.string.rename));
        // The file menu stays the latest dialog until rename's dialog opens, so this waits for a
        // dialog that has an input field.
        MaterialDialog rename = await(() -> ShadowDialog.getLatestDialog() != null && DialogInputExtKt.getInputField((MaterialDialog) ShadowDialog.getLatestDialog()) != null
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null);
        // The field is prefilled with the name without its extension: notes.txt gives "notes".
        assertEquals("notes", Screens.seen(DialogInputExtKt.getInputField(rename)).getText().toString());
        enter(rename, "memo");
        // Entering "memo" keeps the extension, so the file becomes /memo.txt.
        assertTrue(await(() -> onServer("/memo.txt") && !onServer("/notes.txt")));
        assertNotNull(awaitText("memo.txt"));

        ShadowDialog.reset();
        SwipeMenuLayout memo = row("memo.txt");
        swipeOpen(memo);
        // The swipe menu's delete button asks for confirmation first.
        tap(memo, R.id.btnItemFileSwipeDel);
        Screens.seen(DialogActionExtKt.getActionButton(latestDialog(), WhichButton.POSITIVE)).performClick();
        assertTrue(await(() -> !onServer("/memo.txt")));
        // as a person, wait for the deleted row to leave the list before the next gesture
        assertNotNull(await(() -> texts().contains("memo.txt") ? null : texts()));

        // a long press starts edit mode with that row ticked; a tap ticks another
        assertTrue(Screens.seen(row("Documents").findViewById(R.id.container)).performLongClick());
        // the rows show their check boxes after the next layout pass
        waitFor(() -> row("Photos").findViewById(R.id.checkBox).isShown());
        tap(row("Photos"), R.id.checkBox);
        // Both rows must end up checked before the bottom menu acts on them.
        waitFor(() -> ((Checkable) row("Photos").findViewById(R.id.checkBox)).isChecked()
                && ((Checkable) row("Documents").findViewById(R.id.checkBox)).isChecked());
        Screens.save(main.get(), "edit-mode");
        ShadowDialog.reset();
        // The bottom menu's delete acts on every ticked row, here Documents and Photos.
        tapText(files().getBottomMenuPopup().findViewById(R.id.rvMenuPopup), main.get().getString(R.string.delete));
        Screens.seen(DialogActionExtKt.getActionButton(latestDialog(), WhichButton.POSITIVE)).performClick();
        assertTrue(await(() -> !onServer("/Documents") && !onServer("/Photos")));
        // the menu went, and edit mode with it
        assertNull(files().getBottomMenuPopup());
    }

    @Test
    public void filesTickedInEditModeMoveThroughTheFolderChooser() throws Exception {
        // A new one-byte file that the app has not listed yet.
        synchronized (data) {
            data.put(data.mailAccount, "/zeta.txt", new byte[]{1});
        }
        Screens.seen(main.get().findViewById(R.id.refreshLayout));
        // Posting true to loadingLive makes the list reload from the server, which brings zeta.txt
        // in.
        files().getFileViewModel().getLoadingLive().postValue(true);
        assertNotNull(awaitText("zeta.txt"));

        // A long press on notes.txt starts edit mode with it ticked; a tap on zeta.txt's row then
        // ticks it too.
        assertTrue(Screens.seen(row("notes.txt").findViewById(R.id.container)).performLongClick());
        tap(row("zeta.txt"), R.id.container);
        // Move to from the bottom menu opens the same folder chooser as the per-file menu.
        tapText(files().getBottomMenuPopup().findViewById(R.id.rvMenuPopup), main.get().getString(R.string.move_to));

        chooseDocuments();
        // Both ticked files must be in Documents, and neither may be left in the root.
        assertTrue(await(() -> onServer("/Documents/notes.txt") && onServer("/Documents/zeta.txt")
                && !onServer("/notes.txt") && !onServer("/zeta.txt")));
        assertNull(files().getBottomMenuPopup());
    }

    @Test
    public void aFileChangedOnTheServerShowsItsNewSizeAfterARefresh() throws Exception {
        synchronized (data) {
            // notes.txt is replaced by 2048 zero bytes, and 2048 / 1024 shows as "2.00 KB" after
            // the reload.
            data.put(data.mailAccount, "/notes.txt", new byte[2048]);
        }
        files().getFileViewModel().getLoadingLive().postValue(true);
        assertNotNull(awaitText("2.00 KB"));
    }

    @Test
    public void sortByNameOrTimeKeepsFoldersFirst() throws Exception {
        synchronized (data) {
            // zeta.txt is written last, so it is the newest file for the time sort.
            data.put(data.mailAccount, "/zeta.txt", new byte[]{1});
        }
        FileViewModel viewModel = files().getFileViewModel();
        viewModel.getLoadingLive().postValue(true);
        assertNotNull(awaitText("zeta.txt"));

        sortBy(main.get().getString(R.string.sort_by_time));
        // newest first, folders before files
        assertNotNull(await(() -> names().subList(2, 4).equals(java.util.Arrays.asList("zeta.txt", "notes.txt")) ? true : null));
        // The chosen order is stored in AccountManager as well as applied to the list.
        assertEquals(FileListOption.OrderBy.TIME, AccountManager.INSTANCE.getFileSortOrder());

        sortBy(main.get().getString(R.string.sort_by_name));
        // By name, the two folders come first, then the files in name order.
        assertNotNull(await(() -> names().equals(java.util.Arrays.asList("Documents", "Photos", "notes.txt", "zeta.txt")) ? true : null));
        assertEquals(FileListOption.OrderBy.NAME, AccountManager.INSTANCE.getFileSortOrder());
        // A fresh view model picks up the stored order, NAME.
        assertEquals(FileListOption.OrderBy.NAME, new FileViewModel(FileListOption.Mode.EXPLORE, FileListOption.Filter.ALL, null).getOrderBy());
    }

    private void sortBy(String label) throws Exception {
        // moreIcon opens a popup whose rows are the sort choices.
        tapTitleIcon(R.id.moreIcon);
        // The app's latest popup window holds the sort rows, and the row showing the label is
        // tapped.
        tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), label);
    }

    private List<String> names() {
        List<String> names = new java.util.ArrayList<>();
        // Names as the view model lists them, folders included.
        for (FileModel m : files().getFileViewModel().getFileListLive().getValue()) names.add(m.getMeta().getFilename());
        return names;
    }

    @Test
    public void searchFromMyFilesFindsAFileByNameOnEnter() throws Exception {
        // The right icon of MainActivity's title bar starts FileSearchActivity.
        Screens.seen(main.get().findViewById(R.id.ivTitleBarRightIcon)).performClick();
        Intent intent = await(() -> shadowOf(main.get()).getNextStartedActivity());
        assertEquals(FileSearchActivity.class.getName(), intent.getComponent().getClassName());
        try (ActivityController<FileSearchActivity> search = Robolectric.buildActivity(FileSearchActivity.class, intent).setup()) {
            EditText field = Screens.seen((EditText) search.get().findViewById(R.id.etFileSearch));
            field.setText("readme");
            // Enter is sent as a key down followed by a key up, the pair a keyboard sends.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            // not listed locally yet: the remote search brings it in
            View window = search.get().getWindow().getDecorView();
            assertNotNull(await(() -> Screens.visibleTexts(window).contains("readme.txt") ? true : null));
            Screens.seen(find(window, "readme.txt"));
            Screens.save(search.get(), "file-search");
        }
    }

    @Test
    public void openingATextFileDownloadsItAndOpensTheReader() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network callback registered with the shadow ConnectivityManager is told a network
        // is available, so the app acts as online before the tap.
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) c.onAvailable(cm.getActiveNetwork());
        tap(row("notes.txt"), R.id.container);
        // The tap downloads the file, then starts VdReaderActivity on the local copy.
        Intent reader = await(() -> shadowOf(main.get()).getNextStartedActivity());
        assertNotNull("nothing opened", reader);
        assertEquals(com.sina.vdisk2.ui.common.VdReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader's data URI points at the downloaded file, whose content must match the
        // server's "notes".
        assertEquals("notes", new String(java.nio.file.Files.readAllBytes(new java.io.File(reader.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void theMainScreenOffersToMigrateTheOlderDatabaseAndMovesItsDownloads() throws Exception {
        Context context = main.get();
        java.io.File book = new java.io.File(context.getFilesDir(), "old/book.txt");
        book.getParentFile().mkdirs();
        // Five bytes, matching the row's bytes value of "5".
        java.nio.file.Files.write(book.toPath(), "book!".getBytes("UTF-8"));
        // the older version writes its downloads into its own (keyed) database
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("path", book.getAbsolutePath());
        row.put("filename", "book.txt");
        row.put("bytes", "5");
        row.put("modified", "0");
        row.put("source", "download");
        // Ties the old row to the signed-in account's uid.
        row.put("uid", data.mailAccount.uid);
        // its database class outlives a test like a process would: open this test's file afresh
        com.sina.weipan.database.VDiskDB.reset();
        net.sqlcipher.database.SQLiteDatabase old = com.sina.weipan.database.VDiskDB.getInstance(context).getDatabase();
        old.insert("local_file_table", null, row);
        // Closed so the second MainActivity opens the database file itself.
        old.close();

        // Cleared so latestDialog finds the migration prompt of the second MainActivity.
        ShadowDialog.reset();
        try (ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Building a second MainActivity finds the old database and shows the prompt.
            MaterialDialog prompt = latestDialog();
            assertTrue(Screens.visibleTexts(prompt.getWindow().getDecorView()).contains(context.getString(R.string.migrate_2012_db)));
            DialogActionExtKt.getActionButton(prompt, WhichButton.POSITIVE).performClick();
            // The place where the migration puts the download named book.txt.
            java.io.File moved = com.sina.vdisk2.utils.VDiskFileManager.INSTANCE.getDownloadFileByName("book.txt");
            // the old database is renamed after the last file has moved, on the migration's thread
            assertTrue(await(() -> moved.exists() && !book.exists()
                    && !com.sina.vdisk2.db.migration.LegacyDbMigrator.INSTANCE.hasOldDatabase()));
            // Room refuses queries on the main thread by default, so the DAO is queried on a
            // background executor and the result is awaited with get.
            List<com.sina.vdisk2.db.entity.DownloadTask> tasks = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() ->
                    com.sina.vdisk2.db.VDiskDb.Companion.getINSTANCE().getDownloadTaskDao().getTasksByPath(data.mailAccount.uid, "old0")).get();
            // Exactly one download task exists for the moved file.
            assertEquals(1, tasks.size());
            assertEquals(4, tasks.get(0).getStatus());
        }
    }

    @Test
    public void theReaderShowsTheLastLineOfATextEndingInACarriageReturn() throws Exception {
        java.io.File book = new java.io.File(main.get().getCacheDir(), "cr.txt");
        // Carriage returns only: the last line, "two", is followed by a CR and no LF.
        java.nio.file.Files.write(book.toPath(), "one\rtwo\r".getBytes("UTF-8"));
        Intent intent = new Intent(main.get(), com.sina.vdisk2.ui.common.VdReaderActivity.class).setData(android.net.Uri.fromFile(book));
        try (ActivityController<com.sina.vdisk2.ui.common.VdReaderActivity> reader = Robolectric.buildActivity(com.sina.vdisk2.ui.common.VdReaderActivity.class, intent).setup()) {
            // The reader's page view, found by its type in the reader's window.
            com.sina.vdisk2.reader.DrawTextView page = (com.sina.vdisk2.reader.DrawTextView) Screens.find(reader.get().getWindow().getDecorView(), v -> v instanceof com.sina.vdisk2.reader.DrawTextView);
            // the page ends with the file's last line
            assertNotNull(await(() -> page.getCurrentPageStrings().toString().contains("two") ? true : null));
        }
    }

    @Test
    public void theReadersMenuBackButtonLeavesNoReadingNotification() throws Exception {
        java.io.File book = new java.io.File(main.get().getCacheDir(), "book.txt");
        java.nio.file.Files.write(book.toPath(), "one\ntwo\n".getBytes("UTF-8"));
        android.app.NotificationManager notifications = (android.app.NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications already shown before the reader opens, so the final check compares counts
        // rather than expecting zero.
        int shown = shadowOf(notifications).size();
        Intent intent = new Intent(main.get(), com.sina.vdisk2.ui.common.VdReaderActivity.class).setData(android.net.Uri.fromFile(book));
        ActivityController<com.sina.vdisk2.ui.common.VdReaderActivity> reader = Robolectric.buildActivity(com.sina.vdisk2.ui.common.VdReaderActivity.class, intent).setup();
        // Settling lets the page lay out before it is tapped.
        Screens.settle(reader.get());
        // A tap on the page opens the reader's menu as a popup window.
        Screens.tap(Screens.find(reader.get().getWindow().getDecorView(), v -> v instanceof com.sina.vdisk2.reader.DrawTextView));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.settle(reader.get());
        Screens.tap(menu.findViewById(R.id.btn_back));
        assertTrue(reader.get().isFinishing());
        // Takes the reader through pause, stop and destroy, so anything it does on leaving has run
        // before the notifications are counted.
        reader.pause().stop().destroy();
        assertEquals(shown, shadowOf(notifications).size());
    }
}
