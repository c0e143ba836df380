/*
 * Checks FileUriUtils.resolvePaths, which turns URIs into local paths and hands the list to a
 * callback later, and that BaseApp creates its log file at start. The Robolectric content resolver
 * is given a stream for the content URI so the copy has bytes to read.
 */
package com.sina.mail.lib.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sina.mail.lib.common.base.BaseApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class FileUriUtilsTest {

    @Test
    public void fileUrisKeepTheirPathAndContentUrisAreCopiedUnderTheirName() throws Exception {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        Uri content = Uri.parse("content://com.example.docs/files/report.txt");
        shadowOf(app.getContentResolver()).registerInputStream(content,
                new ByteArrayInputStream("report".getBytes(StandardCharsets.UTF_8)));

        // An AtomicReference because the callback may run on a different thread from the test.
        AtomicReference<List<String>> paths = new AtomicReference<>();
        FileUriUtils.resolvePaths(app, new Uri[]{Uri.parse("file:///sdcard/a.jpg"), content}, list -> {
            paths.set(list);
            return Unit.INSTANCE;
        });
        // Polls for up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so a
        // callback posted there can run; if none arrives, paths.get() stays null and the next line
        // throws.
        for (int i = 0; i < 500 && paths.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Results keep input order: the file URI comes back as its own path, the content URI as a
        // copy named after its last segment.
        assertEquals("/sdcard/a.jpg", paths.get().get(0));
        File copy = new File(paths.get().get(1));
        assertEquals("report.txt", copy.getName());
        assertEquals("report", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theAppStartsItsLogFileInTheLogDir() {
        // Robolectric starts BaseApp from @Config before the test body, so the file exists without
        // any call here.
        assertTrue(new File(new FileDirProvider().getLogDir(), "VDisk.log").exists());
    }
}
