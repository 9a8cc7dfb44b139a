/*
 * Builds the share visuals for a pre-sale goods activity, with the same three entry points as the
 * limited-price state. renderContent fills the visible dialog directly. getContentBitmap inflates
 * a detached copy of the same layout and sets its text on the main thread, then loads the goods
 * image and QR code through shareTaskObserver in sequence. It finally renders a 375 by 545 bitmap.
 * getMiniProgramBitmap fills the mini-program card with discount price, original price and start
 * time, and renders it at renderToBitmap's default size.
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

/**
 * 预抢活动
 */
class LimitReadyBuyGoodsState : IGoodsState {
    /**
     * Assigned only in renderContent. Since inflate attaches to the parent, it refers to the
     * parent ViewGroup, and accessing it before renderContent throws.
     */
    lateinit var contentView: View
    /**
     * Per-instance helper shared by both bitmap pipelines for image loading into detached views
     * and for bitmap rendering.
     */
    private val shareTaskObserver = ShareTaskObserver()

    override fun renderContent(parent: ViewGroup, dialog: ShareGoodsDialog, shareResp: GoodsShareResp) {
        // attachToRoot true both adds the layout to parent and returns parent, so the lookups
        // below search everything under parent.
        contentView =
                LayoutInflater.from(parent.context).inflate(R.layout.include_share_goods_ready_buy_dialog, parent, true)
        val goodsImg = contentView.findViewById<ImageView>(R.id.goodsImg)
        Glide.with(parent).load(shareResp.spuinfo.imgurl).centerCrop()
                .into(goodsImg)
        val activityPriceTv = contentView.findViewById<TextView>(R.id.activityPriceTv)
        // The activity price comes from discountPrice, not from actInfo. This differs from the
        // limited-price state, which uses actInfo's activityPrice.
        activityPriceTv.text = shareResp.discountPrice
        val activityTimeTv = contentView.findViewById<TextView>(R.id.activityTimeTv)
        activityTimeTv.text = shareResp.startTimeSpan()
        val recoveryPriceTv = contentView.findViewById<TextView>(R.id.recoveryPriceTv)
        // formatPriceWithPrefix is called on a possibly null originalPrice. When actInfo is null,
        // the extension receives null rather than the call being skipped.
        recoveryPriceTv.text = shareResp.actInfo?.originalPrice.formatPriceWithPrefix()
        val goodsNameTv = contentView.findViewById<TextView>(R.id.goodsNameTv)
        goodsNameTv.text = shareResp.spuinfo.name
        val qrcodeImg = contentView.findViewById<ImageView>(R.id.qrcodeImg)
        Glide.with(parent).load(shareResp.qrcodeurl).into(qrcodeImg)
    }

    override fun getContentBitmap(parent: ViewGroup, shareResp: GoodsShareResp, shareActionId: String): Observable<Bitmap> {
        // Emitting the layout id defers inflation into map, which runs after observeOn moves to
        // the main thread. The null root keeps this copy out of any visible hierarchy.
        return Observable.just(R.layout.include_share_goods_ready_buy_dialog)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val contentView =
                            LayoutInflater.from(parent.context).inflate(it, null)
                    val activityPriceTv = contentView.findViewById<TextView>(R.id.activityPriceTv)
                    activityPriceTv.text = shareResp.discountPrice
                    val activityTimeTv = contentView.findViewById<TextView>(R.id.activityTimeTv)
                    activityTimeTv.text = shareResp.startTimeSpan()
                    val recoveryPriceTv = contentView.findViewById<TextView>(R.id.recoveryPriceTv)
                    recoveryPriceTv.text = shareResp.actInfo?.originalPrice.formatPriceWithPrefix()
                    val goodsNameTv = contentView.findViewById<TextView>(R.id.goodsNameTv)
                    goodsNameTv.text = shareResp.spuinfo.name
                    contentView
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    KLog.info("LimitReadyBuyGoods", "getContentBitmap goodsImg result:${it}")
                    shareTaskObserver.observeLoad(it, it.findViewById(R.id.goodsImg), R.drawable.pic_defaultgraph2, shareResp.spuinfo.imgurl)
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    KLog.info("LimitReadyBuyGoods", "getShareGoods qrCode result:${it}")
                    shareTaskObserver.observeLoad(it, it.findViewById(R.id.qrcodeImg), R.drawable.pic_defaultgraph2, shareResp.qrcodeurl)
                }
                .map {
                    KLog.info("LimitReadyBuyGoods", "getContentBitmap result:${it}")
                    // Rendered at a fixed 375 by 545, slightly shorter than the limited-price
                    // poster's 560.
                    shareTaskObserver.renderToBitmap(it, 375F, 545F)
                }
    }

    override fun getMiniProgramBitmap(context: Context, shareResp: GoodsShareResp): Single<Bitmap> {
        // The inflation inside just happens eagerly on the calling thread when the method is
        // invoked. Only the doOnNext text setup runs on the main thread because of subscribeOn.
        return Observable.just(LayoutInflater.from(context).inflate(R.layout.layout_mini_program_share_goods_limit_buy_ready, null))
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    it.findViewById<TextView>(R.id.priceTv).text = shareResp.discountPrice
                    it.findViewById<TextView>(R.id.originPriceTv).text = shareResp.actInfo?.originalPrice.formatPriceWithPrefix()
                    // The start time is passed true here but not in the dialog and poster, so the
                    // mini card's time text can differ from theirs.
                    it.findViewById<TextView>(R.id.mpTimeTv).text = shareResp.startTimeSpan(true)
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    shareTaskObserver.observeLoad(it, it.findViewById(R.id.miniGoodsImg), R.drawable.pic_defaultgraph, shareResp.spuinfo.imgurl)
                }
                .map {
                    KLog.info("LimitReadyBuyGoods", "getMiniProgramBitmap miniBrandImg result:${it}")
                    // No size is passed, so renderToBitmap's defaults apply. This differs from the
                    // explicit 375 by 300 used for the limited-price mini card.
                    val result = shareTaskObserver.renderToBitmap(it)
                    (it.parent as? ViewGroup)?.removeView(it)
                    result
                }.firstOrError()
    }
}
