/*
 * Tests how push messages are handled, driving SinaMsgService with intents or sending the receive
 * broadcast, each carrying a PushDataPacket whose JSON picks the action. Each test then reads the
 * posted notification, recovers the intent saved in its PendingIntent, and builds the target
 * activity from it. Other tests cover binding a device id, sharing a pushed page to WeChat without
 * the access token, and retrying a refused page after a token refresh. Each test runs against a
 * fresh local stub server that is started and signed in before it and stopped after it.
 */
package com.sina.weipan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sina.VDisk.R;

import com.sina.mail.lib.common.base.BaseApp;
import com.sina.vdisk2.testing.Screens;
import com.sina.push.response.MPS;
import com.sina.push.response.PushDataPacket;
import com.sina.weipan.activity.hotfiles.HotFileActivity;
import com.sina.weipan.testing.OlderStandInSession;
import com.ixsalix.net.session.WeiboAccessToken;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.AccessTokenKeeper;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;
import java.util.Collections;

import stubserver.StubServer;

/** The older version's push job: a delivered push message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class PushJobsTest {
    private StubServer server;
    private Context context;

    @Before
    public void signIn() throws Exception {
        // The server starts first because the sign-in goes to it.
        server = StubServer.startLocal();
        context = RuntimeEnvironment.getApplication();
        OlderStandInSession.signIn(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void deliveredHotFilePushIsNotifiedAndOpensTheHotFile() {
        // act "2" with a copy_ref list marks a hot-file push; mps.content is itself a JSON string,
        // here an empty object.
        String json = "{\"mps\":{\"title\":\"Hot\",\"content\":\"{}\"},"
                + "\"extra\":{\"act\":\"2\",\"copy_ref\":[\"abc123\"]}}";
        Intent delivery = new Intent(context, SinaMsgService.class)
                .putExtra("KEY_MSG_MPS_PUSH_DATA", new PushDataPacket("1017", "m1", json, new MPS("Hot", 0)));
        // create() then startCommand(0, 1) delivers the intent the way a system start would, with
        // flags 0 and start id 1.
        Robolectric.buildService(SinaMsgService.class, delivery).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification under id 100.
        android.app.Notification n = shadowOf(nm).getNotification(100);
        assertNotNull(n);
        // Resolving the saved intent through the package manager checks that it reaches
        // HotFileActivity by way of the manifest.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HotFileActivity.class.getName(),
                context.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // An activity that rejected its intent would already be finishing after setup.
        assertTrue(!Robolectric.buildActivity(HotFileActivity.class, open).setup().get().isFinishing());
    }

    @Test
    public void aHotFilePushOfASharedFolderListsTheFolderFiles() throws Exception {
        String ref;
        synchronized (server.data()) {
            // The copy ref of /Books owned by Sina uid 2002 makes the push point at a real shared
            // folder.
            ref = server.data().node(server.data().bySinaUid("2002"), "/Books").copyRef;
        }
        String json = "{\"mps\":{\"title\":\"Hot\",\"content\":\"{}\"},"
                + "\"extra\":{\"act\":\"2\",\"copy_ref\":[\"" + ref + "\"]}}";
        Intent delivery = new Intent(context, SinaMsgService.class)
                .putExtra("KEY_MSG_MPS_PUSH_DATA", new PushDataPacket("1017", "m3", json, new MPS("Hot", 0)));
        Robolectric.buildService(SinaMsgService.class, delivery).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getNotification(100).contentIntent).getSavedIntent();
        HotFileActivity hot = Robolectric.buildActivity(HotFileActivity.class, open).setup().get();
        // the share's answer names a folder: its file is listed below the header
        waitFor(() -> {
            Screens.settle(hot);
            return Screens.visibleTexts(hot.getWindow().getDecorView()).contains("poems.txt");
        });
    }

    @Test
    public void receivedWebPagePushIsNotifiedAndOpensInThePushBrowser() throws Exception {
        // sys_msg carries Base64 of a JSON object; its content, "New event", is expected to come
        // out as push_content.
        String shown = Base64.getEncoder().encodeToString("{\"content\":\"New event\"}".getBytes("UTF-8"));
        String json = "{\"mps\":{\"title\":\"Event\",\"content\":\"{\\\"sys_msg\\\":\\\"" + shown + "\\\"}\"},"
                + "\"extra\":{\"act\":\"3\",\"url\":\"http://vdisk.example/event?id=7\"}}";
        // Action 10001 on the msgreceive broadcast for app id 1017 is a received message; idling
        // the main looper runs the receiver.
        context.sendBroadcast(new Intent("sina.push.action.msgreceive.1017").putExtra("action", 10001)
                .putExtra("KEY_MSG_MPS_PUSH_DATA", new PushDataPacket("1017", "m2", json, new MPS("Event", 0))));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(VDiskPushBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("New event", open.getStringExtra("push_content"));
        VDiskPushBrowserActivity browser = Robolectric.buildActivity(VDiskPushBrowserActivity.class, open).setup().get();
        String page = shadowOf((WebView) browser.findViewById(R.id.mTaskWebView)).getLastLoadedUrl();
        // The http URL is opened over https with the access token appended as the last parameter.
        assertTrue(page, page.startsWith("https://vdisk.example/event?id=7&access_token="));
        synchronized (server.data()) {
            // The text after the last '=' is the token: for "...&access_token=T" it is T, which
            // has to map back to the signed-in account.
            assertEquals(server.data().mailAccount, server.data().byToken(page.substring(page.lastIndexOf('=') + 1)));
        }
    }

    @Test
    public void aDeviceIdFromThePushServiceIsBoundToTheAccount() throws Exception {
        Intent gdid = new Intent(context, SinaMsgService.class).putExtra("KEY_MSG_GDID", "device-77");
        Robolectric.buildService(SinaMsgService.class, gdid).create().startCommand(0, 1);
        // Binding happens asynchronously, so the stored value is polled until it is set.
        waitFor(() -> !PushHelper.getUidGdid(context).isEmpty());
        // The stored value is the Sina uid followed directly by the device id: uid U gives
        // "Udevice-77".
        assertEquals(AccessTokenKeeper.getSinaUid(context) + "device-77", PushHelper.getUidGdid(context));
    }

    @Test
    public void aPushedPageSharedToWeChatCarriesNoAccessToken() throws Exception {
        // sentReqs is static, so requests left by an earlier test are cleared first.
        WXAPIFactory.sentReqs.clear();
        OlderStandInSession.onWifiWithCard(context);
        VDiskPushBrowserActivity browser = Robolectric.buildActivity(VDiskPushBrowserActivity.class,
                new Intent(context, VDiskPushBrowserActivity.class).putExtra("push_url", "http://vdisk.example/event?id=7")
                        .putExtra("push_title", "Event").putExtra("push_content", "New event")).setup().get();
        shadowOf(browser).clickMenuItem(R.id.menu_share);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Lets the popup's pending main-thread work run before the WeChat entry is tapped.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Screens.tap(popup.findViewById(R.id.ll_share_weixin));
        waitFor(() -> !WXAPIFactory.sentReqs.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0);
        // The shared link is the https page with no access_token parameter added.
        assertEquals("https://vdisk.example/event?id=7", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void aPushedPageStillRefusedAfterATokenRefreshEndsInAnError() throws Exception {
        // a Weibo sign-in; the stand-in serves no such page and answers it with a JSON error
        WeiboAccessToken weibo = new WeiboAccessToken();
        synchronized (server.data()) {
            // Both tokens are issued by the server for the mail account, so a refresh can succeed.
            weibo.setAccessToken(server.data().issueToken(server.data().mailAccount));
            weibo.setRefreshToken(server.data().issueRefreshToken(server.data().mailAccount));
        }
        weibo.setUid(server.data().mailAccount.sinaUid);
        AccessTokenKeeper.keepWeiboAccessToken(context, weibo);
        // The engine switches to the Weibo account, so the browser's page requests use this token.
        VDiskEngine.getInstance(context).enableWeiboAccount(context, weibo);
        VDiskPushBrowserActivity browser = Robolectric.buildActivity(VDiskPushBrowserActivity.class,
                new Intent(context, VDiskPushBrowserActivity.class).putExtra("push_url", "http://vdisk.example/event?id=7"))
                .setup().get();
        waitFor(() -> browser.getString(R.string.unknow_error).equals(ShadowToast.getTextOfLatestToast()));
        // The pause lets any further request arrive before the count; exactly two means one first
        // request and one retry after the refresh.
        Thread.sleep(500);
        assertEquals(2, Collections.frequency(server.requests(), "GET /event"));
    }
}
