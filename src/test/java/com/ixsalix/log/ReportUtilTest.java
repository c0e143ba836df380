/*
 * A single Robolectric test runs the report path end to end against a local StubServer. With
 * external storage marked mounted, it starts the report service, logs a push event and waits for a
 * non-empty .log.tmp file in ReportUtil.logDir. It then archives that file to gzip and uploads it.
 * The server's recorded report lines must carry the event, and the archive file must be gone
 * afterwards.
 */
package com.ixsalix.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileFilter;

import stubserver.StubServer;

/** User events are logged to the report file, archived, and the archive goes up to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportUtilTest {

    @Test
    public void eventsAreLoggedAndTheLogIsUploaded() throws Exception {
        StubServer server = StubServer.startLocal();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // This is set before startService, so the service already sees mounted storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ReportUtil.startService();
            UserReport.onEvent(context, UserReport.EVENTS.PUSH_NOTIFY_ENTER, "from-test");

            FileFilter logs = new FileFilter() {
                @Override
                public boolean accept(File f) {
                    return f.getName().endsWith(".log.tmp") && f.length() > 0;
                }
            };
            File[] files = new File(ReportUtil.logDir).listFiles(logs);
            // Polls up to 100 times at 50 ms, about five seconds, for a log file that has data in
            // it.
            for (int i = 0; i < 100 && (files == null || files.length == 0); i++) {
                Thread.sleep(50);
                files = new File(ReportUtil.logDir).listFiles(logs);
            }
            Thread.sleep(200); // the background archiving of older windows leaves the current file
            assertEquals(1, new File(ReportUtil.logDir).listFiles(logs).length);

            File archive = ReportUtil.archiveFile(files[0], ReportUtil.logDir + "/archive-test.log.gz");
            ReportUtil.uploadLogV2(new File[] {archive}, context);
            boolean logged = false;
            synchronized (server.data()) {
                for (String line : server.data().reports) {
                    // The line must be a log entry that contains the event name and its argument,
                    // separated by a tab.
                    logged |= line.startsWith("log ") && line.contains("push_notification_open\tfrom-test");
                }
            }
            assertTrue(logged);
            assertFalse(archive.exists());
        } finally {
            server.stop();
        }
    }
}
