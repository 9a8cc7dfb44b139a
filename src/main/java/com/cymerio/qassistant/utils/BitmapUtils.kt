package com.cymerio.qassistant.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

//创建带白色边框的图像
fun addWhiteBorder(bt:Bitmap):Bitmap{
    val border= 40
    val paint=Paint().apply {
        color= Color.WHITE
    }
    // The new bitmap is 40 px larger on each side and uses the source config; it is pre-filled
    // white so the border is white.
    val bitmap= Bitmap.createBitmap(bt.width + border*2 , bt.height + border*2 , bt.config)
    bitmap.eraseColor(Color.WHITE)
    val canvas= Canvas(bitmap)
    canvas.drawRect(border.toFloat() , border.toFloat() , bt.width.toFloat() , bt.height.toFloat() , paint)
    canvas.drawBitmap(bt , border.toFloat() , border.toFloat() , paint)
    return bitmap
}

/** The QR code as shared to WeChat: framed white so it scans on any chat background. */
fun Bitmap.prepareBitmap(): Bitmap = addWhiteBorder(this)

fun Bitmap.processBitmap(): Bitmap = prepareBitmap()
