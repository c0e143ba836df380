package com.sina.weipan;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.weipan.activity.FeedBackActivity;
import com.sina.weipan.activity.VDiskSignInDialog;
import com.sina.weipan.fragment.MoreFragment;
import com.sina.weipan.testing.OlderStandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubData;
import stubserver.StubServer;

/** The older more tab's entries as a user taps them, on the stand-in server through the older SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MoreTabSettingsTest {
    private static final long MB = 1024L * 1024;

    private StubServer server;
    private StubData.Account account;
    private Context ctx;

    @Before
    public void signIn() throws Exception {
        server = StubServer.startLocal();
        ctx = RuntimeEnvironment.getApplication();
        account = server.data().mailAccount;
        OlderStandInSession.signIn(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static SherlockFragmentActivity openMoreTab() {
        ActivityController<SherlockFragmentActivity> host = Robolectric.buildActivity(SherlockFragmentActivity.class);
        host.get().setTheme(R.style.Theme_Weipan);
        SherlockFragmentActivity main = host.setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    /** Taps an entry of the more tab and starts the screen it asks for. */
    private static <T extends Activity> T tap(Activity main, int entry, Class<T> screen) {
        main.findViewById(entry).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int served(String request) {
        int n = 0;
        for (String r : server.requests()) if (r.equals(request)) n++;
        return n;
    }

    @Test
    public void theDailySignInEarnsSpaceOnceAndTheSecondTapPostsToWeibo() throws Exception {
        long quota = account.quota;
        SherlockFragmentActivity main = openMoreTab();
        waitFor(() -> ctx.getString(R.string.btn_qiandao_text).equals(text(main, R.id.tv_btn_sign)));

        main.findViewById(R.id.btn_sign).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VDiskSignInDialog);
        Dialog signed = ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.sign_in_succ_label, (account.quota - quota) / MB),
                ((TextView) signed.findViewById(R.id.tvSignInResult)).getText().toString());
        assertEquals(1, account.checkIns.size());

        waitFor(() -> ctx.getString(R.string.send_weibo_label).equals(text(main, R.id.tv_btn_sign)));
        long signedQuota = account.quota;
        main.findViewById(R.id.btn_sign).performClick();
        waitFor(() -> ctx.getString(R.string.sign_in_done).equals(text(main, R.id.tv_btn_sign)) && account.quota > signedQuota);
        assertFalse(main.findViewById(R.id.btn_sign).isEnabled());
        assertEquals(1, served("POST /2/weibo/checkin"));
    }

    @Test
    public void followingTheOfficialAccountReachesTheServer() throws Exception {
        SherlockFragmentActivity main = openMoreTab();
        main.findViewById(R.id.friendship_create_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> ctx.getString(R.string.friendship_create_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(account.following.contains("official"));
    }

    @Test
    public void feedbackTextReachesTheServerAndEmptyFeedbackIsRefused() throws Exception {
        SherlockFragmentActivity main = openMoreTab();
        FeedBackActivity feedback = tap(main, R.id.feedBackLayout, FeedBackActivity.class);
        shadowOf(feedback).clickMenuItem(R.id.menu_feedback_send);
        assertEquals(ctx.getString(R.string.feedback_content_null), ShadowToast.getTextOfLatestToast());
        assertTrue(server.data().feedback.isEmpty());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The upload stops at 99%");
        shadowOf(feedback).clickMenuItem(R.id.menu_feedback_send);
        waitFor(() -> feedback.isFinishing());
        assertEquals(ctx.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.data().feedback.get(0).contains("The upload stops at 99%"));
    }
}
