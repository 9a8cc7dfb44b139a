/*
 * Builds a goods poster image: it inflates layout_qrcode_goods, loads a QR code and up to four
 * goods images into it, draws the view off screen into a bitmap and writes that bitmap under the
 * app's files directory. getQrcodeBitmap is the only entry point. Its chain fills the view, then
 * renders and saves it, with AndroidSchedulers.mainThread() handed in between those two steps. It
 * returns a Single carrying the saved file path, where an empty string means the save failed.
 */
package com.cymerio.qassistant.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cymerio.framework.commonutil.util.saveToFile
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2px
import com.cymerio.framework.lang.empty
import com.cymerio.qassistant.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object QrcodeGoodsGenerator {
    fun getQrcodeBitmap(
        context: Context,
        urls: List<String>,
        qrcodeUrl: String
    ): Single<String> {
        // The layout is inflated here on the caller's thread, when the argument is evaluated, not
        // when the Single is subscribed. With a null parent its root layout params are dropped, so
        // its size comes only from the specs in renderViewToBitmap.
        return Observable.just(
            LayoutInflater.from(context).inflate(R.layout.layout_qrcode_goods, null)
        ).a(Schedulers.b())
            .c { rootView ->
                // 同步加载二维码与商品图片
                if (qrcodeUrl.isNotEmpty()) {
                    // Each Glide load is awaited through get with a five-second limit, so this
                    // step blocks its thread; an empty qrcodeUrl leaves imgQrcode as the layout
                    // defines it.
                    val drawable = Glide.with(rootView).load(qrcodeUrl)
                        .I().get(5, TimeUnit.SECONDS)
                    rootView.findViewById<ImageView>(R.id.imgQrcode).setImageDrawable(drawable)
                }
                // The index picks the slot, 0 for img1 through 3 for img4, and each slot is made
                // visible before its drawable is set. A fifth or later URL is still loaded but
                // matches no branch.
                urls.forEachIndexed { index, url ->
                    Glide.with(rootView).load(url).I()
                        .get(5, TimeUnit.SECONDS).let { drawable ->
                            when (index) {
                                0 -> {
                                    rootView.findViewById<View>(R.id.img1).also {
                                        it.visibility = View.VISIBLE
                                    }
                                    rootView.findViewById<ImageView>(R.id.img1).setImageDrawable(
                                        drawable
                                    )
                                }
                                1 -> {
                                    rootView.findViewById<View>(R.id.img2).also {
                                        it.visibility = View.VISIBLE
                                    }
                                    rootView.findViewById<ImageView>(R.id.img2).setImageDrawable(
                                        drawable
                                    )
                                }
                                2 -> {
                                    rootView.findViewById<View>(R.id.img3).also {
                                        it.visibility = View.VISIBLE
                                    }
                                    rootView.findViewById<ImageView>(R.id.img3).setImageDrawable(
                                        drawable
                                    )
                                }
                                3 -> {
                                    rootView.findViewById<View>(R.id.img4).also {
                                        it.visibility = View.VISIBLE
                                    }
                                    rootView.findViewById<ImageView>(R.id.img4).setImageDrawable(
                                        drawable
                                    )
                                }
                            }
                        }
                }
                rootView
            }
            .a(AndroidSchedulers.mainThread())
            .c { rootView ->
                // 绘制视图并保存为图片文件
                val bitmap = renderViewToBitmap(rootView)
                // The path returned here is the single item that firstOrError turns into the
                // Single's value.
                saveBitmapToFile(bitmap)
            }
            .firstOrError()
    }

    private fun renderViewToBitmap(rootView: View): Bitmap {
        // EXACTLY specs of 375 by 667.5 dp, converted by dp2px, fix the poster size regardless of
        // the layout's own dimensions.
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(
                375.0f.run {
                    RuntimeInfo.sAppContext.dp2px(this)
                },
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                667.5f.run {
                    RuntimeInfo.sAppContext.dp2px(this)
                },
                View.MeasureSpec.EXACTLY
            )
        )
        // ARGB_8888 takes four bytes per pixel, so a 1000 by 2000 pixel view needs 8,000,000
        // bytes.
        val bitmap =
            Bitmap.createBitmap(rootView.measuredWidth, rootView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // layout has to follow measure because it reads the measured size, and it has to precede
        // draw so the children have the bounds that draw paints into.
        rootView.layout(0, 0, rootView.measuredWidth, rootView.measuredHeight)
        rootView.draw(canvas)
        return bitmap
    }

    private fun saveBitmapToFile(bmp: Bitmap): String {
        val file = File("${RuntimeInfo.sAppContext.filesDir.absolutePath}${File.separator}qrcode")
        if (!file.exists()) {
            file.mkdirs()
        }
        // The name is the current time formatted with Locale.US, so two saves that format to the
        // same string address the same file.
        val name = "${SimpleDateFormat("yyyyMMddHHmmSS", Locale.US).format(Date())}.jpg"
        val outputfile = File(file, name)
        val result = bmp.saveToFile(outputfile, 100, Bitmap.CompressFormat.PNG)
        // Failure is reported as String.empty() rather than null, so callers test for an empty
        // path.
        return if (result) {
            outputfile.absolutePath
        } else {
            String.empty()
        }
    }
}
