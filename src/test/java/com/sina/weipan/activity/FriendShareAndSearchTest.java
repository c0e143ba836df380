/*
 * Robolectric tests that drive the app's friend-share, share-target, share-setting, hot-file,
 * search and photo-upload screens against a local stub HTTP server that each test starts afresh.
 * signIn starts the server, keeps its StubData and signs the app in, and stop waits for queued
 * background work before shutting the server down. Each test builds activities with Robolectric
 * and then polls with waitFor, which idles the main looper between checks so that replies from
 * background requests reach the UI. Helpers let a test act as another account straight against the
 * server (call, sharerSharesWithMe) and read what lists show (rows, shares, fansShown) through the
 * fragment lookups page and list. Reads and writes of StubData that may race the server's own
 * handling are made inside synchronized (data).
 */
package com.sina.weipan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixsalix.net.VDiskAPI;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.vdisk2.testing.Screens;
import com.sina.weipan.domain.FansInfo;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.ShareFriendFriendListElt;
import com.sina.weipan.domain.ShareFriendListElt;
import com.sina.weipan.fragment.ShareFriendTabFragment;
import com.sina.weipan.fragment.ShareTypeFileFragment;
import com.sina.weipan.fragment.ShareTypeFriendFragment;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.testing.OlderStandInSession;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubData;
import stubserver.StubServer;

