/*
 * Checks the shared HTTP layer against the shared StandInServer, which each test resets first. The
 * tests cover which base URL the login host provider picks, the headers the shared client adds,
 * how a composed interceptor chains its members, and how error answers become AppHttpException
 * messages. Requests go out as real OkHttp calls, and the tests read back what the server
 * recorded.
 */
package com.cymerio.http

import com.cymerio.auth.error.getErrorMsg
import com.cymerio.auth.service.LoginHostProvider
import com.cymerio.auth.service.LoginRepository
import com.cymerio.server.StandInServer
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpLayerTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
    }

    @Test
    fun hostFollowsTheEnvironmentAndTheHostSetting() {
        val provider = LoginHostProvider()
        val local = System.getProperty(HostOverride.PROPERTY)
        try {
            System.clearProperty(HostOverride.PROPERTY)
            EnvSetting.setEnv(0)
            assertEquals("https://www.market.example/api/", provider.getHost())
            EnvSetting.setEnv(1)
            assertEquals("https://www.backend.example/api/", provider.getHost())
            System.setProperty(HostOverride.PROPERTY, local)
            assertEquals("${server.url()}/api/", provider.getHost())
        } finally {
            System.setProperty(HostOverride.PROPERTY, local)
            EnvSetting.setEnv(0)
        }
    }

    @Test
    fun sharedClientSendsTheAppHeadersAndRejectsAnEmptyToken() {
        val client = OkHttpClientProvider.getClient(0)
        client.newCall(Request.Builder().url("${server.url()}/api/auth/smscode?mobile_phone=13800000000").build())
            .execute().close()
        val call = server.lastCall("auth/smscode")!!
        assertEquals("2.0.1", call.header("version"))
        assertEquals("android", call.header("os"))
        assertEquals("31", call.header("features"))
        assertEquals("10011", call.header("appId"))

        // Counts the recorded calls so the later equality shows the empty-token request was
        // stopped inside the client, not answered by the server with -401.
        val before = server.calls().size
        try {
            client.newCall(Request.Builder().url("${server.url()}/api/auth/logout").header("X-Auth-Token", "").build())
                .execute()
            fail("an empty token must not be sent")
        } catch (e: AppHttpException) {
            assertEquals(-401, e.code)
        }
        assertEquals(before, server.calls().size)
    }

    @Test
    fun composedInterceptorsEachSeeTheRequestTheOneBeforeProceededWith() {
        val compose = ComposeInterceptor()
        // The second interceptor receives the request the first proceeded with, so both headers
        // reaching the server shows the members are chained rather than each given the original
        // request.
        compose.addInterceptor(Interceptor { it.proceed(it.request().newBuilder().header("first", "1").build()) })
        compose.addInterceptor(Interceptor { it.proceed(it.request().newBuilder().header("second", "2").build()) })
        val client = OkHttpClient.Builder().addInterceptor(compose).build()
        client.newCall(Request.Builder().url("${server.url()}/api/auth/smscode").build()).execute().close()
        val call = server.lastCall("auth/smscode")!!
        assertEquals("1", call.header("first"))
        assertEquals("2", call.header("second"))
    }

    @Test
    fun errorAnswersBecomeAppHttpExceptionsWithTheirMessages() {
        // Phone 12345 makes the server answer with error code 10001, which arrives as the
        // observable's error; its message comes from the answer, while -401 without a message gets
        // a fixed text and any other exception falls back to the default given.
        val error = LoginRepository.fetchSmsCode2("12345").blockingFirstOrError()
        assertTrue(error is AppHttpException)
        assertEquals(10001, (error as AppHttpException).code)
        assertEquals("手机号码不合法", error.getErrorMsg("default"))
        assertEquals("账号未登录，请先登录", AppHttpException(-401, null).getErrorMsg("default"))
        assertEquals("default", RuntimeException().getErrorMsg("default"))
        assertNull(LoginRepository.fetchSmsCode2("13800000001").blockingFirstOrError())
    }

    /**
     * Returns whatever blockingFirst throws instead of letting it fail the test, or null when a
     * first item arrives.
     */
    private fun <T> io.reactivex.Observable<T>.blockingFirstOrError(): Throwable? =
        try {
            blockingFirst()
            null
        } catch (e: Throwable) {
            e
        }
}
