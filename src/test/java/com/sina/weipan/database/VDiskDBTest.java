package com.sina.weipan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import com.sina.weipan.domain.DownloadEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VDiskDBTest {

    /** The keyed database is made with its tables, keeps a row, and opens again with its key. */
    @Test
    public void keepsADownloadAcrossReopening() {
        Context ctx = RuntimeEnvironment.getApplication();
        DownloadEntry entry = DownloadEntry.valueOf("a.txt", "http://files.example/a.txt", "md5", 3L);
        VDiskDB.getInstance(ctx).insertDownloadEntry(entry);

        VDiskDB.reset();
        DownloadEntry read = VDiskDB.getInstance(ctx).getDownloadEntry("http://files.example/a.txt");
        assertNotNull(read);
        assertEquals("a.txt", read.name);
        assertEquals(String.valueOf(2), read.state);
    }
}
