/*
 * Exercises the older cloud-browser screens end to end under Robolectric against a local
 * StubServer, whose StubData file tree the tests both seed and inspect. setUp starts a fresh
 * server and signs an older session into it. tearDown waits for that session's tasks before
 * stopping the server. Each test builds activities and acts on them the way a finger would,
 * through helpers such as row, tap, rowMenu, press and fingers. It then waits with waitFor for the
 * asynchronous result and asserts on the server's tree, its logged requests, the intents started,
 * or view positions and colours. Many tests also save screenshots through Screens.
 */
package com.sina.weipan.fragment;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.widget.EditText;
import android.widget.ImageView;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import com.sina.vdisk2.testing.Screens;
import com.sina.vdisk2.testing.StandInSession;
import com.sina.weipan.activity.DownloadTabFragment;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.activity.upload.UploadFileExploerActivity;
import com.sina.weipan.activity.upload.UploadFileListActivity;
import com.sina.weipan.gallery.GalleryExploerActivity;
import com.sina.weipan.service.ScannService;
import com.sina.weipan.activity.upload.UploadListActivity;
import com.sina.weipan.activity.upload.TransferUploadActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.SimpleUploadTask;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.push.PushHelper;
import org.robolectric.annotation.GraphicsMode;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixsalix.net.VDiskAPI;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.weipan.activity.ArchiveFilePreviewActivity;
import com.sina.weipan.activity.HomeVDiskActivity;
import com.sina.weipan.activity.OnlineReaderActivity;
import com.sina.weipan.activity.ImagePagerActivity;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.reader.BookmarkActivity;
import com.sina.weipan.reader.Database;
import com.sina.weipan.reader.DrawTextView;
import com.sina.weipan.reader.ReaderActivity;
import com.sina.weipan.mediaplayer.VdiskMediaPlayer;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.testing.OlderStandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import stubserver.StubData;
import stubserver.StubServer;

