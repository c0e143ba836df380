/*
 * Tests that the engine service and the VDiskAPI keep the local VDiskDB cache of the root folder
 * in step with the server listing. setUp clears the cache, binds VDiskEngine and waits for
 * mFDService, then gets the API. Asynchronous tests post service calls to the UI thread and block
 * on mSignal until a callback counts it down. Synchronous tests call the API directly and compare
 * the cached root count with the server listing. suite() fixes the order: testCreateDir makes
 * newDir1 for testDeleteDir, and testUploadFile uploads /newFile.txt for testDeleteFile.
 */
package com.sina.weipan.test;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.test.ActivityTestCase;

import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import junit.framework.Test;
import junit.framework.TestSuite;

public class VDiskHomeListCacheTest extends ActivityTestCase implements VDFetchDataEventHandler {
    /**
     * handleServiceResult switches on these and acts only on REQUEST_GET_FILE_LIST; the makeDir
     * and delete calls in this class pass 0 as their type instead.
     */
    protected static final int REQUEST_GET_FILE_LIST = 100;
    protected static final int REQUEST_RENAME = 101;
    protected static final int REQUEST_CREATE_DIRECTORY = 102;
    protected static final int REQUEST_DEL_FILE = 103;
    protected static final int REQUEST_SHARE_LINK = 104;
    protected static final int REQUEST_BATCH_DELETE = 105;
    private static final String TAG = VDiskHomeListCacheTest.class.getSimpleName();
    /**
     * The count is one, so the first countDown releases the test method waiting on it. suite()
     * builds a new instance for every test, so each test starts with a fresh, unreleased latch. A
     * callback that throws before counting down leaves it unreleased, so each wait gives up after a
     * minute and fails the test.
     */
    private final CountDownLatch mSignal = new CountDownLatch(1);
    
    private Context mContext;
    private VDiskAPI<VDiskAuthSession> mVdiskAPI;
    private VDiskDB mVdiskDb;
    private VDiskEngine mFDService;
    
    /**
     * Shared by testCreateDir, which creates it under the root, and testDeleteDir, which deletes
     * "/" + dirName, so the suite order between those two matters.
     */
    final String dirName = "newDir1";
    
    
    /**
     * Sets the JUnit name, so running this instance calls the test method with that name; suite()
     * builds every test this way.
     */
    public VDiskHomeListCacheTest(String method) {
        super.setName(method);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        
        mContext = this.getInstrumentation().getContext();
        mVdiskDb = VDiskDB.getInstance(mContext);        
        // Emptying the cache before each test is what lets the assertFalse below, and the one in
        // listFile, expect no cached entry.
        mVdiskDb.clearVdiskEntry();
        if (mFDService == null) {
            Intent intent = new Intent(mContext, VDiskEngine.class);
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            // Polls every half second until mFDService is non-null, with no time limit, so setUp
            // does not return before that.
            while (mFDService == null){
                SystemClock.sleep(500);
            }
        }
        
        // This API object serves the synchronous tests, which call the server directly rather than
        // going through mFDService.
        mVdiskAPI = VDiskEngine.getInstance(mContext).getApi(mContext);
        // The cache was just cleared, so no entry should exist for the path that
        // Utils.removePathLastSlice derives from the root.
        assertFalse(mVdiskDb.existsVdiskEntryAndContents(Utils.removePathLastSlice("/")));
    }
    
    /**
     * Because this class defines suite(), the runner uses only these seven tests in this order;
     * testDeleteBatch is not added and is left out of suite runs.
     */
    public static Test suite() {
        TestSuite testSuite = new TestSuite();
        {
            testSuite.addTest(new VDiskHomeListCacheTest("testInitList"));
            testSuite.addTest(new VDiskHomeListCacheTest("testCreateDir"));
            testSuite.addTest(new VDiskHomeListCacheTest("testDeleteDir"));
            testSuite.addTest(new VDiskHomeListCacheTest("testUploadFile"));
            testSuite.addTest(new VDiskHomeListCacheTest("testDeleteFile"));
            testSuite.addTest(new VDiskHomeListCacheTest("testRenameFile"));
            testSuite.addTest(new VDiskHomeListCacheTest("testRenameDir"));
        }
        return testSuite;
    }
    
