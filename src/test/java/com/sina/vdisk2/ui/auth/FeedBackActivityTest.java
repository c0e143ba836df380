package com.sina.vdisk2.ui.auth;

import static com.sina.vdisk2.testing.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.sina.VDisk.R;
import com.sina.vdisk2.testing.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** More → feedback: the text goes to the server; empty text is refused with the screen's message. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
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

    private void submit(FeedBackActivity activity) throws Exception {
        activity.findViewById(R.id.tvTitleBarRight).performClick();
        await(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.editTextOne)).setText("the list does not refresh");
        submit(activity);
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(server.data().feedback.get(0).contains("the list does not refresh"));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        submit(activity);
        assertEquals(activity.getString(R.string.can_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.data().feedback.isEmpty());
    }
}
