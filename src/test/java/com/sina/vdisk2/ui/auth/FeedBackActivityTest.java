/*
 * Tests the feedback screen against a stub server. One test fills in the text, picks a picture
 * through a faked chooser result and submits. It then checks the success toast, that the screen
 * finishes, and what the server stored. The other test submits empty text and expects the
 * empty-text toast with nothing stored. submit clicks the title bar's right button and waits for
 * either outcome.
 */
package com.sina.vdisk2.ui.auth;

import static com.sina.vdisk2.testing.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.nio.file.Files;
import android.widget.EditText;

import com.sina.VDisk.R;
import com.sina.vdisk2.testing.Screens;
import com.sina.vdisk2.testing.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** More → feedback: the text goes to the server; empty text is refused with the screen's message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        Screens.seen(activity.findViewById(R.id.tvTitleBarRight)).performClick();
        // Success finishes the screen and refusal shows a toast, so waiting on either serves both
        // tests. The assertions that follow tell which one happened.
        await(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void feedbackWithAPictureReachesTheServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.seen((EditText) activity.findViewById(R.id.editTextOne)).setText("the list does not refresh");
        // the picture button opens the system's picker, which hands back a picture
        ViewGroup pics = activity.findViewById(R.id.ll_pic);
        Screens.seen(pics.getChildAt(0)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser intent is taken from the queue so the picker's result can be delivered
        // against it.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        File picture = new File(activity.getCacheDir(), "screen.png");
        // The picture file holds three arbitrary bytes.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // Delivers RESULT_OK with the file Uri, as if the picker returned it, for the chooser
        // intent taken above.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        RecyclerView list = activity.findViewById(R.id.rv_pic);
        // The picked picture shows up as the single row of the picture list once the main looper
        // handles the result.
        await(() -> list.getChildCount() == 1);
        Screens.seen(list.getChildAt(0));
        Screens.seen(pics.getChildAt(2));
        Screens.save(activity, "feedback");

        submit(activity);
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(server.data().feedback.get(0).contains("the list does not refresh"));
        // The server's stored text also mentions pic0, so the picture went along with the
        // feedback.
        assertTrue(server.data().feedback.get(0).contains("pic0"));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        submit(activity);
        assertEquals(activity.getString(R.string.can_not_empty), ShadowToast.getTextOfLatestToast());
        // Nothing reached the server's feedback list.
        assertTrue(server.data().feedback.isEmpty());
    }
}
