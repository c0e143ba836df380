/*
 * Drives the discover screens under Robolectric against a local StubServer, whose StubData each
 * test edits to set up a case and reads back to check what the app sent. setUp signs in and
 * fetches the account before every test, so each screen opens signed in, and tearDown signs out.
 * Activities are built through ActivityController in try-with-resources. Asynchronous results are
 * polled with waitFor or StandInSession.await until they show in an adapter or on screen, and
 * Screens.seen asserts a view is really visible. The private helpers reduce adapter lists and view
 * trees to plain strings, so expectations read as short lists of names.
 */
package com.sina.vdisk2.ui.search;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.google.android.material.tabs.TabLayout;
import com.sina.VDisk.R;
import com.sina.vdisk2.db.VDiskDb;
import com.sina.vdisk2.db.entity.DownloadTask;
import com.sina.vdisk2.db.entity.SearchWord;
import com.sina.vdisk2.rest.pojo.ShareFilePojo;
import com.sina.vdisk2.rest.pojo.ShareUserPojo;
import com.sina.vdisk2.testing.Screens;
import com.sina.vdisk2.testing.StandInSession;
import com.sina.vdisk2.ui.auth.AuthManager;
import com.sina.vdisk2.ui.file.FolderChooserActivity;
import com.sina.vdisk2.ui.main.MainActivity;
import com.sina.vdisk2.utils.VDiskFileManager;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubData;
import stubserver.StubServer;

