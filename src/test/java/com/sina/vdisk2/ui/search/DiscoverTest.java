package com.sina.vdisk2.ui.search;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sina.VDisk.R;
import com.sina.vdisk2.rest.pojo.ShareFilePojo;
import com.sina.vdisk2.rest.pojo.ShareUserPojo;
import com.sina.vdisk2.testing.Screens;
import com.sina.vdisk2.testing.StandInSession;
import com.sina.vdisk2.ui.auth.AuthManager;
import com.sina.vdisk2.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubData;
import stubserver.StubServer;

/** The discover tab's jobs, screen by screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    private StubServer server;
    private StubData data;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startLocal();
        data = server.data();
        context = RuntimeEnvironment.getApplication();
        StandInSession.signIn(server);
        AuthManager.INSTANCE.fetchAccountInfo().blockingGet();
    }

    @After
    public void tearDown() {
        AuthManager.INSTANCE.clearToken();
        server.stop();
    }

    private static List<String> texts(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }

    private static <T extends Activity> T open(ActivityController<T> controller, String... shown) throws Exception {
        T activity = controller.setup().get();
        for (String text : shown) waitFor(() -> texts(activity).contains(text));
        return activity;
    }

    /** What a list holds: files by name, sharers by screen name. */
    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items == null ? new ArrayList<>() : items) {
            if (item instanceof ShareFilePojo) names.add(((ShareFilePojo) item).getName());
            if (item instanceof ShareUserPojo) names.add(((ShareUserPojo) item).getScreenName());
        }
        return names;
    }

    private String copyRef(String path) {
        synchronized (data) {
            return data.node(data.bySinaUid("2002"), path).copyRef;
        }
    }

    @Test
    public void discoverTabListsHotFilesAndItsTitleOpensMySubscriptions() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)) {
            MainActivity main = controller.setup().get();
            ((TabLayout) main.findViewById(R.id.tlMainBottom)).getTabAt(2).select();
            shadowOf(Looper.getMainLooper()).idle();
            SearchResourceFragment discover = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof SearchResourceFragment) discover = (SearchResourceFragment) f;
            }
            SearchResourceFragment tab = discover;
            waitFor(() -> names(tab.adapter.getCurrentList()).equals(Arrays.asList("music-list.txt", "Books")));

            main.findViewById(R.id.tvTitleBarRight).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(MySubscriptionsActivity.class.getName(), started.getComponent().getClassName());
            try (ActivityController<MySubscriptionsActivity> subs =
                         Robolectric.buildActivity(MySubscriptionsActivity.class, started)) {
                open(subs, "sharer");
            }
        }
    }

    @Test
    public void searchFindsSharedFilesByName() throws Exception {
        try (ActivityController<SearchShareFileActivity> controller = Robolectric.buildActivity(SearchShareFileActivity.class)) {
            SearchShareFileActivity activity = controller.setup().get();
            EditText box = activity.findViewById(R.id.etFileSearch);
            box.setText("music");
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            waitFor(() -> names(activity.adapter.getCurrentList()).equals(Arrays.asList("music-list.txt")));
        }
    }

    @Test
    public void privateShareOpensOnlyWithItsAccessCode() throws Exception {
        String poems = copyRef("/Books/poems.txt");
        Intent wrong = ShareFileActivity.Companion.createIntent(context, poems, false, "zzzz");
        try (ActivityController<ShareFileActivity> controller = Robolectric.buildActivity(ShareFileActivity.class, wrong)) {
            ShareFileActivity activity = open(controller, context.getString(R.string.share_canceled));
            assertFalse(texts(activity).contains("poems.txt"));
        }
        Intent right = ShareFileActivity.Companion.createIntent(context, poems, false, "abcd");
        try (ActivityController<ShareFileActivity> controller = Robolectric.buildActivity(ShareFileActivity.class, right)) {
            ShareFileActivity activity = open(controller, "poems.txt");
            waitFor(() -> names(activity.adapter.getCurrentList()).contains("sharer"));
            RecyclerView list = activity.findViewById(R.id.rv_share_files);
            list.scrollToPosition(1);
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.containerLayout).performClick();
            Intent sharer = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("2002", sharer.getStringExtra("key_uid"));
        }
    }

    @Test
    public void sharerPageFollowsAndUnfollows() throws Exception {
        Intent intent = ShareUserActivity.Companion.createIntent(context, "sharer", "", "2002", 2, true, "0");
        try (ActivityController<ShareUserActivity> controller = Robolectric.buildActivity(ShareUserActivity.class, intent)) {
            ShareUserActivity activity = controller.setup().get();
            waitFor(() -> names(activity.adapter.getCurrentList()).equals(Arrays.asList("music-list.txt", "Books")));
            // the header row's last view is its follow button
            RecyclerView list = activity.findViewById(R.id.rv_share_files);
            int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            ((ViewGroup) list.getChildAt(0)).getChildAt(4).performClick();
            waitFor(() -> { synchronized (data) { return !data.mailAccount.following.contains("2002"); } });
            // the screen takes the new state when its answer arrives (it toasts then)
            waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
            ((ViewGroup) list.getChildAt(0)).getChildAt(4).performClick();
            waitFor(() -> { synchronized (data) { return data.mailAccount.following.contains("2002"); } });
        }
    }
}
