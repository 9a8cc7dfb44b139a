/*
 * Checks that the log service's exportLogs zips only the newest files of the log folder, and that
 * with no logs it fails lazily. Files are written straight into the folder named by LogApp.app().
 * The export is then run through ARouter and its result is read back as a zip.
 */
package com.cymerio.services

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.log.ILogService
import com.cymerio.log.LogApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class LogExportTest {

    @Test
    fun theLatestFourLogFilesAreZippedIntoLogZip() {
        val dir = File(LogApp.app()).apply { mkdirs() }
        // The five names are written out of order; sorting them descending and taking four gives
        // the expected entries in that order, so the lowest name is left out.
        val names = listOf("2026-12-05.log", "2026-12-01.log", "2026-12-03.log", "2026-12-02.log", "2026-12-04.log")
        names.forEach { File(dir, it).writeText("log of $it") }

        val zip = ARouter.getInstance().navigation(ILogService::class.java).exportLogs().blockingFirst()

        assertEquals("log.zip", zip.name)
        ZipFile(zip).use { archive ->
            val entries = archive.entries().toList()
            assertEquals(names.sortedDescending().take(4), entries.map { it.name })
            // Each entry must hold exactly the text written for the file of the same name.
            entries.forEach { assertEquals("log of ${it.name}", archive.getInputStream(it).reader().readText()) }
        }
    }

    @Test
    fun withoutLogsTheExportFailsWhenSubscribedNotWhenCalled() {
        File(LogApp.app()).deleteRecursively()
        val export = ARouter.getInstance().navigation(ILogService::class.java).exportLogs()
        // Calling exportLogs on an empty folder must not throw; the error with this message only
        // arrives once test() subscribes.
        export.test().assertError { it.message == "暂无日志" }
    }
}
