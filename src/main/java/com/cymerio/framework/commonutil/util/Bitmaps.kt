/*
 * Writes a bitmap to a file in a given format and quality and returns whether compression
 * succeeded; saveBitmap just delegates to saveToFile.
 */
package com.cymerio.framework.commonutil.util

import android.graphics.Bitmap
import com.cymerio.framework.log.KLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

fun Bitmap.saveToFile(
    file: File,
    quality: Int,
    format: Bitmap.CompressFormat
): Boolean {
    return try {
        // Quality is clamped to 10..100, so 5 becomes 10 and 150 becomes 100.
        val compressQuality = quality.coerceAtLeast(10).coerceAtMost(100)
        val fos = FileOutputStream(file)
        val compressed = compress(format, compressQuality, fos)
        fos.flush()
        fos.close()
        compressed
    } catch (e: IOException) {
        // Only IOException is caught here; it is logged and reported as false.
        KLog.error(TAG, "saveToFile", e)
        false
    }
}

fun Bitmap.saveBitmap(file: File, quality: Int, format: Bitmap.CompressFormat): Boolean =
    saveToFile(file, quality, format)

private const val TAG = "Bitmaps"
