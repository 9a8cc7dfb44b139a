/*
 * Signs in, uploads a file through the upload service and checks the result in two ways. The
 * server must have been asked for STS credentials, and the url the upload returns must serve the
 * same bytes. The file name contains a space and non-ASCII characters, and the bytes repeat every
 * 199.
 */
package com.cymerio.services

import com.cymerio.auth.signIn
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.uploader.IUploadService
import com.cymerio.component.uploader.UploadContext
import com.cymerio.server.StandInServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
    }

    @Test
    fun uploadGetsStsThenStoresTheFileWhereTheReturnedUrlFetchesIt() {
        signIn(server, "13800000003")
        val content = ByteArray(40_000) { (it % 199).toByte() }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "头像 1.png").apply { writeBytes(content) }
        val context = UploadContext("laike-common", "oss-cn-shenzhen.aliyuncs.com", "https://www.service-one.example/api/")

        val upload = ARouter.getInstance().navigation(IUploadService::class.java).upload(context, file).test()
        // Waits up to 20 s; if the upload has not ended by then, the next assertion's message
        // lists every call the server received.
        upload.awaitTerminalEvent(20, TimeUnit.SECONDS)

        assertTrue(server.calls().map { it.method + " " + it.path }.toString(), upload.isTerminated)
        upload.assertComplete()
        assertNotNull(server.lastCall("oss/getsts"))
        val url = upload.values().single().url
        assertTrue(url, url.startsWith("${server.url()}/laike-common/"))
        // Fetches the url with a plain OkHttp client, separate from the app's own client.
        val fetched = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()
        assertArrayEquals(content, fetched)
    }
}
