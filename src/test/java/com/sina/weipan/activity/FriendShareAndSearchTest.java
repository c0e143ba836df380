package com.sina.weipan.activity;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.weipan.domain.ShareFriendFriendListElt;
import com.sina.weipan.domain.ShareFriendListElt;
import com.sina.weipan.fragment.ShareFriendTabFragment;
import com.sina.weipan.fragment.ShareTypeFileFragment;
import com.sina.weipan.fragment.ShareTypeFriendFragment;
import com.sina.weipan.testing.OlderStandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubData;
import stubserver.StubServer;

/** The older version's friend shares, share to friends and WeChat, and the hot-file screens around the share detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class FriendShareAndSearchTest {
    private StubServer server;
    private StubData data;
    private Context context;

    @Before
    public void signIn() throws Exception {
        server = StubServer.startLocal();
        data = server.data();
        context = RuntimeEnvironment.getApplication();
        OlderStandInSession.signIn(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The sharer (Weibo uid 2002) shares one of its items with the signed-in user, as its own client would. */
    private void sharerSharesWithMe(String path) throws Exception {
        String token;
        synchronized (data) {
            token = data.issueToken(data.bySinaUid("2002"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/2/sharefriend/new").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "OAuth2 " + token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("path=" + path + "&sina_uids=" + data.mailAccount.sinaUid).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The names a list shows: friend rows by screen name, file rows by file name. */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list == null ? null : list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ShareFriendFriendListElt) {
                names.add(((ShareFriendFriendListElt) item).entry.screen_name);
            } else if (item instanceof ShareFriendListElt) {
                names.add(((ShareFriendListElt) item).entry.name);
            }
        }
        return names;
    }

    private static ListView list(Fragment page) {
        return page == null || page.getView() == null ? null
                : ((PullToRefreshListView) page.getView().findViewById(R.id.list)).getRefreshableView();
    }

    private static Fragment page(Fragment tab, Class<?> type) {
        for (Fragment f : tab.getChildFragmentManager().getFragments() == null
                ? new ArrayList<Fragment>() : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void friendShareTabListsTheSenderAndTheFileAndOpensTheSendersShares() throws Exception {
        sharerSharesWithMe("/Books");
        com.sina.weipan.push.PushHelper.updatePushSetting(context, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("friend_share");
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment tab = main.getSupportFragmentManager().findFragmentByTag("friend_share");
        assertTrue(tab instanceof ShareFriendTabFragment);

        waitFor(() -> rows(list(page(tab, ShareTypeFriendFragment.class))).equals(Arrays.asList("sharer")));
        waitFor(() -> rows(list(page(tab, ShareTypeFileFragment.class))).equals(Arrays.asList("Books")));

        ListView friends = list(page(tab, ShareTypeFriendFragment.class));
        friends.performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareFriendDetailActivity.class.getName(), detail.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(ShareFriendDetailActivity.class, detail).setup().get();
        waitFor(() -> rows((ListView) ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView())
                .equals(Arrays.asList("Books")));
    }
}
