package com.sina.weipan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixsalix.net.VDiskAPI;
import com.sina.weipan.domain.DownloadEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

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

    private static VDiskAPI.VDiskEntry entry(String path, boolean isDir) {
        VDiskAPI.VDiskEntry e = new VDiskAPI.VDiskEntry();
        e.path = path;
        e.isDir = isDir;
        return e;
    }

    /** A moved folder's rows get only their leading path swapped; a sibling named alike keeps its rows. */
    @Test
    public void movingAFolderLeavesALookAlikeSiblingCached() throws Exception {
        VDiskDB db = VDiskDB.getInstance(RuntimeEnvironment.getApplication());
        db.batchInsertVdiskEntry(Arrays.asList(entry("/Doc", true), entry("/Doc/Doc.txt", false),
                entry("/Docs", true), entry("/Docs/b.txt", false)));

        db.updateVdiskEntry("/Doc", entry("/Notes", true));
        assertEquals("/Notes/Doc.txt", db.selectVdiskEntryContents("/Notes").get(0).path);
        assertEquals("/Docs/b.txt", db.selectVdiskEntryContents("/Docs").get(0).path);
    }

    /** The older store, made before it had a cache table, keeps a cached value and its rewrite. */
    @Test
    public void olderStoreKeepsACachedValue() {
        Context ctx = RuntimeEnvironment.getApplication();
        android.database.sqlite.SQLiteDatabase old = ctx.openOrCreateDatabase(com.sina.weipan.dao.VDiskDB.DB_NAME, 0, null);
        old.setVersion(38);
        old.close();
        com.sina.weipan.dao.VDiskDB db = com.sina.weipan.dao.VDiskDB.getInstance(ctx);
        assertTrue(db.updateCache("hot", "a"));
        assertTrue(db.updateCache("hot", "b"));
        assertEquals("b", db.getCache("hot")[0]);
    }
}
