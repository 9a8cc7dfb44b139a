/*
 * Encodes a bitmap into bytes, starting at quality 100 and lowering it in steps of 10 until the
 * result fits within maxSizeByte.
 */
package com.cymerio.framework.commonutil.util

import android.graphics.Bitmap
import com.cymerio.framework.log.KLog
import java.io.ByteArrayOutputStream

/**
 * 按比例压缩图片
 */
fun Bitmap.getByteArray(format: Bitmap.CompressFormat, maxSizeByte: Long): ByteArray {
    val baos = ByteArrayOutputStream()
    var options = 100

    // Quality walks 100, 90, … 0; the loop stops at 0 even if the bytes still exceed maxSizeByte,
    // so the returned array can be larger than the limit.
    compress(format, options, baos)
    // 判断如果图片大于最大值且质量仍可降低,质量减少10
    while (baos.toByteArray().size > maxSizeByte && options > 0) {
        // 重置baos即清空baos
        baos.reset()
        // 每次都减少10
        options -= 10
        // 这里压缩options%，把压缩后的数据存放到baos中
        compress(format, options, baos)
    }
    val byteArray = baos.toByteArray()
    try {
        baos.close()
    } catch (e: Exception) {
        KLog.error("Bitmap", "getByteArray", e)
    }
    return byteArray
}
