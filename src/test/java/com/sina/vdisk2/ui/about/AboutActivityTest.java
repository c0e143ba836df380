package com.sina.vdisk2.ui.about;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sina.VDisk.R;
import com.sina.vdisk2.testing.Screens;
import com.sina.vdisk2.ui.auth.AuthManager;
import com.sina.vdisk2.utils.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubData;
import stubserver.StubServer;

/** More → about: the screen asks the server for the latest version and tells what it found. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = StubServer.startLocal();
        StubData.Account account = server.data().mailAccount;
        AuthManager.INSTANCE.saveToken(AccessToken.createWithUid(server.data().issueToken(account), 3600, account.uid));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void checksForUpdate() throws Exception {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        String upToDate = activity.getString(R.string.already_new_version);
        for (int i = 0; i < 100 && !upToDate.equals(activity.getViewModel().getUpdateMessage().getValue()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(Screens.visibleTexts(activity.getWindow().getDecorView()).contains(upToDate));
        assertTrue(server.requests().contains("GET /2/version/android"));
    }
}
