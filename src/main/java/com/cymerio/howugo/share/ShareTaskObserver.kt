/*
 * Helpers for drawing share images off-screen. observeLoad blocks while Glide fetches an image
 * into an ImageView, then emits the parent view. renderToBitmap forces a view to a fixed dp size,
 * lays it out and draws it into a bitmap. The emitted parent is the natural input to
 * renderToBitmap.
 */
package com.cymerio.howugo.share

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.log.KLog
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

private const val TAG = "ShareTaskObserver"

class ShareTaskObserver {

    fun observeLoad(
        parent: View,
        view: ImageView,
        position: Int,
        url: String
    ): Observable<View> {
        return Observable.create { emitter ->
            try {
                // submit().get blocks for up to 5 seconds, so the observable must be subscribed
                // off the main thread, where Glide rejects this call.
                val drawable = Glide.with(view)
                    .load(url)
                    .submit()
                    .get(5, TimeUnit.SECONDS)
                view.setImageDrawable(drawable)
                emitter.apply {
                    onNext(parent)
                    onComplete()
                }
            } catch (t: Exception) {
                KLog.error(TAG, "getLoadObserver", t)
                emitter.onNext(parent)
                emitter.onComplete()
            }
        }
    }

    fun renderToBitmap(view: View, width: Float = 210f, height: Float = 168f): Bitmap {
        // EXACTLY specs force the dp2Px-converted size, 210 by 168 dp by default, whatever the
        // view's layout params say.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                dp2Px(
                    RuntimeInfo.getAppContext(),
                    width
                ), View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                dp2Px(
                    RuntimeInfo.getAppContext(),
                    height
                ), View.MeasureSpec.EXACTLY
            )
        )
        val bitmap =
            Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Layout must follow measure and come before draw, so that children are positioned within
        // the bitmap bounds.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        return bitmap
    }
}