/** The older cloud browser (HomeVDiskFragment in HomeVDiskActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CloudBrowserTest {
    /**
     * Started anew for every test and stopped in tearDown; besides serving files it keeps a log of
     * requests, read through requests(), which some tests count or search.
     */
    private StubServer server;
    /**
     * The server's file tree, addressed by account and path: tests seed files with put and look
     * them up with node, both under data.mailAccount.
     */
    private StubData data;
    /**
     * The Robolectric application, used for strings, the cache and files directories, the reader's
     * database and download lookups.
     */
    private Context context;

    /**
     * signIn is handed the started server, so the server has to be running before the session
     * signs in; the wifi-and-card state is set first.
     */
    @Before
    public void setUp() throws Exception {
        server = StubServer.startLocal();
        data = server.data();
        context = RuntimeEnvironment.getApplication();
        OlderStandInSession.onWifiWithCard(context);
        OlderStandInSession.signIn(server);
    }

    @After
    public void tearDown() throws Exception {
        // screens' background work answers before its stand-in stops, not into the next test
        OlderStandInSession.awaitTasks();
        server.stop();
    }

    /**
     * True once the server's tree has a node at this path for the signed-in account, e.g.
     * exists("/Work") turns true after the create dialog's OK has been handled. It reads under the
     * data lock.
     */
    private boolean exists(String path) {
        synchronized (data) {
            return data.node(data.mailAccount, path) != null;
        }
    }

    /**
     * Scans the fragment's current items in order and returns the first whose entry's fileName()
     * equals the name, or null. That null is what waitFor conditions poll on until the list has
     * loaded.
     */
    private FileListElt item(VDiskListFragment f, String name) {
        for (FileListElt e : f.mCurrentDataItems) {
            if (e.entry.fileName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** Types the name into the latest name dialog and presses its OK button. */
    private void answer(String name) {
        // Assumes the dialog shown last is a name dialog holding renameEdit and btn_dialog_ok, as
        // the make-directory and rename actions open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.renameEdit)).setText(name);
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
    }

    /** Opens the row's option menu (its ▸ button) and taps this option. */
    private static void rowMenu(ListView list, String name, int option) {
        // The popup is fetched right after the ▸ click. The main looper is then idled so work
        // queued by the click runs before the option inside the popup is clicked.
        Screens.seen(row(list, name).findViewById(R.id.enterBtn)).performClick();
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.seen(options.getContentView().findViewById(option)).performClick();
    }

    /**
     * Creates, renames, moves and deletes one folder, checking each step both in the fragment's
     * items and in the server's tree.
     */
    @Test
    public void createRenameMoveAndDeleteAFolder() throws Exception {
        HomeVDiskActivity activity = Robolectric.buildActivity(HomeVDiskActivity.class).setup().get();
        final HomeVDiskFragment f = (HomeVDiskFragment) activity.getCurrentFragment();
        waitFor(() -> item(f, "notes.txt") != null);

        // A name of only spaces is refused, and the refusal is read from the latest toast's text.
        f.makeDir();
        answer("  ");
        assertEquals(context.getString(R.string.create_dir_name_null), ShadowToast.getTextOfLatestToast());

        f.makeDir();
        answer("Work");
        waitFor(() -> item(f, "Work") != null);
        assertEquals(true, exists("/Work"));

        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        rowMenu(list, "Work", R.id.ll_rename);
        answer("Projects");
        waitFor(() -> item(f, "Projects") != null);
        assertEquals(false, exists("/Work"));

        // The move's result is applied to the item set as the current file, so that item is set
        // before the result carrying the target path "/Documents" is fed to onActivityResult.
        f.setCurrentFileInfo(item(f, "Projects"));
        f.onActivityResult(VDiskListFragment.REQUEST_MOVE, Activity.RESULT_OK, new Intent().putExtra("path", "/Documents"));
        waitFor(() -> item(f, "Projects") == null);
        assertEquals(true, exists("/Documents/Projects"));

        // Photos is deleted from its row menu and the confirm dialog's OK. The last assertion
        // checks that its sibling /Documents is left in the tree.
        rowMenu(list, "Photos", R.id.ll_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> item(f, "Photos") == null);
        assertNull(data.node(data.mailAccount, "/Photos"));
        assertNotNull(data.node(data.mailAccount, "/Documents"));
    }

    /**
     * The backup screen opens on /Documents. A batch-move result pointing at /Photos is fed in,
     * and the test passes once the dialog shown last is no longer showing.
     */
    @Test
    public void theBackupFolderTakesTheMovePickersAnswer() throws Exception {
        com.sina.weipan.activity.BackUpFileActivity activity = Robolectric.buildActivity(com.sina.weipan.activity.BackUpFileActivity.class,
                new Intent().putExtra("path", "/Documents")).setup().get();
        final BackupFileFragment f = (BackupFileFragment) activity.getCurrentFragment();
        waitFor(() -> item(f, "readme.txt") != null);
        f.onActivityResult(BackupFileFragment.BATCH_MOVE_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("path", "/Photos"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The row of the list that shows this name, read as a person reads it. */
    private static View row(ListView list, String name) {
        // Uses the fileDirName text view, the one the home list and the pickers name their rows
        // with.
        return row(list, R.id.fileDirName, name);
    }

    /** The row whose text view nameId shows this name. */
    private static View row(android.widget.AbsListView list, int nameId, String name) {
        // Only the children the list has laid out are searched, so a row scrolled out of view is
        // not found and null is returned, the same as for a name not shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(nameId);
            if (text != null && name.equals(Screens.seen(text).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Checks the offline tab's empty pages and that files downloaded from their home rows' menus
     * are listed there.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filesDownloadedFromTheirRowsAreListedOnTheOfflineTab() throws Exception {
        // A second text file joins the seeded ones, so two downloads are listed together.
        synchronized (data) {
            data.put(data.mailAccount, "/todo.txt", "buy milk".getBytes("UTF-8"));
        }
        // Push is turned off before MainActivity is built, as every test here that builds
        // MainActivity does.
        PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> row(home, "todo.txt") != null);

        // nothing downloaded yet, 已离线 is empty: its text stands in the middle of the page
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The offline tab is opened before anything has been downloaded, so its downloaded page
        // shows its empty text.
        tabs.setCurrentTabByTag("localfav");
        View page = main.getWindow().getDecorView();
        Screens.settle(main);
        Screens.tap(Screens.find(page, v -> v instanceof TextView && v.isShown() && "已离线".equals(((TextView) v).getText().toString())));
        waitFor(() -> Screens.find(page, v -> v instanceof TextView && v.isShown() && "没有下载的文件".equals(((TextView) v).getText().toString())) != null);
        Screens.settle(main);
        Screens.save(main, "older-offline-tab-nothing-downloaded");
        View text = Screens.seen(Screens.find(page, v -> v instanceof TextView && v.isShown() && "没有下载的文件".equals(((TextView) v).getText().toString())));
        // The text's grandparent is taken as the empty page whose middle the text must share
        // vertically.
        View empty = (View) ((View) text.getParent()).getParent();
        int[] textAt = new int[2], emptyAt = new int[2];
        text.getLocationInWindow(textAt);
        empty.getLocationInWindow(emptyAt);
        // Horizontal middle of the text within 8 pixels of the page's middle; e.g. a 1080-pixel
        // page needs the text's centre between 533 and 547.
        assertTrue(Math.abs(textAt[0] + text.getWidth() / 2 - page.getWidth() / 2) < 8);
        // Vertical tolerance is an eighth of the empty view's height: for an 800-pixel view the
        // two centres may differ by under 100 pixels.
        assertTrue(Math.abs(textAt[1] + text.getHeight() / 2 - (emptyAt[1] + empty.getHeight() / 2)) < empty.getHeight() / 8);
        // The first tab brings the home list back for the download steps.
        tabs.setCurrentTab(0);

        // For each file the row's ▸ menu is opened and its download option tapped, as rowMenu
        // does. The test then waits until the download manager finds a local copy.
        for (final String name : new String[]{"notes.txt", "todo.txt"}) {
            Screens.seen(row(home, name).findViewById(R.id.enterBtn)).performClick();
            PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            shadowOf(Looper.getMainLooper()).idle();
            Screens.seen(options.getContentView().findViewById(R.id.ll_download)).performClick();
            // getPositionForView maps the row view back to its adapter position, whose FileListElt
            // supplies the md5 and sha1 the local-file lookup needs.
            final FileListElt file = (FileListElt) home.getItemAtPosition(home.getPositionForView(row(home, name)));
            waitFor(() -> DownloadManager.getDonwloadLocalFile(context, name, file.entry.md5, file.entry.sha1) != null);
        }
        FileListElt notes = (FileListElt) home.getItemAtPosition(home.getPositionForView(row(home, "notes.txt")));
        File local = DownloadManager.getDonwloadLocalFile(context, "notes.txt", notes.entry.md5, notes.entry.sha1);
        // The local copy of notes.txt reads back as the text the server holds for it.
        assertEquals("notes", new String(Files.readAllBytes(local.toPath()), "UTF-8"));

        tabs.setCurrentTabByTag("localfav");
        // The downloaded page's list is looked up only after the tab switch, since its fragment is
        // reached through the tab's child fragments.
        final ListView offline = offlineList(main);
        waitFor(() -> row(offline, "notes.txt") != null && row(offline, "todo.txt") != null);
        Screens.save(main, "older-offline-tab");

        // both done, 未离线 is empty: its icon stands in the middle of the page
        Screens.settle(main);
        Screens.tap(Screens.find(page, v -> v instanceof TextView && v.isShown() && "未离线".equals(((TextView) v).getText().toString())));
        waitFor(() -> Screens.find(page, v -> v.getId() == R.id.iv_vdisk_error_info_icon && v.isShown()) != null);
        Screens.settle(main);
        Screens.save(main, "older-offline-tab-no-tasks");
        View icon = Screens.seen(Screens.find(page, v -> v.getId() == R.id.iv_vdisk_error_info_icon && v.isShown()));
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // The empty icon's centre must be within 8 pixels of the page's horizontal middle, the
        // same rule as the empty text above.
        assertTrue(Math.abs(at[0] + icon.getWidth() / 2 - page.getWidth() / 2) < 8);
    }

    /** The list of the offline tab's downloaded page. */
    private static ListView offlineList(MainActivity main) throws Exception {
        // Idling first runs pending main-thread work, so fragments added by the latest tab switch
        // appear in the manager's list.
        shadowOf(Looper.getMainLooper()).idle();
        // Two levels are searched: the DownloadTabFragment among the activity's fragments, then
        // the DownloadLocalFragment among that tab's children.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof DownloadTabFragment) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof DownloadLocalFragment) {
                        return (ListView) page.getView().findViewById(R.id.list);
                    }
                }
            }
        }
        // Reached when neither fragment is found, failing the test at once instead of leaving a
        // null list.
        throw new AssertionError("no offline tab");
    }

    /**
     * Walks the upload hub's other-files picker into a card folder, picks a file, chooses a cloud
     * folder and uploads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theUploadHubsOtherFilesPickerUploadsAFileFromAFolderIntoTheChosenFolder() throws Exception {
        // The file is written under external storage so the picker can browse to it through its
        // folder.
        File trips = new File(android.os.Environment.getExternalStorageDirectory(), "Trips");
        trips.mkdirs();
        Files.write(new File(trips, "lake.txt").toPath(), "day one: lake".getBytes("UTF-8"));
        PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> row(home, "notes.txt") != null);
        // The menu item is expected to start UploadListActivity. Robolectric only records the
        // intent, so the test builds the activity from it by hand.
        shadowOf(main).clickMenuItem(R.id.menu_upload);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadListActivity.class.getName(), open.getComponent().getClassName());
        UploadListActivity hub = Robolectric.buildActivity(UploadListActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the hub's six entries must be visible before the other-files entry is used.
        for (int entry : new int[]{R.id.ll_upload_picture, R.id.ll_upload_video, R.id.ll_upload_document,
                R.id.ll_upload_music, R.id.ll_upload_contact, R.id.ll_upload_other}) {
            Screens.seen(hub.findViewById(entry));
        }
        Screens.save(hub, "older-upload-hub");
        Screens.seen(hub.findViewById(R.id.ll_upload_other)).performClick();
        Intent other = shadowOf(hub).getNextStartedActivity();
        assertEquals(UploadFileExploerActivity.class.getName(), other.getComponent().getClassName());
        UploadFileExploerActivity picker = Robolectric.buildActivity(UploadFileExploerActivity.class, other).setup().get();
        final ListView files = (ListView) picker.findViewById(R.id.uploadunfinishlist);
        waitFor(() -> row(files, "Trips") != null);
        // The first tap enters the folder; the second, once lake.txt shows, picks the file.
        tap(files, R.id.fileDirName, "Trips");
        waitFor(() -> row(files, "lake.txt") != null);
        tap(files, R.id.fileDirName, "lake.txt");
        Screens.save(picker, "older-other-files-picker");

        // The choose-folder row starts VDiskDirActivity, which is built from the recorded intent,
        // opened into Documents and confirmed once its progress bar is hidden.
        Screens.seen(picker.findViewById(R.id.rl_upload_choose_dir)).performClick();
        Intent choose = shadowOf(picker).getNextStartedActivity();
        final Activity dirs = Robolectric.buildActivity(VDiskDirActivity.class, choose).setup().get();
        final ListView folders = (ListView) dirs.findViewById(R.id.list);
        waitFor(() -> row(folders, "Documents") != null);
        tap(folders, R.id.fileDirName, "Documents");
        waitFor(() -> !dirs.findViewById(R.id.progressBar).isShown());
        Screens.seen(dirs.findViewById(R.id.btn_vdisk_dir_select)).performClick();
        // The two activities are built separately, so the chooser's result code and intent are
        // handed to the picker by hand before Upload is pressed.
        shadowOf(picker).receiveResult(choose, shadowOf(dirs).getResultCode(), shadowOf(dirs).getResultIntent());
        Screens.seen(picker.findViewById(R.id.btn_upload)).performClick();
        waitFor(() -> exists("/Documents/lake.txt"));
        // The uploaded node's bytes must equal what was written on the card.
        assertEquals("day one: lake", new String(data.node(data.mailAccount, "/Documents/lake.txt").bytes, "UTF-8"));
    }

    /** The upload hub, opened from the main screen's menu once the card's scan has found guide.pdf. */
    private UploadListActivity openUploadHubWithAPdfOnTheCard() throws Exception {
        // A few PDF header bytes are enough content for the card's document scan to list
        // guide.pdf.
        Files.write(new File(android.os.Environment.getExternalStorageDirectory(), "guide.pdf").toPath(),
                "%PDF-1.4".getBytes("UTF-8"));
        PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home list shows once the first start has moved the download folder (on a thread of
        // its own, which must not outlive the test)
        final ListView home = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> row(home, "notes.txt") != null);
        // the main screen starts the card's document scan, which a device runs as a service
        Intent scan;
        // Started services are taken in order, and any before the scan service is passed over.
        do {
            scan = shadowOf(main).getNextStartedService();
        } while (!ScannService.class.getName().equals(scan.getComponent().getClassName()));
        // create() brings the scan service only through onCreate, which is all this helper runs of
        // it.
        Robolectric.buildService(ScannService.class, scan).create();
        shadowOf(main).clickMenuItem(R.id.menu_upload);
        UploadListActivity hub = Robolectric.buildActivity(UploadListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    /** The hub's document picker, once it lists guide.pdf. */
    private UploadFileListActivity openDocumentPicker(UploadListActivity hub) throws Exception {
        // The document entry is expected to start UploadFileListActivity, built here from the
        // hub's recorded intent.
        Screens.seen(hub.findViewById(R.id.ll_upload_document)).performClick();
        final UploadFileListActivity documents = Robolectric.buildActivity(UploadFileListActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) documents.findViewById(R.id.uploadunfinishlist);
        waitFor(() -> row(list, "guide.pdf") != null);
        return documents;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theUploadHubsPhotoAndDocumentPickersOpen() throws Exception {
        UploadListActivity hub = openUploadHubWithAPdfOnTheCard();

        Screens.seen(hub.findViewById(R.id.ll_upload_picture)).performClick();
        final GalleryExploerActivity photos = Robolectric.buildActivity(GalleryExploerActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // no folder on the card holds a picture
        waitFor(() -> Screens.visibleTexts(photos.getWindow().getDecorView())
                .contains(photos.getString(R.string.empty_upload_all)));
        Screens.save(photos, "older-photo-picker");

        Screens.save(openDocumentPicker(hub), "older-document-picker");
    }

    /**
     * Ticks every laid-out row of the document list by touch, then taps the select-all action.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDocumentPickersCancelClearsRowsAllTickedByFinger() throws Exception {
        UploadListActivity hub = openUploadHubWithAPdfOnTheCard();
        final UploadFileListActivity documents = openDocumentPicker(hub);
        final ListView list = (ListView) documents.findViewById(R.id.uploadunfinishlist);
        for (int i = 0; i < list.getChildCount(); i++) {
            Screens.tap(list.getChildAt(i));
        }
        // every row ticked, the action bar offers 取消, and a touch of it clears them
        Screens.tap(Screens.find(documents.getWindow().getDecorView(), v -> v.getId() == R.id.menu_upload_select_all));
        // With every row ticked, the action clears them all, so the upload button's label ends in
        // a count of 0.
        assertEquals(documents.getString(R.string.upload) + "(0)", ((TextView) documents.findViewById(R.id.btn_upload)).getText().toString());
    }

    @Test
    public void uploadsALargeFileInSegments() throws Exception {
        // One byte array longer than a segment by 1000 bytes, so the upload needs exactly two
        // segments: a full one and one of 1000 bytes.
        byte[] content = new byte[VDiskAPI.DEFAULT_SEGMENT_SIZE + 1000];
        // A fixed seed makes the content the same on every run.
        new Random(3).nextBytes(content);
        File file = new File(context.getCacheDir(), "video.bin");
        Files.write(file.toPath(), content);

        // Uploads the cached file into /Documents under the name video.bin.
        UploadManager.getInstance(context).uploadFile("video.bin", file.getPath(), "/Documents", "file");
        waitFor(() -> exists("/Documents/video.bin"));
        assertArrayEquals(content, data.node(data.mailAccount, "/Documents/video.bin").bytes);
        int segments = 0;
        // Each segment shows up as one request whose line starts with "PUT /vdisk-upload/"; other
        // requests are not counted.
        for (String request : server.requests()) {
            segments += request.startsWith("PUT /vdisk-upload/") ? 1 : 0;
        }
        assertEquals(2, segments);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTransferUploadListShowsEachTasksNameAndState() throws Exception {
        UploadTask failed = new SimpleUploadTask();
        failed.filename = "lake.txt";
        failed.srcPath = "/sdcard/lake.txt";
        failed.desPath = "/Documents";
        failed.fileSize = 13;
        // An upload task stored with state "4" is expected to show the transfer_state_failed label
        // in its row.
        failed.state = "4";
        VDiskDB.getInstance(context).insertUploadTask(failed);
        TransferUploadActivity uploads = Robolectric.buildActivity(TransferUploadActivity.class).setup().get();
        final ListView list = (ListView) uploads.findViewById(R.id.uploadlist);
        waitFor(() -> row(list, R.id.tv_uploading_file_name, "lake.txt") != null);
        Screens.save(uploads, "older-transfer-upload-list");
        assertEquals(uploads.getString(R.string.transfer_state_failed), ((TextView) Screens.seen(
                row(list, R.id.tv_uploading_file_name, "lake.txt").findViewById(R.id.tv_uploading_state))).getText().toString());
    }

    /** Taps the list's row of this name, as a person does. */
    private static void tap(ListView list, int nameId, String name) {
        // The row is found by its name text, and its adapter position and item id are handed to
        // performItemClick, which calls the list's item-click listener directly.
        View row = Screens.seen(row(list, nameId, name));
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFingerOpensAFolderFromItsRowAndAFileFromItsCell() throws Exception {
        PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> row(home, "Documents") != null);
        Screens.save(main, "older-home-list");
        // A touch on the Documents row's icon opens the folder, so the list then shows readme.txt.
        Screens.tap(row(home, "Documents").findViewById(R.id.file_icon));
        waitFor(() -> row(home, "readme.txt") != null);

        // The display-mode item switches the list to the grid, where readme.txt is looked up by
        // its cell's tv_file_name.
        shadowOf(main).clickMenuItem(R.id.menu_display_mode);
        Screens.settle(main);
        Screens.save(main, "older-home-grid-documents");
        android.widget.GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.grid)).getRefreshableView();
        Screens.tap(row(grid, R.id.tv_file_name, "readme.txt"));
        // Polls until a started activity is recorded, since the cell tap opens the reader
        // asynchronously.
        Intent read = StandInSession.await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(OnlineReaderActivity.class.getName(), read.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFingerEntersFoldersOfTheOtherFilesPicker() throws Exception {
        File lake = new File(android.os.Environment.getExternalStorageDirectory(), "Trips/Lake");
        lake.mkdirs();
        Files.write(new File(lake, "lake.txt").toPath(), "day one: lake".getBytes("UTF-8"));
        UploadFileExploerActivity picker = Robolectric.buildActivity(UploadFileExploerActivity.class,
                new Intent(context, UploadFileExploerActivity.class)).setup().get();
        final ListView files = (ListView) picker.findViewById(R.id.uploadunfinishlist);
        waitFor(() -> row(files, "Trips") != null);
        TextView enter = row(files, "Trips").findViewById(R.id.enterBtn);
        // A folder's ▸ button reads 进入, and touching it enters the folder.
        assertEquals("进入", Screens.seen(enter).getText().toString());
        Screens.tap(enter);
        waitFor(() -> row(files, "Lake") != null);
        Screens.save(picker, "older-other-files-picker-folder");
        Screens.tap(row(files, "Lake").findViewById(R.id.fileDirName));
        waitFor(() -> row(files, "lake.txt") != null);
        // Touching the file's row picks it, which enables the upload button.
        Screens.tap(row(files, "lake.txt"));
        assertTrue(picker.findViewById(R.id.btn_upload).isEnabled());
        // 上传到 above the bar where 取消 and 上传 stand side by side
        int[] dir = new int[2], cancel = new int[2], upload = new int[2];
        Screens.seen(picker.findViewById(R.id.rl_upload_choose_dir)).getLocationInWindow(dir);
        Screens.seen(picker.findViewById(R.id.btn_cancel)).getLocationInWindow(cancel);
        Screens.seen(picker.findViewById(R.id.btn_upload)).getLocationInWindow(upload);
        // The choose-folder row sits above the bar, and Cancel and Upload share one y with Cancel
        // to the left.
        assertTrue(dir[1] < cancel[1] && cancel[1] == upload[1] && cancel[0] < upload[0]);
    }

    private static byte[] zip(String... namesAndTexts) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Closing the stream in try-with-resources finishes the archive, so the bytes taken after
        // it form a complete zip.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            // The arguments alternate name and text, so their count must be even; zip("a.txt",
            // "hello") makes one entry a.txt holding hello.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new java.util.zip.ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }

    /** The older main screen with the Photos folder opened by a finger. */
    private MainActivity openPhotos() throws Exception {
        PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> row(home, "Photos") != null);
        tap(home, R.id.fileDirName, "Photos");
        return main;
    }

    /** The bytes of the seed photo, /Photos/cat.jpg. */
    private byte[] catPhoto() {
        synchronized (data) {
            return data.node(data.mailAccount, "/Photos/cat.jpg").bytes;
        }
    }

    /** Waits until cat.jpg's row shows the photo: its icon's middle has the photo's middle colour. */
    private static void waitForTheThumbnailOf(ListView home, byte[] photo) throws Exception {
        // The photo bytes must decode to a bitmap; its middle pixel is the colour the thumbnail's
        // middle is expected to show.
        android.graphics.Bitmap original = android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length);
        final int colour = original.getPixel(original.getWidth() / 2, original.getHeight() / 2);
        // Both the row and the colour are checked on each poll, since the row can show before its
        // thumbnail arrives.
        waitFor(() -> row(home, "cat.jpg") != null
                && Screens.middleColour(Screens.seen(row(home, "cat.jpg").findViewById(R.id.file_icon))) == colour);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotosRowShowsItsThumbnail() throws Exception {
        byte[] photo = catPhoto();
        MainActivity main = openPhotos();
        final ListView home = (ListView) main.findViewById(android.R.id.list);
        waitForTheThumbnailOf(home, photo);
        Screens.save(main, "older-photo-thumbnail");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoWhoseThumbnailFailedShowsItOnceItsGoodCopyIsThereAndAFingerPullsTheList() throws Exception {
        byte[] photo = catPhoto();
        // The seed photo is replaced by its first 20 bytes, which cannot be decoded into a
        // thumbnail.
        synchronized (data) {
            // a copy cut short: no picture can be made of it
            data.put(data.mailAccount, "/Photos/cat.jpg", Arrays.copyOf(photo, 20));
        }
        MainActivity main = openPhotos();
        final ListView home = (ListView) main.findViewById(android.R.id.list);
        // Waits until cat.jpg's row shows and a thumbnail request has been logged.
        waitFor(() -> row(home, "cat.jpg") != null && server.requests().contains("GET /2/thumbnail"));
        // Waiting for the session's tasks lets the failed thumbnail fetch end before the good copy
        // is put back.
        OlderStandInSession.awaitTasks();
        synchronized (data) {
            // The whole photo is restored under the same path.
            data.put(data.mailAccount, "/Photos/cat.jpg", photo);
        }
        // a finger pulls the list down from the photo's row, the first
        int[] at = new int[2];
        Screens.seen(row(home, "cat.jpg")).getLocationInWindow(at);
        // 32 events from one spot: a down at i = 0, moves at i = 1 to 30, each 10 pixels lower,
        // and an up at i = 31, which min(i, 30) keeps at 300 pixels.
        for (int i = 0; i <= 31; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 31 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            main.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + 10f, at[1] + 10f + Math.min(i, 30) * 10, 0));
            // About a frame of main-thread time runs after each event, so the pull-to-refresh list
            // handles the drag step by step.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        waitForTheThumbnailOf(home, photo);
        Screens.save(main, "older-photo-thumbnail-after-failure");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTextFileReadsOnlineAndAZipOpensInTheArchivePreviewFromTheirRows() throws Exception {
        synchronized (data) {
            // The archive holds a.txt at its top and a docs folder with two files, so the
            // preview's top level lists docs and a.txt.
            data.put(data.mailAccount, "/letters.zip", zip("a.txt", "hello", "docs/b.txt", "world", "docs/c.txt", "!"));
        }
        PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> row(home, "letters.zip") != null);

        tap(home, R.id.fileDirName, "notes.txt");
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(OnlineReaderActivity.class.getName(), read.getComponent().getClassName());
        OnlineReaderActivity reader = Robolectric.buildActivity(OnlineReaderActivity.class, read).setup().get();
        final ViewGroup pages = (ViewGroup) reader.findViewById(R.id.online_reader_pager);
        // the first page's web view loads the page the server made of the file's text
        String shown = StandInSession.await(() -> pages.getChildCount() == 0 ? null : shadowOf(
                (WebView) pages.getChildAt(0).findViewById(R.id.online_reader_webview)).getLastLoadedUrl());
        // The reader's first page loads a file URL, and that file's trimmed text must be the text
        // notes.
        assertEquals("notes", new String(Files.readAllBytes(new File(Uri.parse(shown).getPath()).toPath()), "UTF-8").trim());
        Screens.settle(reader);
        // the host's web view has no engine to size it: the page it fills is what shows
        Screens.seen(pages.getChildAt(0));
        Screens.save(reader, "older-online-reader");

        tap(home, R.id.fileDirName, "letters.zip");
        // Polls until the zip's tap has started an activity, expected to be the archive preview.
        Intent archive = StandInSession.await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(ArchiveFilePreviewActivity.class.getName(), archive.getComponent().getClassName());
        ArchiveFilePreviewActivity preview = Robolectric.buildActivity(ArchiveFilePreviewActivity.class, archive).setup().get();
        final ListView entries = ((PullToRefreshListView) preview.findViewById(R.id.list)).getRefreshableView();
        // Top-level entries are matched by their fileName views; tapping docs then lists b.txt
        // inside it.
        waitFor(() -> row(entries, R.id.fileName, "docs") != null && row(entries, R.id.fileName, "a.txt") != null);
        Screens.save(preview, "older-archive-preview");
        tap(entries, R.id.fileName, "docs");
        waitFor(() -> row(entries, R.id.fileName, "b.txt") != null);

        // 图标 mode shows the entries, and the home's files, as named cells side by side
        shadowOf(preview).clickMenuItem(R.id.menu_display_mode);
        // The preview is checked in grid mode first, then the home screen is switched and checked
        // the same way.
        sideBySide(preview, "older-archive-grid");
        shadowOf(main).clickMenuItem(R.id.menu_display_mode);
        sideBySide(main, "older-home-grid");
    }

    /** The first two cells of the activity's grid show their names on one row. */
    private static void sideBySide(Activity activity, String screenshot) throws Exception {
        // Settling first lays out the grid. At least two cells must be laid out for getChildAt(1)
        // to exist.
        Screens.settle(activity);
        Screens.save(activity, screenshot);
        android.widget.GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.grid)).getRefreshableView();
        int[] first = new int[2], second = new int[2];
        // Screen locations are compared, so equal y values mean the two names sit on one row.
        Screens.seen(grid.getChildAt(0).findViewById(R.id.tv_file_name)).getLocationOnScreen(first);
        Screens.seen(grid.getChildAt(1).findViewById(R.id.tv_file_name)).getLocationOnScreen(second);
        assertEquals(first[1], second[1]);
    }

    /**
     * Downloads notes.txt from its row menu, taps the row, accepts the read-in-app dialog and
     * checks the text reader's first line.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDownloadedTextFileOpensInTheTextReader() throws Exception {
        PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> row(home, "notes.txt") != null);
        rowMenu(home, "notes.txt", R.id.ll_download);
        final FileListElt notes = (FileListElt) home.getItemAtPosition(home.getPositionForView(row(home, "notes.txt")));
        waitFor(() -> DownloadManager.getDonwloadLocalFile(context, "notes.txt", notes.entry.md5, notes.entry.sha1) != null);

        tap(home, R.id.fileDirName, "notes.txt");
        // asked whether to read it in the app's own reader
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cb_no_more_appear) != null);
        // Only the dialog carrying the no-more-appear box is answered, which is why the wait above
        // looks for it.
        Screens.seen(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok)).performClick();
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first one found is kept in
        // the array and later polls stop at it instead of taking the next. The array also gives
        // the lambda a slot it can write.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ReaderActivity.class.getName(), started[0].getComponent().getClassName());
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, started[0]).setup().get();
        // a device draws the page's first frame before the reader's refresh 100 ms later
        Screens.settle(reader);
        DrawTextView text = Screens.seen((DrawTextView) reader.findViewById(R.id.textview));
        assertEquals("notes", text.getCurrentPageStrings().get(0).trim());
        Screens.save(reader, "older-text-reader");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theReadersMenuBookmarksThePageWhoseBookmarkATouchOpens() throws Exception {
        ReaderActivity reader = openReaderOn("notes.txt", lines(300, '\n')).get();
        // a page on, so the menu's seek bar moves off 0 and places its bubble
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The first line of the page after one volume-down is what the bookmark must start with.
        String page = ((DrawTextView) reader.findViewById(R.id.textview)).getCurrentPageStrings().get(0).trim();
        assertFalse(page.equals("line 1"));
        // The menu key opens the reader's popup menu, read as the application's latest popup.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.settle(reader);
        // The collect button is pressed before the bookmark button, whose list is then expected to
        // hold an entry starting with the page's first line.
        Screens.seen(menu.findViewById(R.id.btn_collect)).performClick();
        Screens.seen(menu.findViewById(R.id.btn_bookmark)).performClick();
        Intent marks = shadowOf(reader).getNextStartedActivity();
        BookmarkActivity list = Robolectric.buildActivity(BookmarkActivity.class, marks).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list);
        Screens.settle(list);
        TextView mark = Screens.seen((TextView) rows.getChildAt(0).findViewById(R.id.tv_content));
        // Only a prefix is checked, as the bookmark's text starts with the page's first line.
        assertTrue(mark.getText().toString().startsWith(page));

        // back on the first page, a finger's touch on the bookmark turns the reader to the marked page
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // After a volume-up the reader is back on the first page, so a later return to the marked
        // page shows that the bookmark did it.
        DrawTextView text = (DrawTextView) reader.findViewById(R.id.textview);
        assertEquals("line 1", text.getCurrentPageStrings().get(0).trim());
        // Touching the bookmark finishes the list; the reader gets the list's result by hand, as
        // no result passes between the two built activities.
        Screens.tap(mark);
        assertTrue(list.isFinishing());
        shadowOf(reader).receiveResult(marks, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Screens.settle(reader);
        assertEquals(page, text.getCurrentPageStrings().get(0).trim());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPressOnABookmarkOffersToReadOrDeleteIt() throws Exception {
        String book = new File(context.getFilesDir(), "notes.txt").getPath();
        BookmarkActivity list = openBookmarksWithOne(book, 40, "line 5", 400);
        ListView rows = (ListView) list.findViewById(R.id.list);

        // a finger held on the row past the long-press time
        View row = Screens.seen(rows.getChildAt(0));
        // A 1000 ms hold runs past the long-press time, so the row's long-press menu opens instead
        // of a click.
        press(row, row.getWidth() / 2f, row.getHeight() / 2f, 1000);

        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        View root = menu.getWindow().getDecorView();
        assertTrue(Screens.visibleTexts(root).contains("阅读"));
        Screens.save(menu.getWindow(), "older-bookmark-menu");
        // Choosing 删除标签 removes the only bookmark, so the list shows its empty view and the
        // database holds none for the book.
        Screens.tap(Screens.find(root, v -> v instanceof TextView && "删除标签".equals(((TextView) v).getText().toString())));
        Screens.settle(list);
        Screens.seen(list.findViewById(R.id.empty));
        assertTrue(new Database(context).getBookMarks(book).isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBookmarkFarIntoALargeBookShowsHowFarItIs() throws Exception {
        BookmarkActivity list = openBookmarksWithOne(new File(context.getFilesDir(), "long.txt").getPath(), 30000000, "chapter 40", 40000000);
        ListView rows = (ListView) list.findViewById(R.id.list);
        // The progress is offset over book length: 30,000,000 / 40,000,000 is 75%, shown as "75%".
        assertEquals("75%", Screens.seen((TextView) rows.getChildAt(0).findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theReaderTurnsAndSeeksToTheEndOfATextWhoseLinesEndInCarriageReturns() throws Exception {
        ReaderActivity reader = openReaderOn("mac.txt", lines(60, '\r')).get();
        DrawTextView text = Screens.seen((DrawTextView) reader.findViewById(R.id.textview));
        // a finger on the page's lower right corner turns it, up to the last page
        for (int turns = 0; !"已经是最后一页".equals(ShadowToast.getTextOfLatestToast()) && turns < 30; turns++) {
            // Presses near the lower right corner turn pages until the last-page toast appears or
            // 30 presses have been made; 60 lines need far fewer.
            press(text, text.getWidth() * 0.9f, text.getHeight() * 0.9f, 50);
            Screens.settle(reader);
        }
        // The loop can also stop at 30 presses, so the toast is checked again here.
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        java.util.List<String> page = text.getCurrentPageStrings();
        assertEquals("line 60", page.get(page.size() - 1).trim());
        Screens.save(reader, "older-text-reader-last-page");

        // the menu's seek bar, dragged to its end, lands on the text's end
        Screens.tap(text);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.settle(reader);
        android.widget.SeekBar bar = Screens.seen((android.widget.SeekBar) menu.findViewById(R.id.seekBar));
        // The press lands at 99% of the track between the paddings: for a 500-pixel bar with 20
        // pixels each side, x = 20 + 460 × 0.99 = 475.4. That is expected to read as 100%.
        press(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.99f, bar.getHeight() / 2f, 50);
        assertEquals("100%", ((TextView) menu.findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void theReadersMenuBackButtonLeavesNoReadingNotification() throws Exception {
        org.robolectric.android.controller.ActivityController<ReaderActivity> controller = openReaderOn("notes.txt", lines(2, '\n'));
        ReaderActivity reader = controller.get();
        Screens.tap(reader.findViewById(R.id.textview));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.settle(reader);
        Screens.tap(menu.findViewById(R.id.btn_back));
        assertTrue(reader.isFinishing());
        // The reader is run through pause, stop and destroy after finishing, and then no
        // notification may be left.
        controller.pause().stop().destroy();
        android.app.NotificationManager notifications =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The older reader's bookmark list of a book of the given length that has one bookmark. */
    private BookmarkActivity openBookmarksWithOne(String book, int at, String text, int bookLength) {
        // Stores one bookmark at the given offset and text for the book's path before the list
        // opens, so the list shows it as its only row.
        new Database(context).addBookMark(book, at, text);
        // file_path picks the book's bookmarks, and fileLength is what a bookmark's percentage is
        // worked out against.
        Intent marks = new Intent(context, BookmarkActivity.class).putExtra("file_path", book).putExtra("fileLength", bookLength);
        BookmarkActivity list = Robolectric.buildActivity(BookmarkActivity.class, marks).setup().get();
        Screens.settle(list);
        return list;
    }

    /** The older reader opened on a text file of the given name and text. */
    private org.robolectric.android.controller.ActivityController<ReaderActivity> openReaderOn(String name, String text) throws Exception {
        File book = new File(context.getFilesDir(), name);
        // The book is written into the files directory, and its file URI with the UTF-8 charset is
        // what the reader opens.
        Files.write(book.toPath(), text.getBytes("UTF-8"));
        Intent read = new Intent(context, ReaderActivity.class).setData(Uri.fromFile(book)).putExtra("charset", "UTF-8");
        org.robolectric.android.controller.ActivityController<ReaderActivity> controller =
                Robolectric.buildActivity(ReaderActivity.class, read).setup();
        // Settling lets the reader draw its first page; the controller is returned so a test can
        // drive the rest of its lifecycle.
        Screens.settle(controller.get());
        return controller;
    }

    /** Lines "line 1" to "line count", each ending in the given character. */
    private static String lines(int count, char end) {
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= count; i++) lines.append("line ").append(i).append(end);
        return lines.toString();
    }

    /** A finger's press at (x, y) inside the view, held for the given time, and its lift. */
    private static void press(View view, float x, float y, long holdMillis) {
        int[] at = new int[2];
        // x and y are inside the view; adding the view's window location turns them into the
        // window coordinates the root view expects.
        view.getLocationInWindow(at);
        long down = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // Idling the main looper for the hold lets timers such as the long-press check fire while
        // the finger is down.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(holdMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        // 200 ms of main-thread time after the lift lets click and menu handlers posted on the
        // lift run before the caller checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void opensAnImageAndStreamsAMediaFile() throws Exception {
        synchronized (data) {
            data.put(data.mailAccount, "/cat.jpg", data.node(data.mailAccount, "/Photos/cat.jpg").bytes);
            // Four bytes starting with the letters ID3 give the file an audio tag header; nothing
            // else of the file is needed, because the test only checks that the player asks the
            // server for the media and stays open.
            data.put(data.mailAccount, "/song.mp3", new byte[]{'I', 'D', '3', 4});
        }
        HomeVDiskActivity activity = Robolectric.buildActivity(HomeVDiskActivity.class).setup().get();
        final HomeVDiskFragment f = (HomeVDiskFragment) activity.getCurrentFragment();
        waitFor(() -> item(f, "song.mp3") != null);

        f.fileOpen(item(f, "cat.jpg"), false);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), image.getComponent().getClassName());
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, image).setup().get();
        // the image is loaded (MATRIX is set on its arrival) and the spinner gone
        final ImageView shown = (ImageView) viewer.findViewById(R.id.image);
        // The fragment opens cat.jpg, and the viewer must show the image with its loading arc
        // gone.
        waitFor(() -> shown.getScaleType() == ImageView.ScaleType.MATRIX);
        Screens.seen(shown);
        assertEquals(View.GONE, viewer.findViewById(R.id.seekArc).getVisibility());

        f.fileOpen(item(f, "song.mp3"), false);
        Intent media = shadowOf(activity).getNextStartedActivity();
        assertEquals(VdiskMediaPlayer.class.getName(), media.getComponent().getClassName());
        VdiskMediaPlayer player = Robolectric.buildActivity(VdiskMediaPlayer.class, media).setup().get();
        // Any request whose line starts with "GET /2/media/" counts as the player asking for the
        // song.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /2/media/")));
        assertEquals(false, player.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aZoomedPictureFollowsTheFingerLeftOnIt() throws Exception {
        synchronized (data) {
            data.put(data.mailAccount, "/cat.jpg", data.node(data.mailAccount, "/Photos/cat.jpg").bytes);
        }
        HomeVDiskActivity activity = Robolectric.buildActivity(HomeVDiskActivity.class).setup().get();
        final HomeVDiskFragment f = (HomeVDiskFragment) activity.getCurrentFragment();
        waitFor(() -> item(f, "cat.jpg") != null);
        f.fileOpen(item(f, "cat.jpg"), false);
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        final ImageView shown = (ImageView) viewer.findViewById(R.id.image);
        waitFor(() -> shown.getScaleType() == ImageView.ScaleType.MATRIX);
        Screens.settle(viewer);
        int[] at = new int[2];
        Screens.seen(shown).getLocationInWindow(at);
        // The zoom gesture is centred on the image's middle in window coordinates.
        float x = at[0] + shown.getWidth() / 2f, y = at[1] + shown.getHeight() / 2f;
        View root = viewer.getWindow().getDecorView();
        float[] fitted = new float[9];
        shown.getImageMatrix().getValues(fitted);
        long down = android.os.SystemClock.uptimeMillis();
        // two fingers spread apart, one above the other, to zoom in
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_DOWN, 0, x, y - 40));
        // The second finger's down carries its pointer index, 1, shifted into the action's index
        // bits.
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, x, y - 40, x, y + 40));
        // Ten moves spread the fingers from 80 to 380 pixels apart, 15 pixels per finger per step.
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, 0, x, y - 40 - step * 15, x, y + 40 + step * 15));
        }
        // the upper finger lifts; the lower one, left on the picture, drags it 30 pixels to the right
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP, 0, x, y - 190, x, y + 190));
        // The matrix is read after the upper finger lifts and again after the lower finger moves,
        // so the difference is the drag alone.
        float[] before = new float[9], after = new float[9];
        shown.getImageMatrix().getValues(before);
        // After the lift only the finger with id 1 remains, so single-pointer events start from
        // firstId 1.
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, 1, x + 30, y + 190));
        shown.getImageMatrix().getValues(after);
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_UP, 1, x + 30, y + 190));
        Screens.settle(viewer);
        Screens.save(viewer, "older-picture-zoomed-and-dragged");
        // The zoomed scale must exceed one and a half times the fitted scale.
        assertTrue("zoomed: " + before[Matrix.MSCALE_X], before[Matrix.MSCALE_X] > 1.5f * fitted[Matrix.MSCALE_X]);
        // The picture must follow the remaining finger 30 pixels right, within half a pixel, and
        // not move vertically.
        assertEquals(30f, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.5f);
        assertEquals(0f, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.5f);
    }

    /** Fingers on the screen, numbered from firstId, each at its (x, y) pair. */
    private static MotionEvent fingers(long down, int action, int firstId, float... xy) {
        // Coordinates come in x, y pairs, so two pairs make a two-finger event.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Ids count up from firstId; the index order is the pair order.
            ids[i].id = firstId + i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // All of a gesture's events share its down time; the other arguments are meta state,
        // buttons, x and y precision, device, edge flags, source and flags.
        return MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
