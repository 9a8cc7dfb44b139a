package com.cymerio.log

import com.cymerio.framework.commonutil.util.ZipUtils
import com.cymerio.framework.log.KLog
import io.reactivex.Observable
import java.io.File

object LogFileProvider {
    /**
     * The zip is made when subscribed to, on the subscriber's scheduler; an empty log directory
     * reaches subscribers as onError.
     */
    fun observeZipLogFile(number:Int=4): Observable<File> {
        return Observable.fromCallable { getZipLogFile(number) }
    }

    fun getZipLogFile(number:Int): File {
        val dir = File(LogApp.app())
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val sources = findLatestFiles(number,dir)
        if (sources.isEmpty()) {
            throw RuntimeException("暂无日志")
        }
        val zipFile = File(dir, "log.zip")
        // The archive is rebuilt on every call; the old log.zip is removed before a fresh empty
        // file is created.
        if (zipFile.exists()) {
            zipFile.delete()
        }
        val createResult = zipFile.createNewFile()
        KLog.info("LogFileProvider", "getZipLogFile create zip file ${zipFile.absolutePath}: $createResult")
        ZipUtils.zipFiles(sources, zipFile)
        return zipFile
    }

    fun findLatestFiles(number:Int,dir: File): List<File> {
        // Excluding .zip keeps a previous log.zip from being packed into the new archive.
        val files = dir.listFiles()?.filter { it.isFile && !it.name.endsWith(".zip") } ?: return emptyList()
        // Sorted by name descending, so the first number files are the lexicographically largest
        // names; any recency depends on how file names are formed.
        val sortedFiles = files.sortedByDescending { it.name }
        if (sortedFiles.isEmpty()) {
            return emptyList()
        }
        return if (sortedFiles.size > number) {
            sortedFiles.subList(0, number)
        } else {
            sortedFiles
        }
    }
}
