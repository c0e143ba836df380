package com.sina.weipan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sina.mail.lib.common.base.BaseApp;
import com.sina.push.response.MPS;
import com.sina.push.response.PushDataPacket;
import com.sina.weipan.activity.hotfiles.HotFileActivity;
import com.sina.weipan.testing.OlderStandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The older version's push job: a delivered push message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class PushJobsTest {
    private StubServer server;
    private Context context;

    @Before
    public void signIn() throws Exception {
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
        String json = "{\"mps\":{\"title\":\"Hot\",\"content\":\"{}\"},"
                + "\"extra\":{\"act\":\"2\",\"copy_ref\":[\"abc123\"]}}";
        Intent delivery = new Intent(context, SinaMsgService.class)
                .putExtra("KEY_MSG_MPS_PUSH_DATA", new PushDataPacket("1017", "m1", json, new MPS("Hot", 0)));
        Robolectric.buildService(SinaMsgService.class, delivery).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(100);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HotFileActivity.class.getName(),
                context.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        assertTrue(!Robolectric.buildActivity(HotFileActivity.class, open).setup().get().isFinishing());
    }
}
