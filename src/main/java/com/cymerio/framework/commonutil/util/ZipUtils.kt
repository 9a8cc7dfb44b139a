package com.cymerio.framework.commonutil.util

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtils {

    /**
     * Writes each file into zipFile as a top-level entry named after the file, replacing its
     * contents.
     */
    @JvmStatic
    fun zipFiles(files: List<File>, zipFile: File) {
        // use closes the stream even when a file fails. That leaves a partial zip behind.
        ZipOutputStream(FileOutputStream(zipFile)).use { out ->
            for (file in files) {
                // Entries are named by file name alone. Two files with the same name make the zip
                // stream throw on the second entry.
                out.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
    }
}
