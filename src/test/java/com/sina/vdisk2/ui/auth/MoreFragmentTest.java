package com.sina.vdisk2.ui.auth;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.sina.vdisk2.testing.StandInSession;
import com.sina.vdisk2.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubData;
import stubserver.StubServer;

/** The More tab of the main screen: daily check-in (VIP only) and log out. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private StubServer server;
    private StubData.Account account;

    @Before
    public void signIn() throws Exception {
        server = StubServer.startLocal();
        account = server.data().mailAccount;
        StandInSession.signIn(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private MoreFragment openMoreTab() throws Exception {
        AuthManager.INSTANCE.fetchAccountInfo().blockingGet();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreFragment) return (MoreFragment) f;
        }
        throw new AssertionError("no More tab");
    }

    @Test
    public void checkInOnceADay() throws Exception {
        account.vip = true;
        MoreFragment more = openMoreTab();
        MoreFragmentViewModel model = more.getViewModel();
        waitFor(() -> Integer.valueOf(0).equals(model.getSignState().getValue()));
        long quota = account.quota;

        more.onVipRequired();
        // checked in; with a Weibo account the row now offers the Weibo post for more space
        waitFor(() -> Integer.valueOf(1).equals(model.getSignState().getValue()));
        assertEquals(1, account.checkIns.size());
        assertTrue(account.quota > quota);

        more.onVipRequired();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests().stream().filter("POST /2/weibo/checkin"::equals).count());
    }

    @Test
    public void logOut() throws Exception {
        MoreFragment more = openMoreTab();
        more.showSwitchAccountDialog();
        com.afollestad.materialdialogs.MaterialDialog dialog =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.afollestad.materialdialogs.actions.DialogActionExtKt
                .getActionButton(dialog, com.afollestad.materialdialogs.WhichButton.POSITIVE).performClick();
        waitFor(() -> shadowOf(more.requireActivity()).peekNextStartedActivity() != null);
        Intent next = shadowOf(more.requireActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(AuthManager.INSTANCE.getAccessToken());
    }
}
