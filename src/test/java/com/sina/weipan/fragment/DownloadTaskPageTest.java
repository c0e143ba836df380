package com.sina.weipan.fragment;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.vdisk2.testing.Screens;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.push.PushHelper;
import com.sina.weipan.testing.OlderStandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubData;
import stubserver.StubServer;

/** The older download task page (离线可看 → 未离线) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class DownloadTaskPageTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server has to run before the sign-in, which is made against it.
        server = StubServer.startLocal();
        OlderStandInSession.onWifiWithCard(RuntimeEnvironment.getApplication());
        OlderStandInSession.signIn(server);
    }

    @After
    public void tearDown() throws Exception {
        // Background work is awaited before the server it talks to is stopped.
        OlderStandInSession.awaitTasks();
        server.stop();
    }

    /** The shown view under root whose text reads this. */
    private static View text(View root, String text) {
        // Searches under root for a shown TextView with exactly this text; callers treat null as
        // not found.
        return Screens.find(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFailedDownloadsRowShowsIconNameStateAndButtonApartUnderTheSpeedAndNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubData data = server.data();
        // Changes to the shared stub data are made under its lock, as every access in these tests
        // is.
        synchronized (data) {
            data.put(data.mailAccount, "/minutes.txt", "agenda".getBytes("UTF-8"));
        }
        PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = (ListView) main.findViewById(android.R.id.list);
        // (a name no earlier test lists, so this is the server's answer, not a list kept from before)
        waitFor(() -> text(home, "minutes.txt") != null);
        // deleted elsewhere after the list was fetched: the download fails
        synchronized (data) {
            data.delete(data.mailAccount, "/minutes.txt");
        }
        // List children are indexed from the first visible row, so the adapter position is
        // shifted: position 5 with row 3 first visible is child 2.
        View file = home.getChildAt(home.getPositionForView(text(home, "minutes.txt")) - home.getFirstVisiblePosition());
        Screens.tap(file.findViewById(R.id.enterBtn));
        // Tapping the row's button opens a popup; the latest popup is that options menu.
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.tap(options.getContentView().findViewById(R.id.ll_download));
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("localfav");
        // Each switch is followed by a settle so the next lookup sees the new page laid out.
        Screens.settle(main);
        Screens.tap(text(main.getWindow().getDecorView(), "未离线"));
        Screens.settle(main);
        View page = main.getWindow().getDecorView();
        waitFor(() -> text(page, "下载失败") != null);
        Screens.save(main, "older-download-tasks");
        // The failed-state label sits directly in the row, so its parent is the row.
        ViewGroup row = (ViewGroup) text(page, "下载失败").getParent();
        View[] parts = {row.findViewById(R.id.iv_file_icon), text(row, "minutes.txt"), text(row, "下载失败"),
                row.findViewById(R.id.btn_control), text(page, "当前速度"), text(page, "WiFi网络")};
        // Six parts give 15 pairs; the message names the two indexes that overlap.
        for (int i = 0; i < parts.length; i++) {
            for (int j = i + 1; j < parts.length; j++) {
                Rect a = new Rect(), b = new Rect();
                Screens.seen(parts[i]).getGlobalVisibleRect(a);
                Screens.seen(parts[j]).getGlobalVisibleRect(b);
                // Rect.intersects needs a strict overlap, so parts that only share an edge still
                // pass.
                assertFalse(i + " over " + j, Rect.intersects(a, b));
            }
        }
    }
}
