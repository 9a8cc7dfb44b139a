package com.cymerio.services

import com.cymerio.auth.waitUntil
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.dowloader.DownloadResult
import com.cymerio.component.dowloader.IDownloadService
import com.cymerio.server.ServicesEndpoints
import com.cymerio.server.StandInServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.liulishuo.okdownload.OkDownloadProvider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * One server is shared by all tests, which is why setUp resets it before each one.
     */
    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
        // On a phone the system creates the library's provider (from its manifest entry) at start.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.cymerio.qassistant.com.liulishuo.okdownload")
        // A phone's StatFs reports the storage's free space (okdownload checks it before writing);
        // Robolectric's reports none unless told.
        val data = RuntimeEnvironment.getApplication().dataDir
        // Converts the data directory's free bytes into StatFs blocks, capped at Int.MAX_VALUE
        // because registerStats takes Int counts; with a block size of 4096, for example, 8 GiB
        // gives 2,097,152 blocks.
        val blocks = (data.usableSpace / ShadowStatFs.BLOCK_SIZE).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        // The same count is registered as the total, free and available blocks, so the storage
        // looks empty and large enough.
        ShadowStatFs.registerStats(data, blocks, blocks, blocks)
    }

    /**
     * Gives deterministic content: byte i is (i*31+seed) mod 251, so files built with different
     * seeds differ; seed 1 starts 1, 32, 63.
     */
    private fun bytes(size: Int, seed: Int) = ByteArray(size) { ((it * 31 + seed) % 251).toByte() }

    @Test
    fun oneFileAndSeveralFilesArriveWithProgressAndCompletion() {
        // The test treats the names put in this map as what the server serves under
        // /api/files/<name>.
        val files = ServicesEndpoints.state(server).files
        files["video.mp4"] = bytes(300_000, 1)
        files["a.jpg"] = bytes(50_000, 2)
        files["b.jpg"] = bytes(70_000, 3)
        val service = ARouter.getInstance().navigation(IDownloadService::class.java)
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "downloads")

        val saveFile = File(dir, "saved.mp4")
        val one = service.downloadToFile("${server.url()}/api/files/video.mp4", saveFile).test()
        waitUntil(20_000) { one.isTerminated }
        one.assertComplete()
        // Progress must arrive in non-decreasing order, because the emitted list has to equal its
        // own sorted copy.
        assertEquals(one.values().map { it.progress }.sorted(), one.values().map { it.progress })
        assertArrayEquals(files["video.mp4"], saveFile.readBytes())

        val urls = listOf("a.jpg", "b.jpg").map { "${server.url()}/api/files/$it" }
        val several = service.downloadUrls(File(dir, "batch"), urls).test()
        waitUntil(20_000) { several.isTerminated }
        several.assertComplete()
        // Only results at progress 100 count as finished files, so the intermediate progress
        // events for the same url are left out.
        val done: List<DownloadResult> = several.values().filter { it.progress == 100 }
        assertEquals(urls.toSet(), done.map { it.url }.toSet())
        // Each finished file's name is looked up in the served map, so the service must save a
        // file under the url's file name.
        done.forEach { assertArrayEquals(files[File(it.path).name], File(it.path).readBytes()) }
    }

    @Test
    fun aDownloadThatFailsEndsInAnErrorNotACompletion() {
        val service = ARouter.getInstance().navigation(IDownloadService::class.java)
        val saveFile = File(RuntimeEnvironment.getApplication().cacheDir, "downloads/missing.mp4")

        // No file named missing.mp4 is registered after the reset, so this download has nothing to
        // fetch.
        val download = service.downloadToFile("${server.url()}/api/files/missing.mp4", saveFile).test()
        waitUntil(20_000) { download.isTerminated }

        // A failure must end the stream with exactly one error and no completion.
        download.assertNotComplete()
        assertEquals(1, download.errorCount())
    }
}