/** The discover tab's jobs, screen by screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    /**
     * Started anew for each test in setUp; its data is what the screens load and what the
     * assertions read back.
     */
    private StubServer server;
    private StubData data;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so edits to its data in one test do not carry into the
        // next.
        server = StubServer.startLocal();
        data = server.data();
        context = RuntimeEnvironment.getApplication();
        StandInSession.signIn(server);
        // blockingGet waits for the account fetch, so screens built afterwards already see the
        // signed-in account and its VIP flag.
        AuthManager.INSTANCE.fetchAccountInfo().blockingGet();
    }

    @After
    public void tearDown() {
        // Signing out after each test keeps one test's session out of the next.
        StandInSession.signOut(server);
    }

    /**
     * The visible texts of the whole window, dialogs excluded, because the search starts at the
     * activity's decor view.
     */
    private static List<String> texts(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * setup() runs the activity through create, start and resume. The method then waits for each
     * text in turn and returns only once all of them have appeared. With no texts it returns as
     * soon as setup finishes.
     */
    private static <T extends Activity> T open(ActivityController<T> controller, String... shown) throws Exception {
        T activity = controller.setup().get();
        for (String text : shown) waitFor(() -> texts(activity).contains(text));
        return activity;
    }

    /** What a list holds: files by name, sharers by screen name. */
    private static List<String> names(List<?> items) {
        // Items of other types, such as headers, add nothing. So a list holding a file header and
        // one sharer yields two names.
        List<String> names = new ArrayList<>();
        // A null list counts as empty, so polling before the adapter has any list compares []
        // instead of throwing.
        for (Object item : items == null ? new ArrayList<>() : items) {
            if (item instanceof ShareFilePojo) names.add(((ShareFilePojo) item).getName());
            if (item instanceof ShareUserPojo) names.add(((ShareUserPojo) item).getScreenName());
        }
        return names;
    }

    /** Words of the search history list, in the order shown. */
    private static List<String> words(List<?> items) {
        // Unlike names, this expects a non-null list.
        List<String> words = new ArrayList<>();
        for (Object item : items) if (item instanceof SearchWord) words.add(((SearchWord) item).getWord());
        return words;
    }

    /** The text view under [root] showing [text], once laid out inside the window. */
    private static View showing(View root, String text) {
        // getGlobalVisibleRect is false for a view that is detached, hidden or scrolled out of the
        // window, so only text a user could see is matched.
        return Screens.find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())
                && v.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /**
     * Looks up the share reference of a file or folder owned by the account found with
     * bySinaUid("2002"), under the data lock.
     */
    private String copyRef(String path) {
        synchronized (data) {
            return data.node(data.bySinaUid("2002"), path).copyRef;
        }
    }

    @Test
    public void discoverTabListsHotFilesAndItsTitleOpensMySubscriptions() throws Exception {
        // Closing the controller at the end of the block tears the activity down even when an
        // assertion fails.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)) {
            MainActivity main = controller.setup().get();
            ((TabLayout) main.findViewById(R.id.tlMainBottom)).getTabAt(2).select();
            // Idling the main looper runs the tab's fragment transaction, so the fragment manager
            // already holds the discover fragment below.
            shadowOf(Looper.getMainLooper()).idle();
            SearchResourceFragment discover = null;
            // If more than one SearchResourceFragment were present, the last one found would win.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof SearchResourceFragment) discover = (SearchResourceFragment) f;
            }
            // Copied into a final variable so the lambdas below can capture it.
            SearchResourceFragment tab = discover;
            // Exactly these two hot items, in this order, must arrive from the server.
            waitFor(() -> names(tab.adapter.getCurrentList()).equals(Arrays.asList("music-list.txt", "Books")));
            View list = tab.requireView().findViewById(R.id.rv_hot_files);
            // Lets layout finish before visibility is checked, since showing only matches views
            // laid out inside the window.
            Screens.settle(main);
            for (String name : new String[]{"music-list.txt", "Books"}) Screens.seen(showing(list, name));

            // The title bar's right-hand view is the way into my subscriptions.
            Screens.seen(main.findViewById(R.id.tvTitleBarRight)).performClick();
            // getNextStartedActivity removes the intent from the shadow's queue, so it is checked
            // and replayed only once.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(MySubscriptionsActivity.class.getName(), started.getComponent().getClassName());
            // Replaying the started intent opens the page just as the click would.
            try (ActivityController<MySubscriptionsActivity> subs =
                         Robolectric.buildActivity(MySubscriptionsActivity.class, started)) {
                // The subscriptions list must show the followed sharer's name.
                open(subs, "sharer");
            }
        }
    }

    @Test
    public void searchFindsSharedFilesByNameAndOffersTheWordAgainUntilCleared() throws Exception {
        try (ActivityController<SearchShareFileActivity> controller = Robolectric.buildActivity(SearchShareFileActivity.class)) {
            SearchShareFileActivity activity = controller.setup().get();
            EditText box = Screens.seen((EditText) activity.findViewById(R.id.etFileSearch));
            box.setText("music");
            // Both halves of an Enter press are sent, as a keyboard would send them.
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            // one line: Enter searches and adds no line break
            assertEquals("music", box.getText().toString());
            // Only the file whose name contains the word matches.
            waitFor(() -> names(activity.adapter.getCurrentList()).equals(Arrays.asList("music-list.txt")));
        }
        // the next visit offers the word; picking it searches again
        try (ActivityController<SearchShareFileActivity> controller = Robolectric.buildActivity(SearchShareFileActivity.class)) {
            SearchShareFileActivity activity = controller.setup().get();
            View list = activity.findViewById(R.id.rv_search_result);
            // The history holds the single word searched before.
            waitFor(() -> words(activity.historyAdapter.getCurrentList()).equals(Arrays.asList("music")));
            // await waits until the history row is laid out in the window, and only then is it
            // clicked.
            Screens.seen(StandInSession.await(() -> showing(list, "music"))).performClick();
            waitFor(() -> names(activity.adapter.getCurrentList()).equals(Arrays.asList("music-list.txt")));
            // Picking a history word also puts it back into the box.
            assertEquals("music", ((EditText) activity.findViewById(R.id.etFileSearch)).getText().toString());
            // emptying the box shows the history again, which can be cleared
            Screens.seen(activity.findViewById(R.id.btnFileSearchClean)).performClick();
            // The clear-history row sits inside the same list as the history words.
            Screens.seen(StandInSession.await(() -> showing(list, context.getString(R.string.clear_search_history)))).performClick();
            // After clearing, the history adapter holds no words.
            waitFor(() -> activity.historyAdapter.getCurrentList().isEmpty());
        }
    }

    @Test
    public void aSharedFileIsSavedToMyDiskByAVipOnlyDownloadedAndReported() throws Exception {
        // The file is owned by the account looked up through copyRef, not by the signed-in
        // account.
        String music = copyRef("/music-list.txt");
        byte[] bytes;
        synchronized (data) {
            // The original content, kept so the saved copy and the downloaded file can both be
            // compared with it.
            bytes = data.node(data.bySinaUid("2002"), "/music-list.txt").bytes;
        }
        // The last argument is the access code, null here because the file opens without one.
        Intent intent = ShareFileActivity.Companion.createIntent(context, music, false, null);
        try (ActivityController<ShareFileActivity> controller = Robolectric.buildActivity(ShareFileActivity.class, intent)) {
            ShareFileActivity activity = open(controller, "music-list.txt");
            ShadowActivity shadow = shadowOf(activity);
            RecyclerView list = activity.findViewById(R.id.rv_share_files);
            // the header row's actions: report, save to my disk, download
            ViewGroup header = (ViewGroup) StandInSession.await(() -> list.findViewHolderForAdapterPosition(0)).itemView;
            View report = Screens.seen(showing(header, context.getString(R.string.report)));
            View save = Screens.seen(showing(header, context.getString(R.string.save_to_vdisk)));
            View download = Screens.seen(showing(header, context.getString(R.string.file_download)));

            save.performClick();
            // A non-VIP account gets a dialog instead of the folder chooser.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && Screens.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(context.getString(R.string.sorry_not_vip)));
            // No folder chooser was started for a result.
            assertNull(shadow.getNextStartedActivityForResult());
            // paid on the server's side (test code only), then the account is fetched again
            synchronized (data) {
                // The flag is changed on the server only, so the app has not yet noticed it.
                data.mailAccount.vip = true;
            }
            // Refetching the account makes the app see the new VIP flag before the second click.
            AuthManager.INSTANCE.fetchAccountInfo().blockingGet();
            Thread.sleep(350); // a view takes one click per 300 ms (ViewBindingAdapter.setOnClick)
            save.performClick();
            // This time the folder chooser opens for a result.
            ShadowActivity.IntentForResult chooser = StandInSession.await(shadow::getNextStartedActivityForResult);
            assertEquals(FolderChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
            // Hands back the chosen folder as the chooser would, under the extra name the share
            // page reads.
            shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("selectedFolderPath", "/Documents"));
            // The copy must exist in the signed-in account under /Documents with exactly the
            // original bytes.
            waitFor(() -> {
                synchronized (data) {
                    return data.node(data.mailAccount, "/Documents/music-list.txt") != null
                            && Arrays.equals(bytes, data.node(data.mailAccount, "/Documents/music-list.txt").bytes);
                }
            });

            // the system reports a network, and storage may be written
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Each registered network callback is told a network is available, so code that
            // listens for connectivity treats the device as online.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onAvailable(cm.getActiveNetwork());
            // Write permission is granted beforehand, so the download starts without asking.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            download.performClick();
            String uid = data.mailAccount.uid;
            // The query runs through StandInSession.io rather than on the main thread. It is
            // retried until a task for this account and share reference exists with status 4.
            DownloadTask task = StandInSession.await(() -> StandInSession.io(() -> {
                DownloadTask t = VDiskDb.Companion.getINSTANCE().getDownloadTaskDao().getTaskByPath(uid, music);
                return t != null && t.getStatus() == 4 ? t : null;
            }));
            // The finished file on disk must match the server's bytes exactly.
            assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(VDiskFileManager.INSTANCE.getDownloadFileOf(task).toPath()));

            // a report reaches the server with its text, and the page closes
            report.performClick();
            // The report dialog is the latest dialog and has a text input.
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            DialogInputExtKt.getInputField(dialog).setText("spam");
            DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
            // The server records the report as its text, a space, then the share reference.
            waitFor(() -> {
                synchronized (data) {
                    return data.reports.contains("spam " + music);
                }
            });
            // A sent report closes the page.
            waitFor(activity::isFinishing);
        }
    }

    @Test
    public void offlineASharedFileOffersTheNetworkSettingsInsteadOfSavingOrDownloading() throws Exception {
        String music = copyRef("/music-list.txt");
        Intent intent = ShareFileActivity.Companion.createIntent(context, music, false, null);
        try (ActivityController<ShareFileActivity> controller = Robolectric.buildActivity(ShareFileActivity.class, intent)) {
            ShareFileActivity activity = open(controller, "music-list.txt");
            RecyclerView list = activity.findViewById(R.id.rv_share_files);
            ViewGroup header = (ViewGroup) StandInSession.await(() -> list.findViewHolderForAdapterPosition(0)).itemView;
            // The network is dropped only after the header has loaded, so the page itself loaded
            // online.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // Both actions are checked the same way in turn.
            for (int action : new int[]{R.string.save_to_vdisk, R.string.file_download}) {
                // Clearing the dialog record means the wait below sees only the dialog from this
                // click.
                ShadowDialog.reset();
                Screens.seen(showing(header, context.getString(action))).performClick();
                waitFor(() -> ShadowDialog.getLatestDialog() != null && Screens.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(context.getString(R.string.network_connection_error)));
            }
            // Offline, neither action opens the folder chooser.
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            String uid = data.mailAccount.uid;
            // Offline, no download task was written for this share.
            assertNull(StandInSession.io(() -> VDiskDb.Companion.getINSTANCE().getDownloadTaskDao().getTaskByPath(uid, music)));
        }
    }

    @Test
    public void followingTheSharerOfAFileListsThemInMySubscriptions() throws Exception {
        synchronized (data) {
            // Starts from following no one, so the follow below is the only entry afterwards.
            data.mailAccount.following.clear();
        }
        Intent intent = ShareFileActivity.Companion.createIntent(context, copyRef("/music-list.txt"), false, null);
        try (ActivityController<ShareFileActivity> controller = Robolectric.buildActivity(ShareFileActivity.class, intent)) {
            ShareFileActivity activity = open(controller, "music-list.txt");
            // The sharer row follows the file header in the same adapter.
            waitFor(() -> names(activity.adapter.getCurrentList()).contains("sharer"));
            RecyclerView list = activity.findViewById(R.id.rv_share_files);
            // Scrolling and idling make the list create and bind a view holder for row 1 before it
            // is read.
            list.scrollToPosition(1);
            shadowOf(Looper.getMainLooper()).idle();
            // the sharer row's follow button
            Screens.seen(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.followView)).performClick();
            // The success toast marks the server's answer having reached the screen.
            waitFor(() -> context.getString(R.string.follow_success).equals(ShadowToast.getTextOfLatestToast()));
            synchronized (data) {
                // The following list now holds exactly the sharer.
                assertEquals(Arrays.asList("2002"), new ArrayList<>(data.mailAccount.following));
            }
        }
        // A fresh subscriptions page loads the new follow from the server.
        try (ActivityController<MySubscriptionsActivity> subs = Robolectric.buildActivity(MySubscriptionsActivity.class)) {
            open(subs, "sharer");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mySubscriptionsListStartsBelowTheTitleAndPullingItDownRefreshesIt() throws Exception {
        // the refresh circle tells the list when its animation ends, as a device draws it
        ShadowView.setUseRealDrawTraversals(true);
        try (ActivityController<MySubscriptionsActivity> subs = Robolectric.buildActivity(MySubscriptionsActivity.class)) {
            MySubscriptionsActivity activity = open(subs, "sharer");
            RecyclerView list = activity.findViewById(R.id.rv_subscriptions);
            View bar = activity.findViewById(R.id.titleBarBinding);
            // Window coordinates of the title bar and of the first row, with index 1 holding y.
            int[] barAt = new int[2], rowAt = new int[2];
            bar.getLocationInWindow(barAt);
            Screens.seen(list.getChildAt(0)).getLocationInWindow(rowAt);
            // The first row starts exactly where the title bar ends, so no row is hidden under it.
            assertEquals(barAt[1] + bar.getHeight(), rowAt[1]);
            Screens.seen(list.getChildAt(0).findViewById(R.id.avatar));

            synchronized (data) {
                // Renamed on the server only, so the new name can appear only after a refresh.
                data.bySinaUid("2002").screenName = "renamed";
            }
            // a finger pulls the list down from its first row
            float x = list.getWidth() / 2f, y = rowAt[1] + 10f, step = 8 * list.getResources().getDisplayMetrics().density;
            long down = SystemClock.uptimeMillis();
            // 42 events: DOWN at i = 0, MOVE for i = 1 to 40, UP at i = 41. Math.min keeps UP at
            // the last MOVE's spot, so on a density of 2 the finger pulls 40 × 16 px = 640 px.
            for (int i = 0; i <= 41; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 41 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + Math.min(i, 40) * step, 0));
            }
            // Lets the refresh animation and reload finish before the list is checked.
            Screens.settle(activity);
            Screens.seen(StandInSession.await(() -> showing(list, "renamed")));
        } finally {
            // The draw flag is global to the shadows, so it is turned back off even when the test
            // fails.
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    @Test
    public void aFollowedSharerWithNoPublicShareIsListedAsHavingNone() throws Exception {
        synchronized (data) {
            // addAccount returns the new account, and its sinaUid is what the following list
            // holds.
            data.mailAccount.following.add(data.addAccount("1003", "2003", "quiet@mail.example", "quiet").sinaUid);
            // Stamping every share with the current time makes the existing sharer count as having
            // shared today.
            for (StubData.Share share : data.shares.values()) share.time = System.currentTimeMillis();
        }
        try (ActivityController<MySubscriptionsActivity> subs = Robolectric.buildActivity(MySubscriptionsActivity.class)) {
            // Waits for both the sharer with shares and the new one without.
            MySubscriptionsActivity activity = open(subs, "sharer", "quiet");
            RecyclerView list = activity.findViewById(R.id.rv_subscriptions);
            // Settling first, since showing only matches views already laid out.
            Screens.settle(activity);
            Screens.seen(showing(list, "quiet"));
            Screens.seen(showing(list, context.getString(R.string.no_share_file)));
            // the other sharer shared today: their row marks it
            ViewGroup row = (ViewGroup) showing(list, "sharer").getParent();
            Screens.seen(row.getChildAt(row.getChildCount() - 1));
        }
    }

    @Test
    public void privateShareOpensOnlyWithItsAccessCode() throws Exception {
        String poems = copyRef("/Books/poems.txt");
        // A wrong access code opens the page with the canceled-share message and no file.
        Intent wrong = ShareFileActivity.Companion.createIntent(context, poems, false, "zzzz");
        try (ActivityController<ShareFileActivity> controller = Robolectric.buildActivity(ShareFileActivity.class, wrong)) {
            ShareFileActivity activity = open(controller, context.getString(R.string.share_canceled));
            // The file name must not show with the wrong code.
            assertFalse(texts(activity).contains("poems.txt"));
        }
        // The matching code opens the same share.
        Intent right = ShareFileActivity.Companion.createIntent(context, poems, false, "abcd");
        try (ActivityController<ShareFileActivity> controller = Robolectric.buildActivity(ShareFileActivity.class, right)) {
            ShareFileActivity activity = open(controller, "poems.txt");
            waitFor(() -> names(activity.adapter.getCurrentList()).contains("sharer"));
            RecyclerView list = activity.findViewById(R.id.rv_share_files);
            list.scrollToPosition(1);
            shadowOf(Looper.getMainLooper()).idle();
            // Tapping the sharer row opens the sharer's page for a result.
            Screens.seen(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.containerLayout)).performClick();
            Intent sharer = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The started page is told the sharer's uid in the key_uid extra.
            assertEquals("2002", sharer.getStringExtra("key_uid"));
        }
    }

    @Test
    public void aFileInsideASharedFolderOpensItsOwnPage() throws Exception {
        // The third argument marks the share as a folder.
        Intent intent = ShareFileActivity.Companion.createIntent(context, copyRef("/Books"), true, null);
        try (ActivityController<ShareFileActivity> controller = Robolectric.buildActivity(ShareFileActivity.class, intent)) {
            ShareFileActivity activity = open(controller, "Books");
            RecyclerView list = activity.findViewById(R.id.rv_share_files);
            // the folder row's label opens the list of its files
            View label = StandInSession.await(() -> showing(list, context.getString(R.string.folder_open)));
            Screens.seen((View) label.getParent()).performClick();
            // Likewise the file's name view sits inside its clickable row.
            Screens.seen((View) StandInSession.await(() -> showing(list, "novel.txt")).getParent()).performClick();
            // The file inside the folder opens a new share page, started without a result.
            Intent child = shadowOf(activity).getNextStartedActivity();
            try (ActivityController<ShareFileActivity> page = Robolectric.buildActivity(ShareFileActivity.class, child)) {
                ShareFileActivity opened = open(page, "novel.txt");
                RecyclerView files = opened.findViewById(R.id.rv_share_files);
                // Position 0 of the new page is its header row, naming the file itself.
                View header = StandInSession.await(() -> files.findViewHolderForAdapterPosition(0)).itemView;
                assertEquals("novel.txt", ((TextView) header.findViewById(R.id.nameText)).getText().toString());
                // The child file's page offers its own download action.
                Screens.seen(showing(header, context.getString(R.string.file_download)));
            }
        }
    }

    /** The follow button of the sharer page's header row: its last view. */
    private static View follow(RecyclerView list) {
        // getChildAt(0) is the first laid-out child, which is the header only while the list is
        // scrolled to its top.
        ViewGroup header = (ViewGroup) list.getChildAt(0);
        return header.getChildAt(header.getChildCount() - 1);
    }

    @Test
    public void sharerPageFollowsAndUnfollows() throws Exception {
        // Opens the sharer's page directly rather than through a file.
        Intent intent = ShareUserActivity.Companion.createIntent(context, "sharer", "", "2002", 2, true, "0");
        try (ActivityController<ShareUserActivity> controller = Robolectric.buildActivity(ShareUserActivity.class, intent)) {
            ShareUserActivity activity = controller.setup().get();
            // The sharer's two shares arrive in this order.
            waitFor(() -> names(activity.adapter.getCurrentList()).equals(Arrays.asList("music-list.txt", "Books")));
            // the header row's last view is its follow button
            RecyclerView list = activity.findViewById(R.id.rv_share_files);
            // The toast count before the click, so the wait below notices the new toast.
            int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            // The account already follows this sharer when the test starts, so the first click
            // unfollows.
            Screens.seen(follow(list)).performClick();
            waitFor(() -> { synchronized (data) { return !data.mailAccount.following.contains("2002"); } });
            // the screen takes the new state when its answer arrives (it toasts then)
            waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
            // The second click follows again.
            Screens.seen(follow(list)).performClick();
            waitFor(() -> { synchronized (data) { return data.mailAccount.following.contains("2002"); } });
        }
    }

    @Test
    public void aSharerPageStopsItsSpinnersWhenAPageFails() throws Exception {
        synchronized (data) {
            StubData.Account sharer = data.bySinaUid("2002");
            // Twenty more files are shared, giving 22 with the two already there, which is the
            // count the intent below passes.
            for (int i = 0; i < 20; i++) data.share(sharer, data.put(sharer, "/more" + i + ".txt", StubData.utf8("x")).path, null);
        }
        // The same intent is reused for the second activity below.
        Intent intent = ShareUserActivity.Companion.createIntent(context, "sharer", "", "2002", 22, true, "0");
        try (ActivityController<ShareUserActivity> controller = Robolectric.buildActivity(ShareUserActivity.class, intent)) {
            ShareUserActivity activity = controller.setup().get();
            // Waits for the first page, which holds 21 entries.
            waitFor(() -> activity.adapter.getCurrentList() != null && activity.adapter.getCurrentList().size() == 21);
            // the sharer goes away before the next page is asked for
            synchronized (data) { data.accounts.remove("1002"); }
            int toasts = ShadowToast.shownToastCount();
            RecyclerView list = activity.findViewById(R.id.rv_share_files);
            // Scrolling to the end triggers the request for the next page.
            list.scrollToPosition(20);
            // The failure is reported with a toast.
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            // The footer is the fourth child of the list's grandparent, and it holds the load-more
            // spinner.
            View footer = ((ViewGroup) list.getParent().getParent()).getChildAt(3);
            // After the failure the footer is hidden, not left spinning.
            waitFor(() -> footer.getVisibility() == View.GONE);
        }
        // now the first page fails too
        int toasts = ShadowToast.shownToastCount();
        try (ActivityController<ShareUserActivity> controller = Robolectric.buildActivity(ShareUserActivity.class, intent)) {
            ShareUserActivity activity = controller.setup().get();
            // With the account gone, the very first page fails as well.
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            // The pull-to-refresh spinner stops after the failed first page.
            waitFor(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.srl_user_share)).isRefreshing());
        }
    }
}
