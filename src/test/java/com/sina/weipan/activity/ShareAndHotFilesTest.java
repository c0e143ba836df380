/*
 * Exercises the older app's share and hot-file features in Robolectric against a local StubServer
 * that is started, and signed into, before each test. Tests build activities from intents, click
 * views, and poll waitFor until the server's StubData model or the screen shows the change.
 * Screens that end in a folder picker get its result passed back by hand. Helpers read names from
 * lists: rows from share and sharer adapters, and folderRow from the picker's visible rows.
 * Teardown idles the looper for about a second, waits for the session's tasks, and only then stops
 * the server.
 */
package com.sina.weipan.activity;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixsalix.net.VDiskAPI;
import com.sina.VDisk.R;
import com.sina.VDisk.wxapi.VDiskExtendObject;
import com.sina.VDisk.wxapi.VDiskMessageEnum;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.vdisk2.testing.Screens;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.testing.OlderStandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubData;
import stubserver.StubServer;

/** The older version's share and hot-file jobs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ShareAndHotFilesTest {
    private StubServer server;
    private StubData data;
    private Context context;

    @Before
    public void signIn() throws Exception {
        server = StubServer.startLocal();
        data = server.data();
        context = RuntimeEnvironment.getApplication();
        // Every test runs signed in as the server's mail account.
        OlderStandInSession.signIn(server);
    }

    @After
    public void stop() throws Exception {
        // a list may still ask for its next page: let that answer land while the server serves
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        OlderStandInSession.awaitTasks();
        server.stop();
    }

    private void clickDialogOk() {
        // Assumes the most recently shown dialog is the confirmation, which holds a btn_dialog_ok
        // button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
    }

    @Test
    public void ownFileIsSharedByPublicLinkAndTheShareCancelled() throws Exception {
        // Fetches the metadata directly through the engine's API on the test thread, so the screen
        // starts with a real entry.
        final VDiskAPI.VDiskEntry entry = VDiskEngine.getInstance(context).mApi.metadata("/notes.txt", null, false, false, false, context);
        ArrayList<FileListElt> files = new ArrayList<FileListElt>();
        files.add(new FileListElt(entry));
        files.get(0).name = "notes.txt";
        final Activity activity = Robolectric.buildActivity(PrivateShareActivity.class,
                new Intent(context, PrivateShareActivity.class).putExtra("file_info_list", files)).setup().get();
        // Waits until the screen has asked the server for the file's metadata before acting on it.
        waitFor(() -> server.requests().contains("GET /2/metadata/basic/notes.txt"));

        activity.findViewById(R.id.iv_share_link).performClick();
        clickDialogOk();
        final android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // the screen copies the link once the server's answer reaches it
        waitFor(() -> data.node(data.mailAccount, "/notes.txt").copyRef != null && clipboard.hasPrimaryClip());
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link must end with the copy reference the server just created.
        assertTrue(link, link.endsWith(data.node(data.mailAccount, "/notes.txt").copyRef));

        activity.findViewById(R.id.btn_cancel_share).performClick();
        clickDialogOk();
        // Cancelling clears the server-side copy reference.
        waitFor(() -> data.node(data.mailAccount, "/notes.txt").copyRef == null);
    }

    @Test
    public void ownFileIsPostedToWeiboWithItsPublicLink() throws Exception {
        VDiskAPI.VDiskEntry entry = VDiskEngine.getInstance(context).mApi.metadata("/notes.txt", null, false, false, false, context);
        ArrayList<FileListElt> files = new ArrayList<FileListElt>();
        files.add(new FileListElt(entry));
        files.get(0).name = "notes.txt";
        Activity share = Robolectric.buildActivity(PrivateShareActivity.class,
                new Intent(context, PrivateShareActivity.class).putExtra("file_info_list", files)).setup().get();
        share.findViewById(R.id.iv_share_weibo).performClick();
        // Tapping the Weibo button starts ShareFileActivity, and that intent builds the next
        // screen.
        Intent post = shadowOf(share).getNextStartedActivity();
        final Activity weibo = Robolectric.buildActivity(ShareFileActivity.class, post).setup().get();
        // Send is enabled only after the public link has been fetched.
        waitFor(() -> weibo.findViewById(R.id.btn_share_send).isEnabled());
        String link = ((android.widget.TextView) weibo.findViewById(R.id.tv_share_link)).getText().toString();
        assertTrue(link, link.endsWith(data.node(data.mailAccount, "/notes.txt").copyRef));

        weibo.findViewById(R.id.btn_share_send).performClick();
        waitFor(() -> weibo.isFinishing());
        assertTrue(server.requests().contains("POST /2/weibo/status_update"));
        // The post screen ends with a result whose "shared" extra is true.
        assertTrue(shadowOf(weibo).getResultIntent().getBooleanExtra("shared", false));
    }

    private String shareRef(String path) {
        synchronized (data) {
            // User 2002's node, read under the data lock; its copy reference is what getShare
            // looks up.
            return data.node(data.bySinaUid("2002"), path).copyRef;
        }
    }

    /** The share names, or sharer names, a list shows, header and footer rows skipped. */
    private List<String> rows(android.view.View list) {
        android.widget.ListAdapter adapter = ((android.widget.ListView) list).getAdapter();
        List<String> names = new ArrayList<String>();
        // A null adapter yields an empty list. Header, footer and other items that are neither
        // ShareEntry nor FollowingEntry are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof VDiskAPI.ShareEntry) {
                names.add(((VDiskAPI.ShareEntry) item).name);
            } else if (item instanceof VDiskAPI.FollowingEntry) {
                names.add(((VDiskAPI.FollowingEntry) item).weiboUser.screen_name);
            }
        }
        return names;
    }

    /** The older main screen on its hot-file tab, whose pager holds the hot list and the subscribe list. */
    private Activity hotTab() {
        // Turns the push setting off before MainActivity is built.
        com.sina.weipan.push.PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("hotdownload");
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void hotFileListShowsThePublicShares() throws Exception {
        final Activity main = hotTab();
        waitFor(() -> rows(((com.handmark.pulltorefresh.library.PullToRefreshListView) main
                .findViewById(R.id.lv_recommend_hotfile_list)).getRefreshableView()).size() == 2);
        // The two public shares of the server's data, in the order they are listed.
        assertEquals(Arrays.asList("music-list.txt", "Books"), rows(((com.handmark.pulltorefresh.library.PullToRefreshListView)
                main.findViewById(R.id.lv_recommend_hotfile_list)).getRefreshableView()));
    }

    @Test
    public void subscribeListShowsTheFollowedSharers() throws Exception {
        final MainActivity main = (MainActivity) hotTab();
        android.support.v4.app.Fragment hot = null;
        // Keeps the last HotFileTabFragment found; hot stays null if none is attached.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.sina.weipan.activity.hotfiles.HotFileTabFragment) {
                hot = f;
            }
        }
        final android.support.v4.app.Fragment tab = hot;
        waitFor(() -> rows(subscribeList(tab)).size() == 1);
        assertEquals(Arrays.asList("sharer"), rows(subscribeList(tab)));
    }

    private android.view.View subscribeList(android.support.v4.app.Fragment tab) {
        // getFragments can return null in the support library, so an empty list takes its place.
        for (android.support.v4.app.Fragment page : tab.getChildFragmentManager().getFragments() == null
                ? new ArrayList<android.support.v4.app.Fragment>() : tab.getChildFragmentManager().getFragments()) {
            // Only a page whose view is already created can hold the list.
            if (page instanceof com.sina.weipan.activity.hotfiles.SubscribeListFragment && page.getView() != null) {
                return ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.getView().findViewById(R.id.list))
                        .getRefreshableView();
            }
        }
        return null;
    }

    @Test
    public void hotCategoryListsOnlyThatCategorysShares() throws Exception {
        final MainActivity main = (MainActivity) hotTab();
        android.support.v4.app.Fragment cates = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.sina.weipan.activity.hotfiles.HotFileTabFragment) {
                for (android.support.v4.app.Fragment page : f.getChildFragmentManager().getFragments()) {
                    // The category page is a child of the hot tab, not of the activity.
                    if (page instanceof com.sina.weipan.activity.hotfiles.HotFileCategoryListFragment) cates = page;
                }
            }
        }
        final android.widget.ExpandableListView list = (android.widget.ExpandableListView) cates.getView()
                .findViewById(R.id.gv_category_hotfile_list);
        // Waits for the category request and for four items in the expandable list.
        waitFor(() -> server.requests().contains("GET /2/share/category") && list.getCount() == 4);
        // the first row is the app's own novels category, "23", which opens its list at once
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        final Activity category = Robolectric.buildActivity(
                com.sina.weipan.activity.hotfiles.HotFileCategoryListActivity.class, open).setup().get();
        final android.view.View shares = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                category.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The category screen loads its own list; exactly one share belongs to the category.
        waitFor(() -> rows(shares).size() == 1);
        assertEquals(Arrays.asList("music-list.txt"), rows(shares));
    }

    @Test
    public void recommendedSharerIsListedAndSubscribedFromTheRow() throws Exception {
        synchronized (data) {
            // Unfollowing 2002 first means the ranking row starts out not subscribed.
            data.mailAccount.following.remove("2002");
        }
        com.sina.weipan.activity.hotfiles.SubscribeRecommendActivity recommend = Robolectric.buildActivity(
                com.sina.weipan.activity.hotfiles.SubscribeRecommendActivity.class).setup().get();
        android.support.v4.app.Fragment ranking = null;
        for (android.support.v4.app.Fragment f : recommend.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.sina.weipan.activity.hotfiles.SubscribeRecommendRankingFragment) ranking = f;
        }
        final android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                ranking.getView().findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> rows(list).size() == 1);
        assertEquals(Arrays.asList("sharer"), rows(list));
        // The list wraps its adapter because of its header and footer views, so the sharer adapter
        // is taken from inside.
        android.widget.HeaderViewListAdapter adapter = (android.widget.HeaderViewListAdapter) list.getAdapter();
        final com.sina.weipan.adapter.SubscribeListAdapter sharers = (com.sina.weipan.adapter.SubscribeListAdapter) adapter.getWrappedAdapter();
        // Builds a new row from the adapter and clicks its subscribe button; the adapter handles
        // the click, so the row need not be on screen.
        sharers.getView(0, null, list).findViewById(R.id.btn_subscribe).performClick();
        // the row turns to followed once the server's answer is back
        waitFor(() -> sharers.getItem(0).weiboUser.following);
        synchronized (data) {
            // Checks the follow on the server side as well as in the row.
            assertTrue(data.mailAccount.following.contains("2002"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareDetailSavesTheFileToMyDisk() throws Exception {
        synchronized (data) {
            // Makes sharer 2002 a VIP so the badge shows on the detail page.
            data.bySinaUid("2002").vip = true;
        }
        VDiskAPI.ShareEntry share = VDiskEngine.getInstance(context).mApi.getShare(shareRef("/music-list.txt"));
        Activity activity = Robolectric.buildActivity(com.sina.weipan.activity.hotfiles.HotFileActivity.class,
                new Intent().putExtra("HotFileInfo", share)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("music-list.txt", Screens.seen((android.widget.TextView) activity.findViewById(R.id.tv_hot_file_info_name)).getText().toString());
        Screens.seen(activity.findViewById(R.id.rl_hot_file_info_download));
        Screens.seen(activity.findViewById(R.id.rl_hot_file_info_share));
        Screens.seen(activity.findViewById(R.id.ll_hot_file_sharer));
        // the sharer (two public shares, one follower) shows one fan, and the VIP badge
        final android.widget.TextView fans = activity.findViewById(R.id.tv_hot_file_sharer_fans_num);
        waitFor(() -> "1".equals(fans.getText().toString()));
        Screens.seen(fans);
        Screens.seen(activity.findViewById(R.id.iv_vip_honour));
        Screens.save(activity, "older-share-detail");
        Screens.seen(activity.findViewById(R.id.rl_hot_file_info_save_to_vdisk)).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(VDiskDirActivity.class.getName(), picker.getComponent().getClassName());
        // the folder is picked by its name in the picker's list
        final Activity dirs = Robolectric.buildActivity(VDiskDirActivity.class, picker).setup().get();
        final android.widget.ListView list = dirs.findViewById(R.id.list);
        waitFor(() -> folderRow(list, "Documents") != null);
        android.view.View documents = folderRow(list, "Documents");
        // The row's list position is passed, so the picker opens that folder.
        list.performItemClick(documents, list.getPositionForView(documents), 0);
        // The spinner going away marks that the Documents folder has loaded.
        waitFor(() -> !dirs.findViewById(R.id.progressBar).isShown());
        Screens.seen(dirs.findViewById(R.id.btn_vdisk_dir_select)).performClick();
        // Results are not routed between separately built activities, so the picker's code and
        // intent are handed to the detail screen by hand.
        shadowOf(activity).receiveResult(picker, shadowOf(dirs).getResultCode(), shadowOf(dirs).getResultIntent());
        waitFor(() -> data.node(data.mailAccount, "/Documents/music-list.txt") != null);
        assertEquals("track one\ntrack two\n", new String(data.node(data.mailAccount, "/Documents/music-list.txt").bytes, "UTF-8"));
    }

    /** The picker's row that shows this folder name, read as a person reads it. */
    private static android.view.View folderRow(android.widget.ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Looks only at rows laid out on screen.
            if (name.equals(Screens.seen((android.widget.TextView) list.getChildAt(i).findViewById(R.id.fileDirName)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A WeChat message opening notes.txt's private link (its code is "right") with this code. */
    private Activity openPrivateLinkToNotes(String accessCode) {
        VDiskExtendObject link = new VDiskExtendObject();
        synchronized (data) {
            // Shares the mail account's notes.txt with access code "right" and puts its copy
            // reference into the link.
            link.file_copy_ref = data.share(data.mailAccount, "/notes.txt", "right").copyRef;
        }
        link.access_code = accessCode;
        link.filename = "notes.txt";
        return Robolectric.buildActivity(com.sina.weipan.activity.hotfiles.HotFileActivity.class, new Intent()
                .putExtra("message", VDiskMessageEnum.WEIXIN.messageKey).putExtra("mVDiskExtendObject", link)).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWeChatMessageWithAWrongAccessCodeSaysTheCodeIsWrong() throws Exception {
        Activity activity = openPrivateLinkToNotes("wrong");
        waitFor(() -> activity.findViewById(R.id.file_not_exists_layout).isShown());
        Screens.save(activity, "older-wrong-code");
        Screens.seen(activity.findViewById(R.id.file_not_exists_layout));
        // The wrong code ends on the not-found layout with the access-code error toast.
        assertEquals(context.getString(R.string.vdisk_err_access_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWeChatMessageWithTheRightAccessCodeDownloadsTheFile() throws Exception {
        synchronized (data) {
            // Having sharer 2002 follow the mail account gives that account, the sharer of
            // notes.txt, exactly one fan, so "1" is expected below.
            data.bySinaUid("2002").following.add(data.mailAccount.sinaUid);
        }
        Activity activity = openPrivateLinkToNotes("right");
        // the link's answer shows the file's size
        waitFor(() -> ((android.widget.TextView) activity.findViewById(R.id.tv_hot_file_info_size)).getText().length() > 0);
        Screens.save(activity, "older-wechat-link");
        // the sharer row tells the sharer's fans, and shows no VIP badge for a sharer who is not VIP
        assertEquals("1", Screens.seen((android.widget.TextView) activity.findViewById(R.id.tv_hot_file_sharer_fans_num)).getText().toString());
        // The sharer is not a VIP, so the badge must not be shown.
        assertTrue(!activity.findViewById(R.id.iv_vip_honour).isShown());
        OlderStandInSession.onWifiWithCard(context);
        Screens.seen(activity.findViewById(R.id.rl_hot_file_info_download)).performClick();
        byte[] bytes = data.node(data.mailAccount, "/notes.txt").bytes;
        // The downloaded file is looked up by name together with the MD5 and SHA-1 of the server's
        // bytes; null means it is not there yet.
        waitFor(() -> com.sina.weipan.server.DownloadManager.getDonwloadLocalFile(context, "notes.txt", StubData.md5(bytes), StubData.sha1(bytes)) != null);
        assertTrue(Arrays.equals(bytes, java.nio.file.Files.readAllBytes(com.sina.weipan.server.DownloadManager
                .getDonwloadLocalFile(context, "notes.txt", StubData.md5(bytes), StubData.sha1(bytes)).toPath())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharerPageSavesTheChosenFilesFromItsSelectionBar() throws Exception {
        final Activity activity = Robolectric.buildActivity(SharePublicListActivity.class,
                new Intent().putExtra("sina_uid", "2002").putExtra("weibo_name", "sharer")).setup().get();
        final android.widget.ListView list = activity.findViewById(R.id.lv);
        waitFor(() -> rows(list).size() == 2);
        OlderStandInSession.onWifiWithCard(context);
        shadowOf(activity).clickMenuItem(R.id.menu_multiple_select);
        // Multi-select first, then select all, so both shares are chosen.
        shadowOf(activity).clickMenuItem(R.id.edit_select_all);
        Screens.settle(activity);
        // the bar at the window's foot shows both buttons with their words, under the list's last row
        android.view.View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.seen(bar.findViewById(R.id.downloadimage));
        assertEquals("下载", Screens.seen((android.widget.TextView) bar.findViewById(R.id.downloadtext)).getText().toString());
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The list's bottom must not run under the bar. For example, with a 800 px window and a
        // 100 px bar, the list must end at y ≤ 700.
        assertTrue(at[1] + list.getHeight() <= activity.getWindow().getDecorView().getHeight() - bar.getHeight());
        Screens.tap(bar.findViewById(R.id.btn_save));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(VDiskDirActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is not built: its result is stood in with RESULT_OK and the path
        // "/Documents".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("path", "/Documents"));
        // Choosing the Books folder also copies what it holds, so both files must appear.
        waitFor(() -> data.node(data.mailAccount, "/Documents/music-list.txt") != null
                && data.node(data.mailAccount, "/Documents/Books/novel.txt") != null);
    }

    @Test
    public void sharerPageListsTheSharersPublicFilesAndAPullBringsANewShare() throws Exception {
        final Activity activity = Robolectric.buildActivity(SharePublicListActivity.class,
                new Intent().putExtra("sina_uid", "2002").putExtra("weibo_name", "sharer")).setup().get();
        final android.widget.ListView list = activity.findViewById(R.id.lv);
        waitFor(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList("music-list.txt", "Books"), rows(list));
        synchronized (data) {
            // Adds a third public share on the server after the list has loaded, for the pull to
            // bring in.
            data.share(data.bySinaUid("2002"), "/Books/novel.txt", null);
        }
        // a finger pulls the list down from its first row, stretching the header's picture
        int[] at = new int[2];
        // The second child, the first row under the header, is where the finger goes down.
        Screens.seen(list.getChildAt(1)).getLocationInWindow(at);
        for (int i = 0; i <= 31; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 31 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event 0 is DOWN, events 1 to 30 move 10 px each down to 300 px, and event 31 is UP
            // at min(31, 30) × 10 = 300 px, the same place as the last move.
            activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + 10f, at[1] + 10f + Math.min(i, 30) * 10, 0));
            // About one frame of clock per event, so the header's animation can follow the finger.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        waitFor(() -> rows(list).contains("novel.txt"));
        Screens.settle(activity);
        // The new share is shown first, in the row right under the header.
        assertEquals("novel.txt", Screens.seen((android.widget.TextView) list.getChildAt(1)
                .findViewById(R.id.tv_hot_file_recommend_item_name)).getText().toString());
    }
}
