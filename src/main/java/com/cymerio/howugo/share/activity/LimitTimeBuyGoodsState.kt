/*
 * Builds the limited-time-buy goods share card in three forms: live views in the dialog, an
 * off-screen share image, and a mini-program cover bitmap. The live card loads its images straight
 * through Glide. Both bitmap paths use the same order: inflate a detached layout and fill its text
 * on the main thread, then load each image through the shared observer on the io scheduler, then
 * render the finished view to a bitmap. The cover path ends with firstOrError, so it yields a
 * single bitmap or an error.
 */
package com.cymerio.howugo.share.activity

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cymerio.framework.log.KLog
import com.cymerio.goods.R
import com.cymerio.howugo.share.GoodsShareResp
import com.cymerio.howugo.share.ShareGoodsDialog
import com.cymerio.howugo.share.ShareTaskObserver
import com.cymerio.howugo.ui.goods.model.formatPriceWithPrefix
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LimitTimeBuyGoodsState : IGoodsState {
    /**
     * Shared by both bitmap pipelines: it loads the image views with a placeholder drawable and
     * turns the finished view into a bitmap.
     */
    private val observer = ShareTaskObserver()
    private lateinit var contentView: View
    override fun renderContent(
        parent: ViewGroup,
        dialog: ShareGoodsDialog,
        shareResp: GoodsShareResp
    ) {
        // With attachToRoot set to true, inflate returns the root it was given, so contentView is
        // parent itself and every lookup below searches the whole parent.
        contentView = LayoutInflater.from(parent.context)
            .inflate(R.layout.include_share_goods_limit_buy_dialog, parent, true)
        contentView.findViewById<ImageView>(R.id.goodsImg).apply {
            Glide.with(parent)
                .load(shareResp.spuinfo.imgurl)
                .centerCrop()
                .into(this)
        }
        contentView.findViewById<TextView>(R.id.actPriceTv).apply {
            this.text = shareResp.discountPrice
        }
        contentView.findViewById<TextView>(R.id.activityTimeTv).apply {
            this.text = shareResp.endTimeSpan()
        }
        contentView.findViewById<TextView>(R.id.recoveryPriceTv).apply {
            // When actInfo is null the text is set to null, which leaves the original-price field
            // empty.
            this.text = shareResp.actInfo?.let { formatPriceWithPrefix(it.originalPrice) }
        }
        contentView.findViewById<TextView>(R.id.goodsNameTv).apply {
            this.text = shareResp.spuinfo.name
        }

        contentView.findViewById<ImageView>(R.id.qrcodeImg).apply {
            Glide.with(parent)
                .load(shareResp.qrcodeurl)
                .into(this)
        }
    }

    /**
     * Uses the same layout as the dialog card, but inflates it detached. The goods and QR images
     * are loaded through the observer rather than straight through Glide, so the bitmap is drawn
     * only after both loads have emitted.
     */
    override fun getContentBitmap(
        parent: ViewGroup,
        shareResp: GoodsShareResp,
        shareActionId: String
    ): Observable<Bitmap> {
        // 这里的 shareActionId 没有用到
        return Observable.just(R.layout.include_share_goods_limit_buy_dialog)
            .observeOn(AndroidSchedulers.mainThread())
            .map { layoutId ->
                val view: View =
                    LayoutInflater.from(parent.context).inflate(layoutId, null, false)
                // The text is set inside the map that runs after observeOn(mainThread), so these
                // view writes stay on the main thread.
                view.findViewById<TextView>(R.id.actPriceTv).apply {
                    this.text = shareResp.discountPrice
                }
                view.findViewById<TextView>(R.id.activityTimeTv).apply {
                    this.text = shareResp.endTimeSpan()
                }

                view.findViewById<TextView>(R.id.recoveryPriceTv).apply {
                    this.text = shareResp.actInfo?.let { formatPriceWithPrefix(it.originalPrice) }
                }

                view.findViewById<TextView>(R.id.goodsNameTv).apply {
                    this.text = shareResp.spuinfo.name
                }
                view
            }
            .observeOn(Schedulers.io())
            .flatMap { parent ->
                KLog.info(TAG, "getContentBitmap goodsImg result:$parent")
                val img = parent.findViewById<ImageView>(R.id.goodsImg)
                // Continues with the view that observeLoad emits, so the QR step below starts only
                // after this load has emitted.
                observer.observeLoad(parent, img, R.drawable.pic_defaultgraph2, shareResp.spuinfo.imgurl)
            }
            .observeOn(Schedulers.io())
            .flatMap { parent ->
                KLog.info(TAG, "getShareGoods qrCode result:$parent")
                val qrCodeImg = parent.findViewById<ImageView>(R.id.qrcodeImg)
                observer.observeLoad(parent, qrCodeImg, R.drawable.pic_defaultgraph2, shareResp.qrcodeurl)
            }
            .map {
                KLog.info(TAG, "getContentBitmap result:$it")
                // Draws at a fixed 375 by 545 size, matching the content layout, whatever size the
                // device screen is.
                observer.renderToBitmap(it, 375f, 545f)
            }
    }

    /**
     * Only the goods image is loaded here; all three price and time texts are set before the io
     * switch.
     */
    override fun getMiniProgramBitmap(
        context: Context,
        shareResp: GoodsShareResp
    ): Single<Bitmap> {
        // Observable.just inflates eagerly on the calling thread. subscribeOn only moves the
        // emission and the doOnNext text writes onto the main thread.
        return Observable.just(
            LayoutInflater.from(context).inflate(
                R.layout.layout_mini_program_share_goods_limit_buy,
                null,
                false
            )
        )
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnNext { pView ->
                pView.findViewById<TextView>(R.id.priceTv).apply {
                    text = shareResp.discountPrice
                }
                pView.findViewById<TextView>(R.id.originPriceTv).apply {
                    // Shows the raw originPrice string, unlike the dialog card, which formats
                    // actInfo.originalPrice with a prefix.
                    text = shareResp.originPrice
                }
                pView.findViewById<TextView>(R.id.timeTv).apply {
                    text = shareResp.endTimeSpan(true)
                }
            }
            .observeOn(Schedulers.io())
            .flatMap { pView ->
                val img = pView.findViewById<ImageView>(R.id.miniGoodsImg)
                observer.observeLoad(pView, img, R.drawable.pic_defaultgraph, shareResp.spuinfo.imgurl)
            }
            .map { pView ->
                KLog.info(TAG, "getMiniProgramBitmap miniBrandImg result:$pView")
                // The view is rendered first and only then removed from any parent it has by now,
                // so the bitmap is captured before it is detached.
                val result = observer.renderToBitmap(pView)
                (pView.parent as? ViewGroup)?.removeView(pView)
                result
            }
            .firstOrError()
    }

    companion object {
        private const val TAG = "LimitTimeBuyGoods"
    }
}
