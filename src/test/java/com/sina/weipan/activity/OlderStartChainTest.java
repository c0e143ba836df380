/*
 * Follows the older app's start chain in Robolectric against a local StubServer started fresh for
 * each test. Each step reads the intent the previous activity started, checks its target class,
 * and builds that activity from the intent. Weibo sign-in is finished by issuing a token in
 * StubData under its lock and passing it to StandInWBAPI.completeAuthorize. The main screen is
 * then checked for its four tab labels and for the three root-folder rows that rowNames reads.
 */
package com.sina.weipan.activity;

import static com.sina.vdisk2.testing.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.vdisk2.testing.Screens;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.StandInWBAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubData;
import stubserver.StubServer;

/**
 * The older version's start as the host runs it: splash, splash ad, Weibo sign-in against the
 * stand-in server, then the main screen with its four tabs and the user's root folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderStartChainTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startLocal();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        // Polls through await because a screen may start the next one only after its own work; a
        // null result then fails with the message below.
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        assertNotNull("nothing started after " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building the activity with the intent passes its extras on, as a real start would.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void splashSignInThenMainScreenListsTheRootFolder() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity ad = next(splash, SplashAdActivity.class);
        Screens.save(ad, "older-splash-ad");
        Activity login = next(ad, LoginActivity.class);

        login.findViewById(R.id.btn_login_weibo).performClick();
        StubData data = server.data();
        String token;
        synchronized (data) {
            // The token is issued for the mail account under the data lock, and the sign-in below
            // uses that account's Sina uid.
            token = data.issueToken(data.mailAccount);
        }
        // The expiry is one hour ahead, 3600 × 1000 ms. completeAuthorize returns true when the
        // login screen takes the token.
        assertTrue(StandInWBAPI.completeAuthorize(new Oauth2AccessToken(data.mailAccount.sinaUid, token, "",
                System.currentTimeMillis() + 3600 * 1000L)));

        Activity main = next(login, MainActivity.class);
        // the four tabs (Robolectric's TabHost keeps the indicators itself, not in its TabWidget)
        assertTrue(Screens.visibleTexts(main.getWindow().getDecorView()).containsAll(Arrays.asList(
                main.getString(R.string.home_label), main.getString(R.string.offline_label),
                main.getString(R.string.hotdownload_label), main.getString(R.string.more_label))));
        // the home tab lists the user's root folder from the server, one readable row each
        ListView list = main.findViewById(android.R.id.list);
        // Counts only rows currently on screen, so exactly three must be laid out.
        assertNotNull(await(() -> rowNames(list).size() == 3));
        assertTrue(rowNames(list).containsAll(Arrays.asList("Documents", "Photos", "notes.txt")));
        Screens.save(main, "older-main-home");
    }

    /** The names the list's rows show. */
    static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<String>();
        // Walks only the laid-out children, not every adapter item, and skips children that have
        // no fileDirName view, such as header rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.fileDirName);
            if (name != null) {
                names.add(Screens.seen(name).getText().toString());
            }
        }
        return names;
    }
}
