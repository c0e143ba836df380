/*
 * Drives the app's start screens under Robolectric against a local StubServer: the privacy dialog
 * on SplashActivity, the splash ad, mail sign-in and the main screen's root listing. Each test
 * gets a fresh server from @Before, and @After stops it and clears the saved token. Helpers agree
 * to the privacy terms in advance and wait for the next activity a screen starts, returning its
 * class name for comparison.
 */
package com.sina.vdisk2;

import static com.sina.vdisk2.testing.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.utils.SpUtils;
import com.sina.vdisk2.testing.Screens;
import com.sina.vdisk2.testing.StandInSession;
import com.sina.vdisk2.ui.ad.SplashAdActivity;
import com.sina.vdisk2.ui.auth.AuthManager;
import com.sina.vdisk2.ui.auth.LoginActivity;
import com.sina.vdisk2.ui.auth.MailLoginActivity;
import com.sina.vdisk2.ui.common.SplashActivity;
import com.sina.vdisk2.ui.main.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The start of the program, step by step: privacy terms, splash, splash ad, sign-in with a mail
 * account against the stand-in server, main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * Started per test, so no test sees files or tokens another one left behind.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startLocal();
    }

    @After
    public void stopServer() {
        server.stop();
        // AuthManager keeps the token in memory too, and it outlives a test like a process would
        AuthManager.INSTANCE.clearToken();
    }

    private static void agreePrivacy() {
        // Writes the same file, key and value that the dialog's positive button stores, so
        // SplashActivity skips the dialog.
        SpUtils.putSpValue("channel_privacy_protocol", "privacyProtocolShow2022", "20220403");
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        // Robolectric's getNextStartedActivity returns null while nothing has started and removes
        // the intent it returns, so each call sees a given start only once.
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    private static String componentOf(Intent intent) {
        // Fails with a message rather than a NullPointerException when no activity started in
        // time.
        assertNotNull("no activity started", intent);
        return intent.getComponent().getClassName();
    }

    @Test
    public void newUserSeesThePrivacyDialogAndAgreeingLeadsToTheSplashAd() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog may appear after setup, so the test waits for it instead of reading it at
        // once.
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
        TextView title = dialog.findViewById(R.id.tvAlertDialogTitle);
        assertEquals("用户须知", title.getText().toString());

        dialog.findViewById(R.id.btnAlertDialogPositive).performClick();
        assertEquals("20220403", SpUtils.getSpValue("channel_privacy_protocol", "privacyProtocolShow2022", ""));
        // no token: the splash ad comes next
        assertEquals(SplashAdActivity.class.getName(), componentOf(nextStarted(splash)));
    }

    @Test
    public void decliningTwiceClosesTheApp() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog first = await(ShadowDialog::getLatestDialog);
        first.findViewById(R.id.btnAlertDialogNegative).performClick();
        // getLatestDialog still returns the first dialog until the second shows, so the wait
        // yields null until a different one is the latest.
        Dialog second = await(() -> ShadowDialog.getLatestDialog() != first ? ShadowDialog.getLatestDialog() : null);
        second.findViewById(R.id.btnAlertDialogNegative).performClick();
        // Finishing may be posted to the main thread, so the looper is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Declining writes nothing, so the read returns its empty default.
        assertEquals("", SpUtils.getSpValue("channel_privacy_protocol", "privacyProtocolShow2022", ""));
    }

    @Test
    public void splashAdWithoutTokenHandsOnToLogin() throws Exception {
        Activity ad = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        // No sign-in happens in this test and @After cleared the in-memory token, so the ad hands
        // on to LoginActivity.
        assertEquals(LoginActivity.class.getName(), componentOf(nextStarted(ad)));
    }

    @Test
    public void withASavedTokenTheSplashGoesToTheMainScreen() throws Exception {
        agreePrivacy();
        StandInSession.signIn(server);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), componentOf(nextStarted(splash)));
    }

    @Test
    public void withASavedTokenAndTheServerUnreachableTheSplashGoesOnWithTheLocalAccount() throws Exception {
        agreePrivacy();
        StandInSession.signIn(server);
        // Fetches account info while the server still answers, so account data is on hand locally
        // once the server is stopped.
        AuthManager.INSTANCE.fetchAccountInfo().blockingGet();
        server.stop();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), componentOf(nextStarted(splash)));
    }

    @Test
    public void mailLoginSavesTheTokenAndTheMainScreenListsTheRootFolder() throws Exception {
        agreePrivacy();
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
        EditText account = Screens.seen((EditText) login.findViewById(R.id.et_sauth_account));
        // the close button sits clear of the account field
        android.graphics.Rect close = new android.graphics.Rect(), field = new android.graphics.Rect();
        // getGlobalVisibleRect fills each rect with the view's visible bounds in window
        // coordinates; overlapping rects mean the button covers the field.
        Screens.seen(login.findViewById(R.id.return_btn)).getGlobalVisibleRect(close);
        account.getGlobalVisibleRect(field);
        assertFalse(close + " covers " + field, android.graphics.Rect.intersects(close, field));
        account.setText("demo@mail.example");
        Screens.seen((EditText) login.findViewById(R.id.et_sauth_pwd)).setText("secret");
        // The click sends the credentials to the local server; the next lines expect MainActivity
        // to start and a token to be kept.
        Screens.seen(login.findViewById(R.id.btn_sauth_submit)).performClick();

        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), componentOf(main));
        assertNotNull(AuthManager.INSTANCE.getAccessToken());

        // MainActivity gets the intent the login screen sent; the controller is closed when the
        // block ends.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup()) {
            // The listing loads after setup, so the wait repeats until all three root entries are
            // among the visible texts, returning null before that.
            List<String> texts = await(() -> {
                List<String> t = Screens.visibleTexts(controller.get().getWindow().getDecorView());
                return t.containsAll(java.util.Arrays.asList("notes.txt", "Documents", "Photos")) ? t : null;
            });
            assertNotNull("root folder not listed", texts);
        }
    }

    @Test
    public void typingANameListsMailAddressesAndTappingOneFillsTheField() throws Exception {
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
        EditText account = Screens.seen((EditText) login.findViewById(R.id.et_sauth_account));
        account.setText("smith");
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = login.findViewById(R.id.suffix_list);
        // The suffix list offers the typed name joined to each mail domain in this fixed order.
        assertEquals(java.util.Arrays.asList("smith@vip.mail.example", "smith@mail.example", "smith@mail-cn.example",
                "smith@2008.mail.example"), Screens.visibleTexts(Screens.seen(list)));
        // Tapping the second row puts its address in the field and hides the list.
        Screens.seen(list.getChildAt(1)).performClick();
        assertEquals("smith@mail.example", account.getText().toString());
        assertFalse(list.isShown());
    }

    @Test
    public void anEmptyFieldOrAnAccountThatIsNoEmailShowsTheMessage() throws Exception {
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
        String message = login.getString(R.string.input_account_pwd_tips);

        ((EditText) login.findViewById(R.id.et_sauth_account)).setText("demo@mail.example");
        // login() is called directly; with no password it shows the tip toast.
        login.login();
        assertEquals(message, ShadowToast.getTextOfLatestToast());

        // Resets toasts so the next check can't pass on the first toast.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.et_sauth_account)).setText("demo");
        ((EditText) login.findViewById(R.id.et_sauth_pwd)).setText("secret");
        login.login();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Neither attempt may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
