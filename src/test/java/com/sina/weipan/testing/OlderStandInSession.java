package com.sina.weipan.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.session.VDiskAccessToken;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.AccessTokenKeeper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubData;
import stubserver.StubServer;

/** The stand-in server's mail account signed in through the older SDK, as the older sign-in keeps it. */
public final class OlderStandInSession {
    private OlderStandInSession() {
    }

    /**
     * Keeps the account's token pair and uids, and lets the engine use the token. The download
     * manager begins empty, as in a new process: the sandbox keeps statics from earlier tests,
     * whose unfinished downloads would hold its queue. The engine is made again with this test's
     * context, so listings are not read from an earlier test's cache folder.
     */
    public static void signIn(StubServer server) {
        try {
            Field manager = DownloadManager.class.getDeclaredField("instance");
            manager.setAccessible(true);
            manager.set(null, null);
            Field engine = VDiskEngine.class.getDeclaredField("sInstance");
            engine.setAccessible(true);
            engine.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        StubData data = server.data();
        Context context = RuntimeEnvironment.getApplication();
        VDiskAccessToken token = new VDiskAccessToken();
        synchronized (data) {
            token.setAccessToken(data.issueToken(data.mailAccount));
            token.setRefreshToken(data.issueRefreshToken(data.mailAccount));
        }
        token.setUid(data.mailAccount.uid);
        AccessTokenKeeper.keepVDiskAccessToken(context, token);
        VDiskAPI.Account account = new VDiskAPI.Account();
        account.uid = data.mailAccount.uid;
        account.sina_uid = data.mailAccount.sinaUid;
        AccessTokenKeeper.updateVDiskUid(context, account);
        VDiskEngine.getInstance(context).enableVDiskAccount(context, token);
    }

    /** The device's state for transfers: a mounted card and a Wi-Fi connection. */
    public static void onWifiWithCard(Context context) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Lets the background tasks that a test's screens started answer, running the main looper without
     * moving its clock: an answer that comes later lands in the next test's start.
     */
    public static void awaitTasks() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
