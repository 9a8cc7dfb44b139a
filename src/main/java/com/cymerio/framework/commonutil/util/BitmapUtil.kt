/*
 * Saves a Bitmap to a path by wrapping the path in a File and calling the saveToFile extension.
 */
package com.cymerio.framework.commonutil.util

import android.graphics.Bitmap
import java.io.File

object BitmapUtil {

    /**
     * Returns the Boolean that saveToFile reports.
     */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, path: String, quality: Int, format: Bitmap.CompressFormat): Boolean =
        bitmap.saveToFile(File(path), quality, format)
}
