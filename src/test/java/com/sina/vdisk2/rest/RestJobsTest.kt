/*
 * Calls each REST job of ApiManager once against a local StubServer and checks both the reply and
 * what the server then holds. One server serves the whole class, started before the first test and
 * stopped after the last. Files, shares, follows and quota changed by one test therefore stay for
 * the next. Each test first signs in with the mail account and saves the token that later calls
 * use, and RestRulesTest reuses the same sign-in. Calls block on their RxJava or Retrofit result,
 * so each assertion sees a finished request.
 */
package com.sina.vdisk2.rest

import com.sina.vdisk2.rest.pojo.SegmentsPojo
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.utils.AccessToken
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubData
import stubserver.StubServer

/**
 * A client call for each job of the REST layer, through ApiManager against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class RestJobsTest {

    companion object {
        /**
         * One instance for the class, lateinit because start() creates it before any test runs.
         */
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun start() {
            server = StubServer.startLocal()
        }

        @AfterClass
        @JvmStatic
        fun stop() {
            server.stop()
        }

        /** Mail sign-in as the app does it, keeping the token. */
        fun signIn() {
            // blockingGet waits for the login reply; the !! on data, access_token and uid throws a
            // NullPointerException if sign-in fails, so the test stops here.
            val entry = AuthManager.loginWithCredentials("demo@mail.example", "secret").blockingGet().data!!
            // The token is saved with its expiry and uid, so later ApiManager calls carry it.
            AuthManager.saveToken(AccessToken.createWithUid(entry.access_token!!, entry.expires_in, entry.uid!!))
        }
    }

    @Before
    fun setUp() = signIn()

    @Test
    fun mailLoginAccountInfoAndRootFolder() {
        val info = ApiManager.userApi.accountInfo().blockingGet()
        assertEquals("demo", info.userName)
        // The consumed quota is the server's used amount for the mail account, as a string.
        assertEquals(server.data().used(server.data().mailAccount).toString(), info.quotaInfo.consumed)
        // An empty path asks for the root, whose children are listed with leading slashes.
        val root = ApiManager.fileOpsApi.getFileMeta("basic", "", null).blockingGet()
        assertTrue(root.children!!.map { it.path }.containsAll(listOf("/Documents", "/Photos", "/notes.txt")))
    }

    @Test
    fun fileOperations() {
        val api = ApiManager.fileOpsApi
        // The one call leaves both /ops and /ops/sub in place for the steps below.
        api.createFolder("basic", "/ops/sub").blockingFirst()
        // copies are saved from a public share (copy_ref)
        val ref = server.data().let { d -> synchronized(d) { d.share(d.mailAccount, "/notes.txt", null).copyRef } }
        api.copyFile(ref, "/ops/a.txt").blockingFirst()
        api.copyFile(ref, "/ops/b.txt").blockingFirst()
        assertEquals("/ops/c.txt", api.moveFile("basic", "/ops/a.txt", "/ops/c.txt").blockingFirst().path)
        // Names to move are joined by "|", and the result lists the new paths in that order.
        val moved = api.batchMove("basic", "/ops", "/ops/sub", "b.txt|c.txt").blockingFirst()
        assertEquals(listOf("/ops/sub/b.txt", "/ops/sub/c.txt"), moved.map { it.path })
        // "c.t" matches c.txt but not b.txt under ops, so one path comes back.
        assertEquals(listOf("/ops/sub/c.txt"), api.searchFiles("c.t", "ops", null).blockingFirst().map { it.path })
        api.batchDelete("basic", "/ops/sub", "b.txt|c.txt").blockingFirst()
        // This path has no leading slash, and the server treats it like the slashed form.
        assertEquals(0, api.getFileMeta("basic", "ops/sub", null).blockingGet().children!!.size)
        api.deleteFile("/ops", "basic").blockingFirst()
        // Deleting /ops takes its sub folder with it, so the node is gone from the server.
        assertEquals(null, server.data().node(server.data().mailAccount, "/ops"))
    }

    @Test
    fun uploadsAndRangedDownload() {
        val small = "hello".toByteArray()
        val meta = ApiManager.uploadApi.uploadFile("basic", "up/small.txt", StubData.sha1(small), RequestBody.create(null, small)).execute()
        assertEquals("/up/small.txt", meta.asJsonObject["path"].asString)

        // Byte i holds i cut to 8 bits, so 127 is followed by -128.
        val big = ByteArray(5000) { it.toByte() }
        // Two segments for 5000 bytes, 2500 each.
        val init = ApiManager.fileOpsApi.initMultipartUpload("basic", "/up/big.bin", 2, 5000, StubData.sha1(big)).execute()
        val segments = ApiManager.vdiskApiGson.fromJson(init, SegmentsPojo::class.java)
        // Segments come in a map, so they are sorted by number: segment 1 sends bytes 0 to 2499
        // and segment 2 bytes 2500 to 4999.
        val md5s = segments.segmentSigns!!.values.sortedBy { it.segmentNum }.map {
            val part = big.copyOfRange((it.segmentNum - 1) * 2500, it.segmentNum * 2500)
            // Each part's ETag header is kept as that segment's MD5.
            ApiManager.uploadApi.uploadStream("https://up.sinastorage.com" + it.uri, RequestBody.create(null, part))
                .execute().headers()["ETag"]!!
        }
        // The MD5s are joined by commas in segment order to complete the upload.
        val done = ApiManager.fileOpsApi.completeMultipartUpload("basic", "/up/big.bin", segments.uploadId!!,
            segments.uploadKey!!, md5s.joinToString(",")).execute()
        assertEquals(5000, done.asJsonObject["bytes"].asInt)

        // "bytes=4990-" asks for everything from offset 4990, the last 10 bytes, answered with 206
        // Partial Content.
        val ranged = ApiManager.downloadApi.download("basic", "up/big.bin", "bytes=4990-").execute()
        assertEquals(206, ranged.code())
        assertArrayEquals(big.copyOfRange(4990, 5000), ranged.body()!!.bytes())
    }

    @Test
    fun shareLinks() {
        // A public share gives a URL that resolves to share info, whose url downloads the file
        // directly.
        val public = ApiManager.fileOpsApi.sharePublic("Documents/readme.txt").blockingFirst()
        val info = ApiManager.searchApi.getShareInfo(public.url!!).blockingFirst()
        assertEquals("readme.txt", info.name)
        assertEquals("Welcome to the cloud disk.\n", ApiManager.downloadApi.downloadDirect(info.url, null).execute().body()!!.string())

        // A private link needs its access code both to read the share and to copy from it into
        // /Photos.
        val private = ApiManager.fileOpsApi.linkCommon("/Documents/plan.txt").blockingFirst()
        val shared = ApiManager.searchApi.getShareLinkInfo(private.url!!, private.accessCode!!).blockingFirst()
        val copy = ApiManager.fileOpsApi.copyFromShare(shared.copyRef!!, private.accessCode!!, "/Photos").blockingFirst()
        assertEquals("/Photos/plan.txt", copy.path)
    }

    @Test
    fun sharedResourcesFollowAndSubscriptions() {
        val shared = server.data().publicShares().size
        assertEquals(shared, ApiManager.searchApi.shareList("1").blockingFirst().totalNum)
        assertEquals(shared, ApiManager.searchApi.shareFiles("1").blockingFirst().data!!.size)
        val allowed = ApiManager.searchApi.isSearchAllowed().blockingFirst()
        // searchInterface loses its first character before it is appended to the base address.
        val found = ApiManager.searchApi.searchShares("https://api.filestore.example/2/" + allowed.searchInterface!!.substring(1), "music", "1").blockingFirst()
        assertEquals(listOf("music-list.txt"), found.map { it.name })
        // The first folder among the listed shares is opened through its copyRef.
        val books = ApiManager.searchApi.listShares("1").blockingFirst().data!!.first { it.isDir }
        assertEquals(listOf("novel.txt", "poems.txt"), ApiManager.searchApi.getShareRoot(books.copyRef!!).blockingFirst().contents!!.map { it.name })
        assertEquals(2, ApiManager.searchApi.userShareList("1", "2002").blockingGet().totalNum)

        // The account starts out following one user; unfollowing with "delete" leaves it following
        // none.
        assertEquals(listOf("2002"), ApiManager.searchApi.mySubscriptions().blockingFirst().map { it.sinaUid })
        ApiManager.searchApi.followUsers("delete", "2002").blockingFirst()
        assertEquals(false, ApiManager.userApi.getUserInfo("2002").blockingGet().following)
        assertEquals(0, ApiManager.searchApi.mySubscriptions().blockingFirst().size)
    }

    @Test
    fun checkInAndWeiboBonus() {
        val quota = ApiManager.userApi.accountInfo().blockingGet().quotaInfo.quota!!.toLong()
        // Status and info are read before checking in; the check-in itself returns 10.
        assertEquals(listOf(20, 1), ApiManager.wbApi.getCheckInStatus().blockingGet().dataIntList)
        assertEquals(0, ApiManager.wbApi.getCheckInInfo().blockingGet().dataObject!!.sentWeiboSize)
        assertEquals(10, ApiManager.wbApi.checkIn(mapOf("msg" to "checked in")).blockingGet().dataInt)
        assertEquals(0, ApiManager.wbApi.createFriendship().blockingFirst().errCode)
        // The bonus raises quota by 30 MiB: 30 × 1024 × 1024 = 31,457,280 bytes.
        assertEquals(quota + 30L * 1024 * 1024, ApiManager.userApi.accountInfo().blockingGet().quotaInfo.quota!!.toLong())
    }

    @Test
    fun versionAdsFeedbackReportAndPayment() {
        val version = ApiManager.userApi.checkVersion().blockingFirst()
        // The update file is fetched from the URL the version check gave, and its MD5 must match
        // the one announced.
        val apk = ApiManager.createContactUpAndDownApi(null).fetchFileByUrl(version.downloadURL).map { it.body()!!.bytes() }.blockingFirst()
        assertEquals(version.md, StubData.md5(apk))
        assertEquals(false, ApiManager.adApi.isShow("15").blockingGet().isShow)
        // The ad flag is set in the server data directly, so the next isShow call sees it.
        server.data().ads["15"] = true
        assertEquals(true, ApiManager.adApi.isShow("15").blockingGet().isShow)

        // Only the parts of the built form body are sent.
        val parts = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("text", "it works").build().parts()
        assertEquals(0, ApiManager.uploadApi.postMultipart(parts).blockingGet().errCode)
        val share = server.data().shares.keys.first()
        assertEquals(0, ApiManager.uploadApi.reportFeedback("1001", share).blockingGet().error_code)
        // Exactly one feedback post and one report were recorded.
        assertEquals(listOf(1, 1), listOf(server.data().feedback.size, server.data().reports.size))

        ApiManager.userApi.getAlipay("vip_member", null).blockingGet()
        // The payment request only records an order, which stays unpaid.
        assertTrue(server.data().orders.last().endsWith("unpaid"))
    }

    @Test
    fun contactsBackup() {
        val vcf = "BEGIN:VCARD\nFN:Ann\nEND:VCARD\n".toByteArray()
        // The ext_info sent with the upload comes back on the first contact version, and the
        // download returns the same vCard bytes.
        ApiManager.contactUpAndDownApi.uploadContactFile(mapOf("ext_info" to "1", "overwrite" to "true"), RequestBody.create(null, vcf)).blockingFirst()
        assertEquals("1", ApiManager.userApi.contactVersions.blockingFirst()[0].extInfo)
        assertArrayEquals(vcf, ApiManager.createContactUpAndDownApi(null).download().map { it.body()!!.bytes() }.blockingFirst())
    }
}
