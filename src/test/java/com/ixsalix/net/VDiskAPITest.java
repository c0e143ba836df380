/*
 * Robolectric tests that run VDiskAPI against a local StubServer. setUp builds a VDiskAuthSession
 * and signs in the mail account with tokens issued straight from StubData, and tearDown stops the
 * server. Each test checks both the entries returned and the server's StubData, read under its
 * lock. The tests cover metadata with hash and cache, file operations, plain and chunked uploads,
 * downloads and contacts, shares, account and check-in, and the mapping of errors to exceptions.
 */
package com.ixsalix.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.ixsalix.android.ComplexUploadHandler;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.net.exception.VDiskFileSizeException;
import com.ixsalix.net.exception.VDiskPartialFileException;
import com.ixsalix.net.exception.VDiskServerException;
import com.ixsalix.net.exception.VDiskUnlinkedException;
import com.ixsalix.net.session.AppKeyPair;
import com.ixsalix.net.session.Session;
import com.ixsalix.net.session.VDiskAccessToken;
import com.ixsalix.net.session.WeiboAccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import stubserver.StubData;
import stubserver.StubServer;

/** The older SDK's jobs through VDiskAPI, as VDiskEngine calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VDiskAPITest {
    private StubServer server;
    private StubData data;
    private Context context;
    private VDiskAuthSession session;
    private VDiskAPI<VDiskAuthSession> api;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startLocal();
        data = server.data();
        context = RuntimeEnvironment.getApplication();
        session = VDiskAuthSession.getInstance(context, new AppKeyPair("key", "secret"), Session.AccessType.VDISK);
        signIn(data.mailAccount);
        api = new VDiskAPI<VDiskAuthSession>(session);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Puts a fresh token pair for the account onto the session and turns off any Weibo token, so
     * requests are signed with this pair. Tests call it again to switch accounts, or to relink
     * after unlink or expiry.
     */
    private void signIn(StubData.Account account) {
        VDiskAccessToken token = new VDiskAccessToken();
        // Issuing tokens changes StubData, which the server also reads, so it happens under the
        // data lock like the other StubData changes here.
        synchronized (data) {
            token.setAccessToken(data.issueToken(account));
            token.setRefreshToken(data.issueRefreshToken(account));
        }
        token.setUid(account.uid);
        session.disabledWeiboAccessToken();
        session.setAccessTokenPair(token);
    }

    /**
     * Always reads from the mail account, whoever is signed in. A missing path makes node return
     * null, and the field read then throws NullPointerException.
     */
    private byte[] bytesOf(String path) {
        synchronized (data) {
            return data.node(data.mailAccount, path).bytes;
        }
    }

    @Test
    public void metadataListsFolderAndAnswers304ForAnUnchangedHash() throws Exception {
        VDiskAPI.VDiskEntry root = api.metadata("/Documents", null, true, false, false, context);
        List<String> names = new ArrayList<String>();
        for (VDiskAPI.VDiskEntry e : root.contents) {
            names.add(e.fileName());
        }
        assertEquals(Arrays.asList("plan.txt", "readme.txt"), names);
        assertEquals("/Documents", root.contents.get(0).parentPath());
        assertTrue(root.contents.get(0).modifyTime > 0);
        try {
            // Passing the hash from the first listing marks the folder as unchanged, so the 304
            // surfaces as a VDiskServerException with error 304.
            api.metadata("/Documents", root.hash, true, false, false, context);
            fail();
        } catch (VDiskServerException e) {
            assertEquals(304, e.error);
        }
        // the cached listing is answered without the server
        int served = server.requests().size();
        // Differs from the first call only in its fifth argument; the two entries match the
        // listing fetched above.
        assertEquals(2, api.metadata("/Documents", null, true, false, true, context).contents.size());
        assertEquals(served, server.requests().size());
    }

    @Test
    public void createFolderMoveCopyDeleteAndSearchChangeTheDisk() throws Exception {
        // Each returned entry is checked first, then the disk under the data lock. The moved,
        // batch-deleted and deleted files must be gone, while the source of the copy stays.
        assertTrue(api.createFolder("/Work").isDir);
        assertEquals("/Work/notes.txt", api.move("/notes.txt", "/Work/notes.txt").path);
        assertEquals("/Work/plan.txt", api.copy("/Documents/plan.txt", "/Work/plan.txt").path);
        assertEquals("/Work/notes.txt", api.search("/", "notes", 10, false).get(0).path);
        // Deletes plan.txt from /Work, the copy made above; the size of one matches the single
        // name given.
        assertEquals(1, api.batchDeleteFile("/Work", "plan.txt").size());
        assertEquals("/Documents/readme.txt", api.delete("/Documents/readme.txt").path);
        synchronized (data) {
            assertNull(data.node(data.mailAccount, "/notes.txt"));
            assertNull(data.node(data.mailAccount, "/Work/plan.txt"));
            assertNull(data.node(data.mailAccount, "/Documents/readme.txt"));
            assertNotNull(data.node(data.mailAccount, "/Documents/plan.txt"));
        }
        assertEquals("notes", new String(bytesOf("/Work/notes.txt"), "UTF-8"));
    }

    @Test
    public void putFileUploadsAndRejectsTooLargeOrShortSources() throws Exception {
        byte[] text = "hello older sdk".getBytes("UTF-8");
        VDiskAPI.VDiskEntry entry = api.putFile("/Documents/hello.txt", new ByteArrayInputStream(text), text.length,
                null, null, true);
        assertEquals(text.length, entry.bytes);
        assertArrayEquals(text, bytesOf("/Documents/hello.txt"));
        try {
            // The stream is empty, so only the declared length, one past MAX_UPLOAD_SIZE, can
            // cause the VDiskFileSizeException.
            api.putFile("/big.bin", new ByteArrayInputStream(new byte[0]), VDiskAPI.MAX_UPLOAD_SIZE + 1, null, null, true);
            fail();
        } catch (VDiskFileSizeException expected) {
        }
        try {
            // Declaring ten bytes more than the stream holds ends in VDiskPartialFileException,
            // and no node is left at /short.txt.
            api.putFile("/short.txt", new ByteArrayInputStream(text), text.length + 10, null, null, true);
            fail();
        } catch (VDiskPartialFileException expected) {
        }
        synchronized (data) {
            assertNull(data.node(data.mailAccount, "/short.txt"));
        }
    }

    /** Keeps the upload's state in memory and can abort after a number of segments. */
    private static class Handler extends ComplexUploadHandler {
        /**
         * Every status reported at start, so a test can tell whether the upload initialized or
         * went on to merging.
         */
        final List<ComplexUploadStatus> statuses = new ArrayList<ComplexUploadStatus>();
        /**
         * Serialized upload info, where null means there is nothing to resume. Copying it to a
         * second Handler lets that Handler resume the upload.
         */
        String saved;
        long progress;
        /**
         * With the default of -1, an abort happens only if a saved point is -1.
         */
        int abortAfterSegments = -1;
        VDiskAPI.VDiskEntry finished;

        Handler(Context context) {
            super(context);
        }

        @Override
        public void onProgress(long bytes, long total) {
            progress = bytes;
        }

        @Override
        public void startedWithStatus(ComplexUploadStatus status) {
            statuses.add(status);
        }

        @Override
        public void finishedWithMetadata(VDiskAPI.VDiskEntry entry) {
            finished = entry;
        }

        @Override
        public VDiskAPI.VDiskUploadFileInfo readUploadFileInfo(String srcPath, String destPath) {
            return saved == null ? null : (VDiskAPI.VDiskUploadFileInfo) deserialize(saved);
        }

        @Override
        public void updateUploadFileInfo(VDiskAPI.VDiskUploadFileInfo info) {
            // The info is saved before the abort check, so the info written for the aborting
            // segment is what a later upload resumes from.
            saved = serialize(info);
            if (info.point == abortAfterSegments) {
                abort();
            }
        }

        @Override
        public void deleteUploadFileInfo(VDiskAPI.VDiskUploadFileInfo info) {
            saved = null;
        }
    }

    @Test
    public void chunkedUploadGoesOnAfterAnAbortFromTheSegmentsSent() throws Exception {
        // 200 KiB in 64 KiB segments makes four segments, the last one 8 KiB. Seed 7 gives the
        // same bytes on every run.
        byte[] content = new byte[200 * 1024];
        new Random(7).nextBytes(content);
        File file = new File(context.getCacheDir(), "big.bin");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(content);
        fos.close();

        Handler handler = new Handler(context);
        // Aborts once the saved info reports point 2, part way through the four segments.
        handler.abortAfterSegments = 2;
        try {
            api.putLargeFileRequest(file.getPath(), "/Photos/big.bin", content.length, 64 * 1024, true, null, handler,
                    false);
            fail();
        } catch (VDiskPartialFileException expected) {
        }
        // The abort surfaces as VDiskPartialFileException but still leaves resumable info behind.
        assertNotNull(handler.saved);

        Handler again = new Handler(context);
        again.saved = handler.saved;
        VDiskAPI.VDiskEntry entry = api.putLargeFileRequest(file.getPath(), "/Photos/big.bin", content.length,
                64 * 1024, true, null, again, false);
        assertEquals(content.length, entry.bytes);
        assertArrayEquals(content, bytesOf("/Photos/big.bin"));
        // The resumed run never reports initialize but does merge. Its progress reaches the full
        // length, and deleteUploadFileInfo clears the saved info at the end.
        assertFalse(again.statuses.contains(ComplexUploadHandler.ComplexUploadStatus.ComplexUploadStatusInitialize));
        assertTrue(again.statuses.contains(ComplexUploadHandler.ComplexUploadStatus.ComplexUploadStatusMerging));
        assertEquals(content.length, again.progress);
        assertEquals(entry, again.finished);
        assertNull(again.saved);
    }

    @Test
    public void downloadsReportProgressAndBringTheServersBytes() throws Exception {
        final List<Long> progress = new ArrayList<Long>();
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(long bytes, long total) {
                progress.add(bytes);
            }
        };
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        // The thumbnail bytes equal the stored file's bytes, and the last progress report equals
        // their length.
        api.getThumbnail("/Photos/cat.jpg", thumb, VDiskAPI.ThumbSize.ICON_640x480, listener, null);
        assertArrayEquals(bytesOf("/Photos/cat.jpg"), thumb.toByteArray());
        assertEquals(Long.valueOf(bytesOf("/Photos/cat.jpg").length), progress.get(progress.size() - 1));
        assertTrue(api.getThumbnailInfo("/Photos/cat.jpg", VDiskAPI.ThumbSize.ICON_1024x768).getDownloadURL()
                .contains("size=1024x768"));

        File vcf = new File(context.getCacheDir(), "contacts.vcf");
        FileOutputStream fos = new FileOutputStream(vcf);
        fos.write("BEGIN:VCARD\nEND:VCARD\n".getBytes("UTF-8"));
        fos.close();
        // The 1 passed here comes back as extInfo of the first contact revision.
        api.putContactFile(new FileInputStream(vcf), vcf.length(), 1, listener);
        ByteArrayOutputStream contacts = new ByteArrayOutputStream();
        api.getContact(contacts, vcf, listener, null);
        assertEquals("BEGIN:VCARD\nEND:VCARD\n", contacts.toString("UTF-8"));
        assertEquals("1", api.getContactRevisions().get(0).extInfo);
        assertTrue(api.getFileLink("/Documents/plan.txt", null).getDownloadURL().endsWith("/files/Documents/plan.txt"));
    }

    @Test
    public void sharesAndLinksReachOthersAndEnd() throws Exception {
        String url = api.share("/Documents/plan.txt");
        // The copy ref is the last path segment of the share URL.
        String copyRef = url.substring(url.lastIndexOf('/') + 1);
        assertEquals("plan.txt", api.getShare(copyRef).getFileName());
        assertNull(api.share("/Documents/plan.txt", true));

        VDiskAPI.LinkEntry link = api.shareLink("/notes.txt");
        assertEquals("notes.txt", api.getPrivateShareFileLink(link.copy_ref, link.password).name);
        // After linkCommonDelete, the same copy_ref and password give server error 40405.
        api.linkCommonDelete(link.copy_ref);
        try {
            api.getPrivateShareFileLink(link.copy_ref, link.password);
            fail();
        } catch (VDiskServerException e) {
            assertEquals(40405, e.error);
        }

        // Shares /Photos with 2002, then signs in as the account keyed 1002 to look from the
        // receiving side. The assertions expect one unread sender named demo, and the share's
        // copy_ref at the head of the item list.
        VDiskAPI.ShareFriendEntry sent = api.shareFriendNew("/Photos", "2002");
        byte[] cat = bytesOf("/Photos/cat.jpg");
        signIn(data.accounts.get("1002"));
        VDiskAPI.ShareFriend<VDiskAPI.ShareFriendFriendEntry> senders = api.shareFriendListSender(1, 20, false, true);
        assertEquals("1", senders.unreaded);
        assertEquals("demo", senders.data.get(0).screen_name);
        VDiskAPI.Pager<VDiskAPI.ShareFriendFileEntry> items = api.shareFriendListItems(1, 20, true, true);
        assertEquals(sent.copy_ref, items.data.get(0).copy_ref);
        // Path / inside the share is the shared folder itself, and its first entry has a
        // thumbnail.
        assertTrue(api.shareFriendGet(sent.copy_ref, "/").contents.get(0).existsThumbnail());
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        api.getShareFriendThumbnail(sent.copy_ref, "/cat.jpg", thumb, VDiskAPI.ThumbSize.ICON_640x480, null, null);
        assertArrayEquals(cat, thumb.toByteArray());
        assertEquals("/cat.jpg", api.shareFriendCopy(sent.copy_ref, "/", "/cat.jpg").path);
    }

    @Test
    public void accountInfoSignInAndTokenRefreshComeFromTheAccount() throws Exception {
        VDiskAPI.Account account = api.accountInfo();
        assertEquals("1001", account.uid);
        assertEquals("2001", account.sina_uid);
        assertTrue(account.consumed > 0 && account.quota > account.consumed);

        // signInInfo returns Boolean.FALSE before any check-in and a SignInEntry after one, which
        // is why the casts below are needed.
        assertEquals(Boolean.FALSE, api.signInInfo());
        VDiskAPI.SignInEntry signIn = api.checkIn();
        assertEquals(0, signIn.errCode);
        assertEquals(1, signIn.star);
        assertEquals(signIn.space, ((VDiskAPI.SignInEntry) api.signInInfo()).space);
        // A second checkIn gives errCode 1.
        assertEquals(1, api.checkIn().errCode);
        VDiskAPI.SignInEntry posted = api.checkInSendWeiBo("signed in");
        assertEquals(0, posted.errCode);
        assertEquals(posted.data, ((VDiskAPI.SignInEntry) api.signInInfo()).data);
        assertTrue(posted.data > 0);
        // Space and data are both counted in MiB. For example, space 1 and data 2 add 3 * 1048576
        // = 3145728 bytes to the first quota.
        assertEquals(account.quota + (signIn.space + posted.data) * 1024.0 * 1024, api.accountInfo().quota, 0);

        // refreshToken replaces the access token, and calls keep working with the new one.
        String old = session.getAccessToken().getAccessToken();
        session.refreshToken();
        assertFalse(old.equals(session.getAccessToken().getAccessToken()));
        assertEquals("1001", api.accountInfo().uid);

        // a Weibo account signs its requests with the Weibo token
        WeiboAccessToken weibo = new WeiboAccessToken();
        synchronized (data) {
            weibo.setRefreshToken(data.issueRefreshToken(data.mailAccount));
        }
        // With only a refresh token set, the session reads as unlinked until
        // refreshWeiboAccessToken returns uid 2001. After that it is linked and requests still
        // resolve to account 1001.
        session.enabledAndSetWeiboAccessToken(weibo);
        assertFalse(session.isLinked());
        assertEquals("2001", session.refreshWeiboAccessToken(weibo.getRefreshToken(), context).getUid());
        assertTrue(session.isLinked());
        assertEquals("1001", api.accountInfo().uid);
    }

    @Test
    public void unlinkedSessionAndServerErrorsAreThrown() throws Exception {
        // An unlinked session fails before any request is sent, so the server's request count
        // stays the same.
        session.unlink();
        int served = server.requests().size();
        try {
            api.accountInfo();
            fail();
        } catch (VDiskUnlinkedException expected) {
        }
        assertEquals(served, server.requests().size());

        signIn(data.mailAccount);
        synchronized (data) {
            // Tokens expired on the server also surface as VDiskUnlinkedException.
            data.expireTokens();
        }
        try {
            api.accountInfo();
            fail();
        } catch (VDiskUnlinkedException expected) {
        }

        signIn(data.mailAccount);
        try {
            // A missing path maps to error 40403 with HTTP status 404.
            api.metadata("/missing", null, true, false, false, context);
            fail();
        } catch (VDiskServerException e) {
            assertEquals(40403, e.error);
            assertEquals(404, e.status);
        }
    }
}
