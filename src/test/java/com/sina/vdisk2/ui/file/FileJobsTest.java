package com.sina.vdisk2.ui.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.utils.SpUtils;
import com.sina.vdisk2.testing.Screens;
import com.sina.vdisk2.ui.auth.AccountManager;
import com.sina.vdisk2.ui.auth.AuthManager;
import com.sina.vdisk2.ui.auth.MailLoginActivity;
import com.sina.vdisk2.ui.main.MainActivity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubData;
import stubserver.StubServer;

/**
 * The jobs on my files, each from the main screen's first tab against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    private StubServer server;
    private StubData data;
    private ActivityController<MainActivity> main;

    @Before
    public void signInAndOpenMain() throws Exception {
        server = StubServer.startLocal();
        data = server.data();
        // the file actions are for members (AccountManager.checkVipStatus); the gate stays
        data.mailAccount.vip = true;
        SpUtils.putSpValue("channel_privacy_protocol", "privacyProtocolShow2022", "20220403");
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_sauth_account)).setText("demo@mail.example");
        ((EditText) login.findViewById(R.id.et_sauth_pwd)).setText("secret");
        login.login();
        Intent intent = await(() -> shadowOf(login).getNextStartedActivity());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertNotNull("root folder not listed", awaitText("notes.txt"));
    }

    @After
    public void stop() {
        main.close();
        server.stop();
        AuthManager.INSTANCE.clearToken();
        AccountManager.INSTANCE.clearAccountCache();
    }

    static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(25);
        }
        return null;
    }

    private List<String> texts() {
        return Screens.visibleTexts(main.get().getWindow().getDecorView());
    }

    private List<String> awaitText(String text) throws Exception {
        return await(() -> texts().contains(text) ? texts() : null);
    }

    private FileListFragment files() {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FileListFragment) return (FileListFragment) f;
        }
        throw new AssertionError("no file list");
    }

    /** The row of the file list that shows this name. */
    private SwipeMenuLayout row(String name) {
        View v = find(main.get().getWindow().getDecorView(), name);
        while (!(v instanceof SwipeMenuLayout)) v = (View) v.getParent();
        return (SwipeMenuLayout) v;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean onServer(String path) {
        synchronized (data) {
            return data.node(data.mailAccount, path) != null;
        }
    }

    private static MaterialDialog latestDialog() throws Exception {
        return (MaterialDialog) await(ShadowDialog::getLatestDialog);
    }

    private static void enter(MaterialDialog dialog, String text) {
        DialogInputExtKt.getInputField(dialog).setText(text);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
    }

    @Test
    public void browseIntoAFolderAndBackUp() throws Exception {
        row("Documents").findViewById(R.id.container).performClick();
        List<String> inDocuments = awaitText("readme.txt");
        assertNotNull("Documents not listed", inDocuments);
        assertFalse(inDocuments.contains("notes.txt"));

        main.get().onBackPressed();
        assertNotNull("back did not go up", awaitText("notes.txt"));
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void createFolderRefusesAnIllegalNameAndMakesALegalOne() throws Exception {
        ShadowDialog.reset();
        files().createFolder();
        enter(latestDialog(), "a*b");
        assertEquals("名称不可用", await(ShadowToast::getTextOfLatestToast));

        ShadowDialog.reset();
        files().createFolder();
        enter(latestDialog(), "Work");
        assertTrue(await(() -> onServer("/Work")));
    }
}
