/*
 * Checks how the REST layer maps server replies to the app's errors, how a retry handler signs in
 * again after tokens expire, and how shared lists are paged. One local StubServer serves the whole
 * class, and tests that need a token sign in through RestJobsTest.signIn.
 */
package com.sina.vdisk2.rest

import com.sina.vdisk2.error.ApiException
import com.sina.vdisk2.error.NotModifiedError
import com.sina.vdisk2.error.UnauthorizedException
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.ui.auth.AuthManager
import io.reactivex.Single
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/**
 * The rules the REST layer rests on: server errors become the app's exceptions, an expired
 * token signs in again and retries, shared lists come in pages.
 */
@RunWith(RobolectricTestRunner::class)
class RestRulesTest {

    companion object {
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
    }

    /**
     * Subscribes, blocks until the Single ends and returns its first error; a Single that succeeds
     * leaves the list empty, and the lookup throws.
     */
    private fun <T> error(single: Single<T>): Throwable = single.test().apply { awaitTerminalEvent() }.errors()[0]

    @Test
    fun errorsBecomeTheAppsExceptions() {
        AuthManager.clearToken()
        assertTrue(error(ApiManager.userApi.accountInfo()) is UnauthorizedException)

        RestJobsTest.signIn()
        val missing = error(ApiManager.fileOpsApi.getFileMeta("basic", "none.txt", null).toSingle())
        assertEquals(ApiException.E_40403_NO_FILE_FOUND_IN_THE_SPECIFIED_PATH, (missing as ApiException).code)
        val root = ApiManager.fileOpsApi.getFileMeta("basic", "", null).blockingGet()
        // Passing the hash just read makes the request conditional, and an unchanged root answers
        // with NotModifiedError.
        assertTrue(error(ApiManager.fileOpsApi.getFileMeta("basic", "", root.hash).toSingle()) is NotModifiedError)
    }

    @Test
    fun expiredTokenSignsInAgainAndRetries() {
        RestJobsTest.signIn()
        // Counts sign-in requests so far, so the check below needs exactly one more.
        val signIns = server.requests().count { it == "POST /2/auth/sauth" }
        synchronized(server.data()) { server.data().expireTokens() }
        // The retry handler meets the expired-token error, signs in again and repeats the call.
        assertEquals("demo", ApiManager.userApi.accountInfo().compose(createGlobalRetryHandler()).blockingGet().userName)
        assertEquals(signIns + 1, server.requests().count { it == "POST /2/auth/sauth" })
    }

    @Test
    fun sharedListsComeInPagesFromOne() {
        RestJobsTest.signIn()
        val data = server.data()
        synchronized(data) {
            val owner = data.accounts["1002"]!!
            // Adds 25 files owned by account "1002" and shares each publicly, so there are more
            // than 20 shares.
            for (i in 1..25) data.share(owner, data.put(owner, "/page-$i.txt", "$i".toByteArray()).path, null)
        }
        val shared = data.publicShares().size
        val first = ApiManager.searchApi.listShares("1").blockingFirst()
        val second = ApiManager.searchApi.listShares("2").blockingFirst()
        assertEquals(shared, first.totalNum)
        // Pages hold 20: with, say, 30 shares the second page holds 10, so this holds while shares
        // number 40 or fewer.
        assertEquals(listOf(20, shared - 20), listOf(first.data!!.size, second.data!!.size))
        // Distinct copyRefs equal the total, so the two pages do not overlap.
        assertEquals(shared, (first.data!! + second.data!!).map { it.copyRef }.distinct().size)
    }
}
