/*
 * Renders a goods share card to an image file. The layout is inflated on the calling thread. On an
 * IO thread, its QR code and up to four goods images are fetched synchronously with Glide. The
 * main thread then draws the view into a bitmap and writes it to a file. The Single emits the file
 * path, emits an empty string if writing failed, or fails if any image load throws or takes longer
 * than five seconds.
 */
package com.cymerio.seeding.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cymerio.framework.commonutil.util.saveToFile
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.empty
import com.cymerio.seeding.R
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

    fun getQrcodeBitmap(context: Context, urls:List<String>,qrcodeUrl:String):Single<String>{
        // The view is inflated before any scheduler switch. Observable.just emits it once, and
        // firstOrError turns that single item, or an error from a map step, into the Single.
        return Observable.just(LayoutInflater.from(context).inflate(R.layout.moments_goods_qrcode, null))
            .observeOn(Schedulers.io())
            .map { view ->
                if (qrcodeUrl.isNotEmpty()) {
                    val drawable = Glide.with(view).load(qrcodeUrl).submit().get(5, TimeUnit.SECONDS)
                    view.findViewById<ImageView>(R.id.qrcodeImg).setImageDrawable(drawable)
                }
                // Indices 0 to 3 fill img1 to img4 and make them visible. A URL past the fourth is
                // still fetched but has no slot, and slots without a URL keep the layout's
                // visibility.
                urls.forEachIndexed { index, str ->
                    val drawable = Glide.with(view).load(str).submit().get(5, TimeUnit.SECONDS)
                    if (index == 0) {
                        view.findViewById<View>(R.id.img1).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.img1).setImageDrawable(drawable)
                    } else if (index == 1) {
                        view.findViewById<View>(R.id.img2).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.img2).setImageDrawable(drawable)
                    } else if (index == 2) {
                        view.findViewById<View>(R.id.img3).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.img3).setImageDrawable(drawable)
                    } else if (index == 3) {
                        view.findViewById<View>(R.id.img4).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.img4).setImageDrawable(drawable)
                    }
                }
                view
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map { view ->
                val bitmap = renderViewToBitmap(view)
                saveBitmapToFile(bitmap)
            }
            .firstOrError()
    }

    private fun renderViewToBitmap(view: View): Bitmap {
        // With no parent, the view's size comes only from these EXACTLY specs of 375 by 667.5 dp,
        // roughly 1125 by 2002 px at density 3. Both measure and layout must run before draw, or
        // the children have no size or position.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                dp2Px(RuntimeInfo.sAppContext, 375f),
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                dp2Px(RuntimeInfo.sAppContext, 667.5f),
                View.MeasureSpec.EXACTLY
            )
        )
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth,
            view.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val c = Canvas(bitmap)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(c)
        return bitmap
    }

    private fun saveBitmapToFile(bitmap:Bitmap):String{
        // Output goes to a qrcode folder in app-private storage, which mkdirs creates on first
        // use.
        val dirPath = RuntimeInfo.sAppContext.filesDir.absolutePath+ File.separator+"qrcode"
        val dir = File(dirPath)
        if(!dir.exists()){
            dir.mkdirs()
        }
        val fileName = SimpleDateFormat("yyyyMMddHHmmSS", Locale.US).format(Date())+".jpg"
        val saveFile = File(dir,fileName)
        val success = bitmap.saveToFile(saveFile, 100, Bitmap.CompressFormat.PNG)
        // saveToFile reports success as a Boolean. On failure the caller receives an empty string,
        // not an error.
        return if(success) saveFile.absolutePath else String.empty
    }
}
