package com.sina.vdisk2.testing;

import com.sina.vdisk2.db.VDiskDb;
import com.sina.vdisk2.db.dao.DownloadTaskDao;
import com.sina.vdisk2.db.dao.UploadTaskDao;
import com.sina.vdisk2.db.entity.DownloadTask;
import com.sina.vdisk2.ui.auth.AccountManager;
import com.sina.vdisk2.ui.auth.AuthManager;
import com.sina.vdisk2.utils.AccessToken;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.shadows.ShadowLooper;

import stubserver.StubData;
import stubserver.StubServer;

/** The stand-in server's mail account signed in as the app keeps it, and waits on the main looper. */
public final class StandInSession {
    private StandInSession() {
    }

    /**
     * Keeps a token of the stand-in's mail account, as the sign-in does. The database outlives each test and every
     * test signs in as this account: an earlier test's upload or download (its local file perhaps gone with that
     * test's folder) would be the transfer loops' next task, so the account starts with none.
     */
    public static void signIn(StubServer server) {
        StubData data = server.data();
        String uid = data.mailAccount.uid;
        synchronized (data) {
            AuthManager.INSTANCE.saveToken(AccessToken.createWithUid(data.issueToken(data.mailAccount), 3600L, uid));
        }
        io(() -> {
            UploadTaskDao uploads = VDiskDb.Companion.getINSTANCE().getUploadTaskDao();
            uploads.deleteTasks(uploads.getUnfinishedTasks(uid));
            uploads.deleteTasks(uploads.getCompletedTasks(uid));
            DownloadTaskDao downloads = VDiskDb.Companion.getINSTANCE().getDownloadTaskDao();
            downloads.delete(downloads.getUnfinishedTasks(uid).toArray(new DownloadTask[0]));
            downloads.delete(downloads.getCompletedTasks(uid).toArray(new DownloadTask[0]));
            return true;
        });
    }

    /** Ends a test as a new process would begin: the Room database emptied, the stand-in stopped, signed out. */
    public static void signOut(StubServer server) {
        Completable.fromAction(() -> VDiskDb.Companion.getINSTANCE().clearAllTables()).subscribeOn(Schedulers.io()).blockingAwait();
        server.stop();
        AuthManager.INSTANCE.clearToken();
        AccountManager.INSTANCE.clearAccountCache();
    }

    /**
     * Runs the main looper (work on Rx io threads comes back there) until the value is there and not false;
     * null after 60 seconds (a loaded machine moves megabytes slowly).
     */
    public static <T> T await(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(10);
        }
        return null;
    }

    /** Runs the main looper until the condition holds; fails after 60 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        if (await(condition) == null) throw new AssertionError("timed out");
    }

    /** Room refuses the main thread: reads run on an io thread, as the app's do. */
    public static <T> T io(Callable<T> read) {
        return Maybe.fromCallable(read).subscribeOn(Schedulers.io()).blockingGet();
    }
}