    public void testInitList() throws Throwable {
        listFile("/");
    }
    
    public void testCreateDir() throws IllegalArgumentException, IOException, ClassNotFoundException {
        final Bundle session = new Bundle();
        session.putString("path", "/");
       
        try {
            // The service calls start on the UI thread. The test thread then blocks at
            // mSignal.await (for up to a minute) until the nested makeDir callback counts down.
            runTestOnUiThread(new Runnable() {
                public void run() {
                    mFDService.getFileList(new VDFetchDataEventHandler() {
                                
                        @Override
                        public void handleServiceResult(int type,
                                int errCode, Object data, Bundle session) {
                            // The cast assumes the service delivers an ArrayList; errCode is not
                            // checked here, so a failed listing with null data throws before
                            // makeDir is reached and the latch is never released.
                            ArrayList<FileListElt> list = (ArrayList<FileListElt>) data;
                            final int listCount = ((ArrayList)list).size();
                            Logger.d(TAG, "testCreateDir getFileList listCount: " + listCount);
                            try {
                                // Compares the cached root count with the returned list before
                                // changing anything, and listCount becomes the baseline for the
                                // makeDir check.
                                assertEquals(mVdiskDb.selectVdiskEntryContents("/").size(), list.size());
                            } catch (IllegalArgumentException e1) {
                                fail();
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                fail();
                                e1.printStackTrace();
                            } catch (ClassNotFoundException e1) {
                                fail();
                                e1.printStackTrace();
                            }
                            // Nested inside the listing callback so the directory is created only
                            // after the baseline count is known.
                            mFDService.makeDir(new VDFetchDataEventHandler() {
                                        
                                        @Override
                                        public void handleServiceResult(int type,
                                                int errCode, Object data, Bundle session) {
                                            if (errCode == 0) {
                                                try {
                                                    int size = mVdiskDb.selectVdiskEntryContents("/").size();
                                                    Logger.d(TAG, "makeDir size: " + size);
                                                    // A successful makeDir must add one cached child to
                                                    // the root; for example, 5 listed entries must
                                                    // become 6.
                                                    assertEquals(listCount + 1, size);
                                                } catch (IllegalArgumentException e) {
                                                    fail();
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    fail();
                                                    e.printStackTrace();
                                                } catch (ClassNotFoundException e) {
                                                    fail();
                                                    e.printStackTrace();
                                                }
                                                
                                            } else {
                                                fail();
                                            }
                                            
                                            // Counts down on both success and error, so the
                                            // waiting test thread wakes either way.
                                            mSignal.countDown();
                                        }
                                    }, 0, "/", dirName, session);

                                }
                            },REQUEST_GET_FILE_LIST, "/", true, null, session);
                }
            });
        } catch (Throwable e) {
            fail();
            e.printStackTrace();
        }
        
        try {
            assertTrue(mSignal.await(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            fail();
            e.printStackTrace();
        }
    }
    
    public void testDeleteDir() {
        final Bundle session = new Bundle();
        session.putString("path", "/");
        
        try {
            runTestOnUiThread(new Runnable() {
                public void run() {
                    // Same listing-then-act pattern as testCreateDir, with a delete nested in the
                    // listing callback.
                    mFDService.getFileList(new VDFetchDataEventHandler() {
                                
                        @Override
                        public void handleServiceResult(int type,
                                int errCode, Object data, Bundle session) {
                            ArrayList<FileListElt> list = (ArrayList<FileListElt>) data;
                            final int listCount = ((ArrayList)list).size();
                            Logger.d(TAG, "testDeleteDir getFileList listCount: " + listCount);
                            
                            try {
                                assertEquals(mVdiskDb.selectVdiskEntryContents("/").size(), list.size());
                            } catch (IllegalArgumentException e1) {
                                fail();
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                fail();
                                e1.printStackTrace();
                            } catch (ClassNotFoundException e1) {
                                fail();
                                e1.printStackTrace();
                            }
                            
                            // Deletes "/newDir1" from the root, relying on testCreateDir having
                            // created it earlier in the suite.
                            mFDService.delete(new VDFetchDataEventHandler() {
                                        @Override
                                        public void handleServiceResult(int type,
                                                int errCode, Object data, Bundle session) {
                                            if (errCode == 0) {
                                                try {
                                                    int size = mVdiskDb.selectVdiskEntryContents("/").size();
                                                    Logger.d(TAG, "deleteDir size: " + size);
                                                    // A successful delete must remove one cached child;
                                                    // for example, 6 before gives 5 after.
                                                    assertEquals(listCount - 1, size);
                                                } catch (IllegalArgumentException e) {
                                                    fail();
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    fail();
                                                    e.printStackTrace();
                                                } catch (ClassNotFoundException e) {
                                                    fail();
                                                    e.printStackTrace();
                                                }
                                                
                                            } else {
                                                fail();
                                            }
                                            mSignal.countDown();
                                        }
                                    }, 0, "/" + dirName, "/", null);
                        }
                    },REQUEST_GET_FILE_LIST, "/", true, null, session);
                }
            });
            
        } catch (Throwable e) {
            fail();
            e.printStackTrace();
        }
        
        try {
            assertTrue(mSignal.await(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            fail();
            e.printStackTrace();
        }
    }
    
    public void testUploadFile() throws VDiskException, IllegalArgumentException, IOException, ClassNotFoundException {
        // setUp cleared the cache, so the equality on the next lines holds for a non-empty listing
        // only if this metadata call stored the root contents in mVdiskDb.
        VDiskAPI.VDiskEntry entry = mVdiskAPI.metadata("/", null, true, false, true, mContext);
        assertNotNull(entry.contents);
        assertEquals(mVdiskDb.selectVdiskEntryContents("/").size(), entry.contents.size());
        int beforeSize = entry.contents.size();
        Logger.d(TAG, "testUploadFile entry.contents: " + entry.contents.size());
        
        String newFilePath = "/newFile.txt";
        // The same local file is read for every upload in this class.
        File file = new File("/sdcard/newFile.txt");
        FileInputStream fis = new FileInputStream(file);
        VDiskAPI.VDiskEntry addEntry;
        try {
            // The stream is closed in finally whether or not putFile throws.
            addEntry = mVdiskAPI.putFile(newFilePath, fis, file.length(), null, null, false);
        } finally {
            fis.close();
        }
        SystemClock.sleep(2 * 1000);
        // The uploaded entry is added to the cache by hand, and the count check below reads only
        // the cache. For example, 5 before gives 6 expected.
        mVdiskDb.insertVdiskEntry(addEntry);
        assertEquals(beforeSize + 1, mVdiskDb.selectVdiskEntryContents("/").size());
        // entry still holds the listing fetched before the upload, so this logs the old size.
        Logger.d(TAG, "testUploadFile entry.contents: " + entry.contents.size());
    }
    
    public void testDeleteFile() throws VDiskException, IllegalArgumentException, IOException, ClassNotFoundException {
        String deleteFilePath = "/newFile.txt";
        VDiskAPI.VDiskEntry entry = mVdiskAPI.metadata("/", null, true, false, true, mContext);
        assertNotNull(entry.contents);
        assertEquals(mVdiskDb.selectVdiskEntryContents("/").size(), entry.contents.size());
        int beforeSize = entry.contents.size();
        Logger.d(TAG, "testDeleteFile entry.contents: " + entry.contents.size());
        
        // The server delete and the cache delete are separate calls; the assertion only checks the
        // cache, expecting one fewer (for example, 6 to 5).
        mVdiskAPI.delete(deleteFilePath);
        mVdiskDb.deleteVdiskEntry(deleteFilePath, false);
        assertEquals(beforeSize - 1, mVdiskDb.selectVdiskEntryContents("/").size());
        Logger.d(TAG, "testDeleteFile entry.contents: " + entry.contents.size());
    }

    public void testDeleteBatch() throws VDiskException, IllegalArgumentException, IOException, ClassNotFoundException {
        VDiskAPI.VDiskEntry entry = mVdiskAPI.metadata("/", null, true, false, true, mContext);
        assertNotNull(entry.contents);
        assertEquals(mVdiskDb.selectVdiskEntryContents("/").size(), entry.contents.size());
        
        final int count = 3;
        final int beforeCount = entry.contents.size();
        // Uploads the one local file under three names, newFile0.txt to newFile2.txt, pausing two
        // seconds after each.
        for (int i=0; i<count; i++) {
            String newFilePath = "/newFile"+ i + ".txt";
            File file = new File("/sdcard/newFile.txt");
            FileInputStream fis = new FileInputStream(file);
            try {
                mVdiskAPI.putFile(newFilePath, fis, file.length(), null, null, false);
            } finally {
                fis.close();
            }
            SystemClock.sleep(2 * 1000);
        }
        
        entry = mVdiskAPI.metadata("/", null, true, false, true, mContext);
        assertNotNull(entry.contents);
        assertEquals(mVdiskDb.selectVdiskEntryContents("/").size(), entry.contents.size());
        // The relisting must show exactly the three new files on top of the earlier count.
        assertEquals(beforeCount + count, entry.contents.size());
        
        StringBuilder fids = new StringBuilder();
        int currIndex = 0;
        // Skips directories and files other than the ones just uploaded, and stops after count
        // files.
        for (VDiskAPI.VDiskEntry entry2 : entry.contents) {
            // With count 3 the pattern is newFile[0-2]\.txt, which matches only the three names
            // uploaded above.
            if (entry2.isDir || !entry2.fileName().matches("newFile[0-" + (count - 1) + "]\\.txt")) {
                continue;
            }
            // Builds a pipe-separated name list with a trailing pipe, for example
            // "newFile0.txt|newFile1.txt|newFile2.txt|".
            fids.append(entry2.fileName()).append("|");
            currIndex ++;
            if (currIndex == count) {
                break;
            }
        }
        // The batch call must report one deleted entry per name sent, and the listing after it
        // must be back to beforeCount.
        List<VDiskAPI.VDiskEntry> deleteEntries = mVdiskAPI.batchDeleteFile("/", fids.toString());
        assertEquals(count, deleteEntries.size());
        
        entry = mVdiskAPI.metadata("/", null, true, false, true, mContext);
        assertNotNull(entry.contents);
        assertEquals(mVdiskDb.selectVdiskEntryContents("/").size(), entry.contents.size());
        assertEquals(beforeCount, entry.contents.size());
        Logger.d(TAG, "testDeleteFile entry.contents: " + entry.contents.size());
    }

    
    public void testRenameDir() throws VDiskException, IllegalArgumentException, IOException, ClassNotFoundException {
        VDiskAPI.VDiskEntry entry = mVdiskAPI.metadata("/", null, true, false, true, mContext);
        assertNotNull(entry.contents);
        assertEquals(mVdiskDb.selectVdiskEntryContents("/").size(), entry.contents.size());
        
        try {
            runTestOnUiThread(new Runnable() {
                public void run() {
                }
            });
        } catch (Throwable e) {
            fail();
            e.printStackTrace();
        }
        
        // The test thread waits here for up to a minute for mSignal to be released.
        try {
            assertTrue(mSignal.await(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            fail();
            e.printStackTrace();
        }
        
        entry = mVdiskAPI.metadata("/", null, true, false, true, mContext);
        assertNotNull(entry.contents);
        int i=0;
        // Linear search for "dir1Rename" in the root listing; i equals the size only if no entry
        // matches.
        for (; i<entry.contents.size(); i++) {
            if (entry.contents.get(i).fileName().equals("dir1Rename")) {
                break;
            }
        }
        assertFalse(i == entry.contents.size());
        VDiskAPI.VDiskEntry newEntry = mVdiskAPI.metadata("/dir1Rename", null, true, false, true, mContext);
        // The renamed directory is expected to hold exactly two entries.
        assertEquals(2, newEntry.contents.size());
        
        
        try {
            Logger.d(TAG, "rename rename");
            runTestOnUiThread(new Runnable() {
                public void run() {
                }
            });
        } catch (Throwable e) {
            fail();
            e.printStackTrace();
        }
        
        // mSignal has a count of one, so once it has been released this second await returns at
        // once without waiting for a new callback.
        try {
            assertTrue(mSignal.await(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            fail();
            e.printStackTrace();
        }
        
        newEntry = mVdiskAPI.metadata("/dir1Rename", null, true, false, true, mContext);
        assertEquals(2, newEntry.contents.size());
    }
    
    public void testRenameFile() {
    }
    
    /**
     * Posts a getFileList for the path with this test as handler, then waits on mSignal, which
     * handleServiceResult releases.
     */
    private void listFile(String path)  {
        final String filePath = path;
        final Bundle session = new Bundle();
        session.putString("path", filePath);
        // The session Bundle carries the path so handleServiceResult can read back which folder
        // was listed.
        assertFalse(mVdiskDb.existsVdiskEntryAndContents(Utils.removePathLastSlice(path)));
        try {
            runTestOnUiThread(new Runnable() {
                public void run() {
                    mFDService.getFileList(VDiskHomeListCacheTest.this,REQUEST_GET_FILE_LIST, filePath, true, null, session);
                }
            });
        } catch (Throwable e) {
            fail();
            e.printStackTrace();
        }
        
        try {
            assertTrue(mSignal.await(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            fail();
            e.printStackTrace();
        }
    }
    
    /**
     * Clearing mFDService on disconnect makes a later setUp on this instance bind again.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFDService = null;
        }
    };
    
    @Override
    public void handleServiceResult(int type, int errCode, Object data,
            Bundle session) {
        Logger.d(TAG, "handleServiceResult");
        switch (type) {
            case REQUEST_GET_FILE_LIST:
                if (errCode == 0) {
                    assertNotNull(data);
                    ArrayList<FileListElt> list = (ArrayList<FileListElt>) data;
                  
                    // An empty list has no first element whose parentEntry could be compared, so
                    // both checks are skipped.
                    if (list.size() > 0) {
                        String path = session.getString("path");
                        try {
                            VDiskAPI.VDiskEntry addEntry = mVdiskDb.selectVdiskEntry(path);
                            // The cached entry for the listed path must equal the parent recorded
                            // on the returned elements.
                            assertEquals(list.get(0).parentEntry, addEntry);

                            // 本地数据库中缓存数据的数量跟列表数据应该是一样的
                            assertEquals(list.size(), mVdiskDb.selectVdiskEntryContents(path).size());
                        } catch (IllegalArgumentException e) {
                            fail();
                            e.printStackTrace();
                        } catch (IOException e) {
                            fail();
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            fail();
                            e.printStackTrace();
                        }
                    }
                }else if(errCode == 304){
                    Logger.d(TAG, "server 304. file list not modified.");
                } else {
                    Logger.d(TAG, "REQUEST_GET_FILE_LIST fail: " + VDiskException.getErrMsgByErrCode(errCode, mContext));
                }
                // Clears the cache after every listing result, whatever its error code.
                mVdiskDb.clearVdiskEntry();
                break;
        }
        // Counts down for every type, including ones the switch ignores, so any callback releases
        // the waiting test.
        mSignal.countDown();
    }
    
    @Override
    protected void tearDown() throws Exception {
        // Unbinds what setUp bound, so each test's binding ends with it.
        mContext.unbindService(mConnection);
        super.tearDown();
    }
}
