/*
 * Opens the about screen against a local stub server. The test checks that the screen asks the
 * server for the Android version, shows the up-to-date message and shows the version name. Before
 * each test the server starts and the account signs in; afterwards the server stops.
 */
package com.sina.vdisk2.ui.about;

import static com.sina.vdisk2.testing.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sina.VDisk.R;
import com.sina.vdisk2.testing.Screens;
import com.sina.vdisk2.testing.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** More → about: the screen asks the server for the latest version and tells what it found. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutActivityTest {
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = StubServer.startLocal();
        StandInSession.signIn(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void checksForUpdate() throws Exception {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        String upToDate = activity.getString(R.string.already_new_version);
        // The message arrives in the view model's LiveData after a background request, so the main
        // looper runs until the message matches. On timeout, await returns null instead of
        // failing, so the next assertion catches it.
        await(() -> upToDate.equals(activity.getViewModel().getUpdateMessage().getValue()));
        assertTrue(Screens.visibleTexts(activity.getWindow().getDecorView()).contains(upToDate));
        assertTrue(server.requests().contains("GET /2/version/android"));
        assertEquals(activity.getString(R.string.version_name, "3.6.9"),
                Screens.seen((android.widget.TextView) activity.findViewById(R.id.versionText)).getText().toString());
        Screens.save(activity, "about");
    }
}