/** The older version's friend shares, share to friends and WeChat, and the hot-file screens around the share detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class FriendShareAndSearchTest {
    /**
     * Started anew in signIn and stopped in stop; it answers the app's HTTP calls and keeps a log
     * of the requests it received, which failure messages print.
     */
    private StubServer server;
    /**
     * The server's in-memory accounts, files and shares; tests read and seed it directly, locking
     * on it where the server may be touching it at the same time.
     */
    private StubData data;
    /**
     * The Robolectric application context, passed to the app's singletons, preferences and system
     * services.
     */
    private Context context;

    /**
     * The order matters: the server must be running and its data fetched before the session signs
     * in against it.
     */
    @Before
    public void signIn() throws Exception {
        server = StubServer.startLocal();
        data = server.data();
        context = RuntimeEnvironment.getApplication();
        OlderStandInSession.signIn(server);
    }

    @After
    public void stop() throws Exception {
        // screens' background work answers before its stand-in stops, not into the next test
        OlderStandInSession.awaitTasks();
        // Runs only after awaitTasks, so no request from this test is still pending when the port
        // closes.
        server.stop();
    }

    /**
     * Polls up to 2000 rounds with a 10 ms sleep, so roughly 20 seconds plus looper work, before
     * it fails; the failure message lists the server's request log to show how far the app got.
     */
    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000; i++) {
            // Idling first runs any callbacks that background tasks posted to the main thread, so
            // the check sees their effect on views and adapters.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out; requests " + server.requests());
    }

    /** A call to the stand-in as the account of Weibo uid sinaUid makes it from its own client; the answer's text. */
    private String call(String sinaUid, String method, String path, String form) throws Exception {
        // A fresh token is issued for the account looked up by its sinaUid, so the request is made
        // as that account and not as the signed-in user.
        String token;
        synchronized (data) {
            token = data.issueToken(data.bySinaUid(sinaUid));
        }
        // The path is appended to the server's base URL as given, so it must begin with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "OAuth2 " + token);
        // A null form means a request with no body; setDoOutput is set only when a body follows,
        // and it must come before getOutputStream.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test here, before the body is read.
        assertEquals(200, c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The sharer (Weibo uid 2002) shares one of its items with the signed-in user. */
    private void sharerSharesWithMe(String path) throws Exception {
        // The item is shared with exactly one account, the signed-in user's sinaUid, so it shows
        // up in that user's friend-share tab.
        call("2002", "POST", "/2/sharefriend/new", "path=" + path + "&sina_uids=" + data.mailAccount.sinaUid);
    }

    /** The names a list shows: friend rows by screen name, file rows by file name. */
    private static List<String> rows(ListView list) {
        // A missing list or adapter gives an empty result rather than an exception, so waitFor can
        // call this before the page exists and keep polling.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items of any other type are skipped, so the result holds only friend screen names
            // and file names, in adapter order.
            if (item instanceof ShareFriendFriendListElt) {
                names.add(((ShareFriendFriendListElt) item).entry.screen_name);
            } else if (item instanceof ShareFriendListElt) {
                names.add(((ShareFriendListElt) item).entry.name);
            }
        }
        return names;
    }

    /**
     * Returns null when the page is not yet created or has no view, which rows then turns into an
     * empty list.
     */
    private static ListView list(Fragment page) {
        return page == null || page.getView() == null ? null
                : ((PullToRefreshListView) page.getView().findViewById(R.id.list)).getRefreshableView();
    }

    /**
     * getFragments can return null when the child manager holds none, so that case is treated as
     * an empty list; the first fragment of the requested type wins, and null means none is
     * attached yet.
     */
    private static Fragment page(Fragment tab, Class<?> type) {
        for (Fragment f : tab.getChildFragmentManager().getFragments() == null
                ? new ArrayList<Fragment>() : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void friendShareTabListsTheSenderAndTheFileAndOpensTheSendersSharedFolder() throws Exception {
        // The picture goes into the sharer's files under the lock, before it is shared, so the
        // share request can find it.
        synchronized (data) {
            data.put(data.bySinaUid("2002"), "/cover.jpg", StubData.picture(0x3C8AE0));
        }
        sharerSharesWithMe("/Books");
        sharerSharesWithMe("/cover.jpg");
        com.sina.weipan.push.PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("friend_share");
        // Idling lets the tab switch commit its fragment before the lookup by the "friend_share"
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment tab = main.getSupportFragmentManager().findFragmentByTag("friend_share");
        assertTrue(tab instanceof ShareFriendTabFragment);

        // Both pages fill from the server asynchronously: the friend page must show only "sharer",
        // and the file page both items in the order they were shared.
        waitFor(() -> rows(list(page(tab, ShareTypeFriendFragment.class))).equals(Arrays.asList("sharer")));
        waitFor(() -> rows(list(page(tab, ShareTypeFileFragment.class))).equals(Arrays.asList("Books", "cover.jpg")));

        ListView friends = list(page(tab, ShareTypeFriendFragment.class));
        // The click must start ShareFriendDetailActivity, which the next two lines check through
        // the intent the main activity recorded.
        friends.performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareFriendDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Building the detail screen from the recorded intent carries over whatever extras the
        // friend page put into it.
        final Activity activity = Robolectric.buildActivity(ShareFriendDetailActivity.class, detail).setup().get();
        final ListView shares = ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> rows(shares).equals(Arrays.asList("Books", "cover.jpg")));
        // the picture's row shows its thumbnail, fetched as the app's image loader fetches it
        Screens.settle(activity);
        final android.widget.ImageView cover = shares.getChildAt(2).findViewById(R.id.file_icon);
        // The colour at setup has red 0x3C and blue 0xE0; the middle pixel passes when each
        // channel is within 8 of those, e.g. red 0x40 passes and red 0x48 does not.
        waitFor(() -> Math.abs(Color.blue(Screens.middleColour(Screens.seen(cover))) - 0xE0) < 8 && Math.abs(Color.red(Screens.middleColour(cover)) - 0x3C) < 8);
        // a finger on the picture's row opens it in the image viewer, shown with its colour
        OlderStandInSession.onWifiWithCard(context);
        Screens.tap(shares.getChildAt(2));
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        final android.widget.ImageView picture = (android.widget.ImageView) viewer.findViewById(R.id.image);
        // The middle pixel is read only once the viewer's image view has switched to MATRIX scale
        // type.
        waitFor(() -> picture.getScaleType() == android.widget.ImageView.ScaleType.MATRIX);
        Screens.settle(viewer);
        Screens.save(viewer, "older-friend-picture");
        int colour = Screens.middleColour(Screens.seen(picture));
        assertTrue(Integer.toHexString(colour), Math.abs(Color.blue(colour) - 0xE0) < 8 && Math.abs(Color.red(colour) - 0x3C) < 8);

        // the shared folder opens under its own name and lists its files, one row under another
        Screens.settle(activity);
        // Clicking position 1 with the Books row's name view opens the folder inside the same
        // detail screen, whose list then holds the folder's files.
        shares.performItemClick(Screens.seen(shares.getChildAt(1).findViewById(R.id.fileDirName)), 1, 1);
        waitFor(() -> rows(shares).equals(Arrays.asList("novel.txt", "poems.txt")));
        Screens.settle(activity);
        assertEquals("Books", ((com.actionbarsherlock.app.SherlockFragmentActivity) activity).getSupportActionBar().getTitle());
        TextView novel = shares.getChildAt(1).findViewById(R.id.fileDirName);
        assertEquals("novel.txt", Screens.seen(novel).getText().toString());
        assertEquals("poems.txt", Screens.seen((TextView) shares.getChildAt(2).findViewById(R.id.fileDirName)).getText().toString());
        // The share-time view must start no higher than the bottom of the name, e.g. a name at y
        // 100 and 40 high needs the time at y 140 or lower.
        int[] name = new int[2], size = new int[2];
        novel.getLocationOnScreen(name);
        Screens.seen(shares.getChildAt(1).findViewById(R.id.tv_share_time)).getLocationOnScreen(size);
        assertTrue(size[1] >= name[1] + novel.getHeight());

        // 图标 mode shows the files as cells side by side, each named under its icon
        shadowOf(activity).clickMenuItem(R.id.menu_display_mode);
        Screens.settle(activity);
        Screens.save(activity, "older-friend-detail-grid");
        android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) activity.findViewById(R.id.grid)).getRefreshableView();
        TextView first = grid.getChildAt(0).findViewById(R.id.tv_file_name), second = grid.getChildAt(1).findViewById(R.id.tv_file_name);
        assertEquals("novel.txt", Screens.seen(first).getText().toString());
        assertEquals("poems.txt", Screens.seen(second).getText().toString());
        // Equal tops place the two cells on one row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
    }
    /** The share screen on the user's own files, as the cloud browser's menu starts it. */
    private Activity shareScreen(String... paths) throws Exception {
        // Each path is looked up through the app's own API object, so metadata comes from the
        // server exactly as the app receives it.
        ArrayList<FileListElt> files = new ArrayList<FileListElt>();
        for (String path : paths) {
            VDiskAPI.VDiskEntry entry = VDiskEngine.getInstance(context).mApi.metadata(path, null, false, false, false, context);
            files.add(new FileListElt(entry));
            files.get(files.size() - 1).name = entry.fileName();
        }
        // The list travels as the "file_info_list" extra; the wait that follows assumes the screen
        // has shown a dialog at start and ends once the latest one closes.
        final Activity activity = Robolectric.buildActivity(PrivateShareActivity.class,
                new Intent(context, PrivateShareActivity.class).putExtra("file_info_list", files)).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void weChatShareSendsThePrivateLinkWithItsAccessCode() throws Exception {
        // sentReqs is a static list, so it is cleared first to make index 0 this test's request.
        WXAPIFactory.sentReqs.clear();
        Activity activity = shareScreen("/notes.txt");
        activity.findViewById(R.id.iv_share_weixin).performClick();
        waitFor(() -> !WXAPIFactory.sentReqs.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0);
        // The copyRef and access code are read from the server's data only after the click, since
        // the share is created by the click itself.
        String ref = data.node(data.mailAccount, "/notes.txt").copyRef;
        String code = data.shares.get(ref).accessCode;
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl,
                ((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith(ref + "?access_code=" + code));
        assertEquals("notes.txt", req.message.title);
        // WXSceneSession sends to a single chat and not to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void severalFilesCopyOneShortenedPublicLink() throws Exception {
        Activity activity = shareScreen("/notes.txt", "/Documents/readme.txt");
        activity.findViewById(R.id.iv_share_link).performClick();
        // The share link is made only after the confirm dialog's OK, which is why the clipboard is
        // polled after this click.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        final android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clipboard.hasPrimaryClip());
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://t.example/"));
        // Requests are logged as method, space and path, so the prefix match also accepts a query
        // string after the shorten path.
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("GET /2/short_url/shorten")));
        // Both files must have been given a copyRef, meaning the one link covers each of them.
        assertTrue(data.node(data.mailAccount, "/notes.txt").copyRef != null
                && data.node(data.mailAccount, "/Documents/readme.txt").copyRef != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileIsSharedWithAPickedFriendWhoReceivesIt() throws Exception {
        // Two more accounts are created and followed under the lock; following stores their
        // sinaUids, which is what the fans picker lists.
        synchronized (data) {
            data.mailAccount.following.add(data.addAccount("1003", "2003", "b@mail.example", "reader").sinaUid);
            data.mailAccount.following.add(data.addAccount("1004", "2004", "c@mail.example", "writer").sinaUid);
        }
        Activity share = shareScreen("/notes.txt");
        // Each of the six share targets goes through Screens.seen before the screenshot.
        for (int target : new int[]{R.id.iv_share_weibo, R.id.iv_share_weixin_friends, R.id.iv_share_link,
                R.id.iv_share_weibo_friend, R.id.iv_share_weixin, R.id.iv_share_other}) {
            Screens.seen(share.findViewById(target));
        }
        Screens.save(share, "older-share-targets");
        Screens.seen(share.findViewById(R.id.iv_share_weibo_friend)).performClick();
        Intent pick = shadowOf(share).getNextStartedActivity();
        assertEquals(FansListActivity.class.getName(), pick.getComponent().getClassName());
        final Activity fans = Robolectric.buildActivity(FansListActivity.class, pick).setup().get();
        final ListView list = fans.findViewById(R.id.list);
        // The picker's visible rows must read sharer, reader, writer in this order; sharer is the
        // account already in the data.
        waitFor(() -> fansShown(list).equals(Arrays.asList("sharer", "reader", "writer")));
        Screens.save(fans, "older-fans-picker");
        View sharer = list.getChildAt(0);
        // Picks the first visible row, which the previous wait showed is sharer.
        list.performItemClick(Screens.seen(sharer), 0, 0);
        Screens.seen(fans.findViewById(R.id.btn_share)).performClick();
        // Pressing share ends the picker, so the test waits for it to finish before reading its
        // result.
        waitFor(() -> fans.isFinishing());

        // Separately built Robolectric activities do not pass results, so the picker's result code
        // and intent are delivered to the share screen by hand.
        shadowOf(share).receiveResult(pick, shadowOf(fans).getResultCode(), shadowOf(fans).getResultIntent());
        // Checks the cancel button's label once the picker's result has arrived.
        assertEquals("取消所有分享", ((android.widget.Button) share.findViewById(R.id.btn_cancel_share)).getText().toString());
        // the friend finds the file among what was shared with them, and got a message with its link
        String received = call("2002", "GET", "/2/sharefriend/list_items", null);
        assertTrue(received, received.contains("\"notes.txt\""));
        assertTrue(!call("2003", "GET", "/2/sharefriend/list_items", null).contains("notes.txt"));
        // contains needs an exact log entry, so the direct message request must carry no query
        // string.
        assertTrue(server.requests().contains("POST /2/weibo/direct_message"));
    }

    /** The friends' names the fans picker's rows show. */
    private static List<String> fansShown(ListView list) {
        // Reads laid-out children instead of the adapter, so only rows that have views and whose
        // name view is shown are counted.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.iv_fans_name);
            if (name != null && name.isShown()) {
                names.add(Screens.seen(name).getText().toString());
            }
        }
        return names;
    }
    /**
     * Parses the body as a JSON object and returns one member as a string; a missing member makes
     * get return null and the call throw.
     */
    private String field(String json, String name) {
        return new com.google.gson.JsonParser().parse(json).getAsJsonObject().get(name).getAsString();
    }

    @Test
    public void shareSettingCancelsTheFriendShareAndThePrivateLink() throws Exception {
        // Account 2001 shares the file with 2002 and makes a private link; both copy_refs are
        // passed to the setting screen as the extras it reads.
        String friendRef = field(call("2001", "POST", "/2/sharefriend/new", "path=/notes.txt&sina_uids=2002"), "copy_ref");
        String linkRef = field(call("2001", "POST", "/2/shares/private", "path=/notes.txt"), "copy_ref");
        VDiskAPI.VDiskEntry entry = VDiskEngine.getInstance(context).mApi.metadata("/notes.txt", null, false, false, false, context);
        FileListElt file = new FileListElt(entry);
        file.name = "notes.txt";
        final Activity setting = Robolectric.buildActivity(ShareSettingActivity.class, new Intent()
                .putExtra("fileInfo", file).putExtra("entryForShareStatus", (java.io.Serializable) entry)
                .putExtra("linkcommon", linkRef).putExtra("sharefriend", friendRef)).setup().get();

        setting.findViewById(R.id.btn_cancel_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        // The button being disabled marks the cancel request as finished, and only then is 2002's
        // list read from the server.
        waitFor(() -> !setting.findViewById(R.id.btn_cancel_friend).isEnabled());
        assertTrue(!call("2002", "GET", "/2/sharefriend/list_items", null).contains("notes.txt"));

        setting.findViewById(R.id.btn_cancel_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        // Waits first for the server to drop the file's copyRef, then for the screen to show the
        // unshared label.
        waitFor(() -> data.node(data.mailAccount, "/notes.txt").copyRef == null);
        waitFor(() -> "(未分享)".equals(((android.widget.TextView) setting.findViewById(R.id.tv_file_info_shared)).getText().toString()));
    }
    @Test
    public void sharerPageIsSharedToWeChatFromItsSharePopup() throws Exception {
        // Cleared so that get(0) below is the request from this page's popup.
        WXAPIFactory.sentReqs.clear();
        final Activity page = Robolectric.buildActivity(SharePublicListActivity.class,
                new Intent().putExtra("sina_uid", "2002").putExtra("weibo_name", "sharer")).setup().get();
        // The menu is used only after the page's list has rows, i.e. after the sharer's data has
        // loaded.
        waitFor(() -> ((ListView) page.findViewById(R.id.lv)).getAdapter().getCount() > 0);
        shadowOf(page).clickMenuItem(R.id.menu_share);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_share_weixin).performClick();
        // Choosing a target must also close the popup.
        assertTrue(!popup.isShowing());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0);
        // The expected link comes from the app's own string resource formatted with the uid, so it
        // follows any change to that resource.
        assertEquals(page.getString(R.string.share_page_link, "2002"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.title, req.message.title.contains("sharer"));
    }
    /** The share names a hot-file list shows. */
    private static List<String> shares(ListView list) {
        // Only ShareEntry items count; the adapter is read again on each pass, so a null adapter
        // gives an empty list.
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof VDiskAPI.ShareEntry) {
                names.add(((VDiskAPI.ShareEntry) item).name);
            }
        }
        return names;
    }

    @Test
    public void hotFileSearchFindsPublicSharesByNameAndOpensOne() throws Exception {
        com.sina.weipan.push.PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("hotdownload");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.menu_hot_file_search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(com.sina.weipan.activity.hotfiles.HotFileSearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(com.sina.weipan.activity.hotfiles.HotFileSearchActivity.class, intent).setup().get();
        ((android.widget.EditText) search.findViewById(R.id.et_search)).setText("MUSIC");
        search.findViewById(R.id.btn_search_confirm).performClick();
        final ListView list = search.findViewById(R.id.listview);
        waitFor(() -> !shares(list).isEmpty());
        assertEquals(Arrays.asList("music-list.txt"), shares(list));
        // Position 0 is the single result; its entry travels in the "HotFileInfo" extra, which the
        // last assertion reads back.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(com.sina.weipan.activity.hotfiles.HotFileActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("music-list.txt", ((VDiskAPI.ShareEntry) detail.getSerializableExtra("HotFileInfo")).name);
    }

    @Test
    public void shareDetailRecommendsOtherSharesAndDownloadsTheFile() throws Exception {
        String ref;
        synchronized (data) {
            // The ref of the sharer's file is read under the lock, then the share entry is fetched
            // through the app's API just as the search screen would get it.
            ref = data.node(data.bySinaUid("2002"), "/music-list.txt").copyRef;
        }
        final VDiskAPI.ShareEntry share = VDiskEngine.getInstance(context).mApi.getShare(ref);
        Activity activity = Robolectric.buildActivity(com.sina.weipan.activity.hotfiles.HotFileActivity.class,
                new Intent().putExtra("HotFileInfo", share)).setup().get();
        final ListView recommended = activity.findViewById(R.id.lv_hotfile_sticky_list);
        // The recommendations list must include the sharer's other share, Books.
        waitFor(() -> shares(recommended).contains("Books"));

        OlderStandInSession.onWifiWithCard(context);
        Screens.seen(activity.findViewById(R.id.rl_hot_file_info_download)).performClick();
        // Polled until a local file exists for that name, md5 and sha1; the file's bytes must then
        // match the server's content exactly.
        waitFor(() -> com.sina.weipan.server.DownloadManager.getDonwloadLocalFile(context, "music-list.txt", share.md5, share.sha1) != null);
        java.io.File local = com.sina.weipan.server.DownloadManager.getDonwloadLocalFile(context, "music-list.txt", share.md5, share.sha1);
        assertEquals("track one\ntrack two\n", new String(java.nio.file.Files.readAllBytes(local.toPath()), "UTF-8"));
    }
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownFilesAreSearchedByNameFromTheHomeTab() throws Exception {
        OlderStandInSession.onWifiWithCard(context);
        com.sina.weipan.push.PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) main.findViewById(android.R.id.list);
        // Search is opened only after the home list shows notes.txt, so the signed-in session and
        // file list are ready.
        waitFor(() -> OlderStartChainTest.rowNames(home).contains("notes.txt"));
        shadowOf(main).clickMenuItem(R.id.menu_search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchVDiskActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SearchVDiskActivity.class, intent).setup().get();
        Screens.seen((android.widget.EditText) search.findViewById(R.id.et_search)).setText("read");
        Screens.settle(search);
        Screens.save(search, "older-search-row");
        // one row: the box takes the width, 清除 and 搜索 beside it on its right
        android.graphics.Rect box = new android.graphics.Rect(), clear = new android.graphics.Rect(), go = new android.graphics.Rect();
        search.findViewById(R.id.et_search).getGlobalVisibleRect(box);
        Screens.seen(search.findViewById(R.id.btn_search_clear)).getGlobalVisibleRect(clear);
        Screens.seen(search.findViewById(R.id.btn_search_confirm)).getGlobalVisibleRect(go);
        // With a 480-pixel-wide window the box must be wider than 240; clear must start at or
        // after the box's right edge, search at or after clear's, and search must overlap the box
        // vertically.
        assertTrue(box + " " + clear + " " + go, box.width() > search.getWindow().getDecorView().getWidth() / 2
                && box.right <= clear.left && clear.right <= go.left && go.top < box.bottom && box.top < go.bottom);
        Screens.tap(search.findViewById(R.id.btn_search_confirm));
        final ListView list = search.findViewById(R.id.listview);
        // Only readme.txt matches "read", so the result holds exactly one name.
        waitFor(() -> OlderStartChainTest.rowNames(list).equals(Arrays.asList("readme.txt")));
        // nothing found: the icon and 没有搜索结果 stand in the middle of the page
        ((android.widget.EditText) search.findViewById(R.id.et_search)).setText("holiday");
        Screens.tap(search.findViewById(R.id.btn_search_confirm));
        View empty = search.findViewById(R.id.iv_vdisk_error_info_icon);
        waitFor(() -> empty.isShown());
        Screens.settle(search);
        Screens.save(search, "older-search-no-results");
        assertTrue(Screens.visibleTexts(search.getWindow().getDecorView()).contains(context.getString(R.string.hot_file_search_empty)));
        int[] at = new int[2];
        Screens.seen(empty).getLocationInWindow(at);
        // The icon's centre must lie within 8 pixels of the window's centre, e.g. in a 480 window
        // an 80-wide icon at x 200 centres at 240 and passes.
        assertTrue(Math.abs(at[0] + empty.getWidth() / 2 - search.getWindow().getDecorView().getWidth() / 2) < 8);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadHubsPhotoPickerListsTheCardsPhotoFoldersAndUploadsPhotosPickedInOne() throws Exception {
        // Three camera pictures and one screenshot are written to the card before any screen
        // opens, so the folder list finds two folders with those counts.
        java.io.File card = android.os.Environment.getExternalStorageDirectory();
        java.io.File camera = new java.io.File(card, "DCIM/Camera"), shots = new java.io.File(card, "Pictures/Screenshots");
        camera.mkdirs();
        shots.mkdirs();
        int[] colours = {0x3C8AE0, 0xE0603C, 0x3CE08A};
        for (int i = 0; i < 3; i++) {
            java.nio.file.Files.write(new java.io.File(camera, "IMG_" + i + ".jpg").toPath(), StubData.picture(colours[i]));
        }
        java.nio.file.Files.write(new java.io.File(shots, "shot.jpg").toPath(), StubData.picture(0x808080));
        OlderStandInSession.onWifiWithCard(context);
        com.sina.weipan.push.PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> OlderStartChainTest.rowNames(home).contains("notes.txt"));
        shadowOf(main).clickMenuItem(R.id.menu_upload);
        Activity hub = Robolectric.buildActivity(com.sina.weipan.activity.upload.UploadListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.settle(hub);
        Screens.tap(Screens.seen(hub.findViewById(R.id.ll_upload_picture)));
        Intent pick = shadowOf(hub).getNextStartedActivity();
        Activity folders = Robolectric.buildActivity(com.sina.weipan.gallery.GalleryExploerActivity.class, pick).setup().get();
        final ListView list = folders.findViewById(R.id.list);
        // Two adapter items are expected, one per folder holding pictures.
        waitFor(() -> list.getAdapter().getCount() == 2);
        Screens.settle(folders);
        Screens.save(folders, "older-photo-folders");
        assertEquals(Arrays.asList("Camera", "3个文件", "Screenshots", "1个文件"), Screens.visibleTexts(list));
        // Back from a folder's grid hands its result to the folder list, which stays open
        Screens.tap(Screens.find(list, v -> v instanceof TextView && "Screenshots".equals(((TextView) v).getText().toString())));
        Intent back = shadowOf(folders).getNextStartedActivity();
        Activity shotGrid = Robolectric.buildActivity(com.sina.weipan.activity.upload.UploadGalleryListActivity.class, back).setup().get();
        waitFor(() -> ((android.widget.GridView) shotGrid.findViewById(R.id.mGridView)).getAdapter().getCount() == 1);
        shotGrid.onBackPressed();
        // Again delivered by hand; the folder list must stay open after the grid's result arrives.
        shadowOf(folders).receiveResult(back, shadowOf(shotGrid).getResultCode(), shadowOf(shotGrid).getResultIntent());
        assertTrue(shotGrid.isFinishing() && !folders.isFinishing());
        Screens.settle(folders);
        Screens.save(folders, "older-photo-folders-after-back");
        Screens.tap(Screens.find(list, v -> v instanceof TextView && "Camera".equals(((TextView) v).getText().toString())));
        Intent open = shadowOf(folders).getNextStartedActivity();
        // The folder list passes the tapped folder's full path as "mDirPath".
        assertEquals(camera.getPath(), open.getStringExtra("mDirPath"));
        Activity photos = Robolectric.buildActivity(com.sina.weipan.activity.upload.UploadGalleryListActivity.class, open).setup().get();
        final android.widget.GridView grid = photos.findViewById(R.id.mGridView);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        Screens.settle(photos);
        View first = Screens.seen(grid.getChildAt(0).findViewById(R.id.imageview_item));
        View second = Screens.seen(grid.getChildAt(1).findViewById(R.id.imageview_item));
        int[] a = new int[2], b = new int[2];
        first.getLocationOnScreen(a);
        second.getLocationOnScreen(b);
        assertTrue(a[1] == b[1] && a[0] + first.getWidth() <= b[0]);
        // Cells must be square and wider than a fifth of the grid, and the grid must end at or
        // above the top of the upload button's container.
        assertTrue(first.getWidth() == first.getHeight() && first.getWidth() > grid.getWidth() / 5);
        assertTrue(((View) grid.getParent()).getBottom() <= ((View) Screens.seen(photos.findViewById(R.id.btn_upload)).getParent()).getTop());
        Screens.tap(grid.getChildAt(0));
        Screens.tap(grid.getChildAt(1));
        Screens.save(photos, "older-photo-picker-grid");
        Screens.tap(photos.findViewById(R.id.btn_upload));
        // A trailing slash is dropped before joining names, so "/" becomes "" and gives
        // "/IMG_0.jpg", while "/Docs/" gives "/Docs/IMG_0.jpg".
        String to = com.sina.weipan.global.VDiskApplication.getInstance().getCurrentPath().replaceAll("/$", "");
        for (int i = 0; i < 2; i++) {
            // Names come from the first two adapter items, which match the two cells tapped above.
            String name = ((com.sina.weipan.gallery.select.FileItem) grid.getAdapter().getItem(i)).name;
            waitFor(() -> {
                synchronized (data) {
                    return data.node(data.mailAccount, to + "/" + name) != null;
                }
            });
            // The uploaded bytes must equal the card file byte for byte.
            assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File(camera, name).toPath()),
                    data.node(data.mailAccount, to + "/" + name).bytes));
        }
        // the gallery's result goes back to the hub through the folder list
        assertTrue(photos.isFinishing());
        // The gallery's result passes to the folder list by hand, which must then finish with
        // RESULT_OK.
        shadowOf(folders).receiveResult(open, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertTrue(folders.isFinishing() && shadowOf(folders).getResultCode() == Activity.RESULT_OK);
        OlderStandInSession.awaitTasks();
        // ROOT_PATH is a static field, so the value set here stays for any later test in the same
        // JVM.
        com.sina.weipan.gallery.select.FileItem.ROOT_PATH = "/sdcard";
    }

    @Test
    public void weiboUserSearchFindsASharerByNameAndOpensTheirPage() throws Exception {
        Activity search = Robolectric.buildActivity(com.sina.weipan.activity.hotfiles.WeiboUserSearchActivity.class).setup().get();
        Screens.settle(search);
        ((android.widget.EditText) Screens.seen(search.findViewById(R.id.et_search))).setText("SHAR");
        Screens.seen(search.findViewById(R.id.btn_search_confirm)).performClick();
        final ListView list = search.findViewById(R.id.listview);
        // Waits until the first item is a FollowingEntry, since only that type carries the
        // weiboUser read next.
        waitFor(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof VDiskAPI.FollowingEntry);
        assertEquals("sharer", ((VDiskAPI.FollowingEntry) list.getAdapter().getItem(0)).weiboUser.screen_name);
        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(SharePublicListActivity.class.getName(), page.getComponent().getClassName());
        // The sharer's page receives the uid of the picked row as "sina_uid".
        assertEquals("2002", page.getStringExtra("sina_uid"));
    }
}
