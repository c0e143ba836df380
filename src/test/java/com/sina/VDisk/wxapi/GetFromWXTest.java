/*
 * Robolectric tests that start GetFromWXActivity the way WeChat would, against a local StubServer
 * with an OlderStandInSession on Wi-Fi. request builds the starting intent with a transaction id.
 * The helpers find rows by the name a user reads and wait for them with waitFor. The tests pick a
 * file in a folder and check the response sent through WXAPIFactory, check that an empty pick is
 * refused and that back navigation works, and check that a start without sign-in goes to
 * LoginActivity.
 */
package com.sina.VDisk.wxapi;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.vdisk2.testing.Screens;
import com.sina.weipan.activity.LoginActivity;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.testing.OlderStandInSession;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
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

import stubserver.StubData;
import stubserver.StubServer;

/** WeChat asks the older version for a file: the picker lists the user's files and answers with one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class GetFromWXTest {
    private StubServer server;
    private StubData data;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startLocal();
        data = server.data();
        context = RuntimeEnvironment.getApplication();
        // Tests that need an account call signIn themselves after this.
        OlderStandInSession.onWifiWithCard(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** WeChat's request for a file link, as WeChat starts the screen with it. */
    private Intent request() {
        // The transaction is later checked on both the response and the login intent.
        return new Intent(context, GetFromWXActivity.class)
                .putExtra("_wxapi_basereq_transaction", "tx42")
                .putExtra("link", true);
    }

    private static ListView list(GetFromWXActivity activity) {
        // The pull-to-refresh wrapper holds the ListView that the rows live in.
        return ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
    }

    /** Taps the row that shows the named item, read as a person reads it. */
    private static void tap(ListView list, String name) throws Exception {
        // Rows appear only after loading and layout, so tap waits for a row showing the name and
        // then clicks it at its position.
        waitFor(() -> row(list, name) != null);
        View row = row(list, name);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static View row(ListView list, String name) {
        // Only laid-out children are scanned, so a name scrolled out of view returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.fileDirName);
            if (text != null && name.equals(Screens.seen(text).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean listed(ListView list, String name) {
        // Starts at adapter position 1, skipping position 0, and reads names from the FileListElt
        // items rather than from the views.
        for (int row = 1; row < list.getAdapter().getCount(); row++) {
            if (name.equals(((FileListElt) list.getAdapter().getItem(row)).name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void weChatsRequestIsAnsweredWithAFilePickedInAFolder() throws Exception {
        OlderStandInSession.signIn(server);
        GetFromWXActivity activity = Robolectric.buildActivity(GetFromWXActivity.class, request()).setup().get();
        ListView list = list(activity);
        waitFor(() -> listed(list, "Documents"));
        tap(list, "Documents");
        waitFor(() -> listed(list, "plan.txt"));
        tap(list, "plan.txt");
        // The confirm button uses the switch_wifi id, and its label is checked against the fixed
        // text.
        Button confirm = Screens.seen((Button) activity.findViewById(R.id.switch_wifi));
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();

        // The activity finishes after answering, and the newest entry in sentResps is the answer
        // to check.
        waitFor(activity::isFinishing);
        GetMessageFromWX.Resp resp = (GetMessageFromWX.Resp) WXAPIFactory.sentResps.get(WXAPIFactory.sentResps.size() - 1);
        assertEquals("tx42", resp.transaction);
        assertEquals("plan.txt", resp.message.title);
        // extInfo is JSON that decodes to VDiskExtendObject, whose copy ref and size must match
        // the stored node.
        VDiskExtendObject sent = new Gson().fromJson(((WXAppExtendObject) resp.message.mediaObject).extInfo,
                VDiskExtendObject.class);
        synchronized (data) {
            StubData.Node plan = data.node(data.mailAccount, "/Documents/plan.txt");
            assertEquals(plan.copyRef, sent.file_copy_ref);
            assertEquals(plan.bytes.length, sent.bytes);
        }
    }

    @Test
    public void pickerRefusesAnEmptyChoiceAndBackLeavesAFolder() throws Exception {
        OlderStandInSession.signIn(server);
        GetFromWXActivity activity = Robolectric.buildActivity(GetFromWXActivity.class, request()).setup().get();
        ListView list = list(activity);
        waitFor(() -> listed(list, "Documents"));
        // Counted before any pick, so the end can show that neither the empty confirm nor backing
        // out sent a response.
        int answers = WXAPIFactory.sentResps.size();
        activity.findViewById(R.id.switch_wifi).performClick();
        assertEquals(context.getString(R.string.wx_no_share_file), ShadowToast.getTextOfLatestToast());

        tap(list, "Documents");
        waitFor(() -> listed(list, "plan.txt"));
        // The first back leaves Documents and lists the root again, where notes.txt is; the second
        // back finishes the screen.
        activity.onBackPressed();
        assertTrue(listed(list, "notes.txt"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(answers, WXAPIFactory.sentResps.size());
    }

    @Test
    public void withoutSignInTheRequestGoesToSignInAndKeepsItsTransaction() {
        GetFromWXActivity activity = Robolectric.buildActivity(GetFromWXActivity.class, request()).setup().get();
        // Without sign-in, the screen passes the request on to LoginActivity and finishes itself.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("tx42", login.getStringExtra("_wxapi_basereq_transaction"));
        assertTrue(activity.isFinishing());
    }
}
