/*
 * Builds the share visuals for a pre-sale goods activity, mirroring the limited-price state but
 * showing the discount price, start time and original price instead of an end time. renderContent
 * fills the visible dialog directly, loading images with Glide. getContentBitmap inflates a
 * detached copy of the same layout and sets its text on the main thread. It then loads the goods
 * image and the QR code through shareTaskObserver one after the other, then renders a 375 by 545
 * bitmap. getMiniProgramBitmap builds the smaller mini-program card and renders it with
 * renderToBitmap's default size.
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
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 特价活动
 */
class LimitDownGoodsState : IGoodsState {
    /**
     * Set only by renderContent. Because the layout is inflated with attachToRoot true, this holds
     * the parent ViewGroup, not the layout root. Reading it before renderContent throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contentView: View
    /**
     * One instance per state object, used by both bitmap pipelines to load images into detached
     * views and to render those views to bitmaps.
     */
    private val shareTaskObserver = ShareTaskObserver()

    override fun renderContent(parent: ViewGroup, dialog: ShareGoodsDialog, shareResp: GoodsShareResp) {
        // With attachToRoot true, inflate adds the layout to parent and returns parent itself. The
        // findViewById calls below therefore search the whole parent subtree.
        contentView =
                LayoutInflater.from(parent.context).inflate(R.layout.include_share_goods_limit_down_dialog, parent, true)
        val goodsImg = contentView.findViewById<ImageView>(R.id.goodsImg)
        Glide.with(parent).load(shareResp.spuinfo.imgurl).centerCrop()
                .into(goodsImg)
        val endTimeTv = contentView.findViewById<TextView>(R.id.endTimeTv)
        endTimeTv.text = shareResp.endTimeSpan()
        val actPriceTv = contentView.findViewById<TextView>(R.id.actPriceTv)
        // If actInfo is null, the safe call yields null and the TextView shows empty text.
        actPriceTv.text = shareResp.actInfo?.activityPrice()
        val goodsNameTv = contentView.findViewById<TextView>(R.id.goodsNameTv)
        goodsNameTv.text = shareResp.spuinfo.name
        val qrcodeImg = contentView.findViewById<ImageView>(R.id.qrcodeImg)
        Glide.with(parent).load(shareResp.qrcodeurl).into(qrcodeImg)
    }

    override fun getContentBitmap(parent: ViewGroup, shareResp: GoodsShareResp, shareActionId: String): Observable<Bitmap> {
        // The layout id is emitted rather than a view, so inflation happens inside map after the
        // switch to the main thread. Inflating with a null root keeps the copy off screen.
        return Observable.just(R.layout.include_share_goods_limit_down_dialog)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val contentView =
                            LayoutInflater.from(parent.context).inflate(it, null)
                    val endTimeTv = contentView.findViewById<TextView>(R.id.endTimeTv)
                    endTimeTv.text = shareResp.endTimeSpan()
                    val actPriceTv = contentView.findViewById<TextView>(R.id.actPriceTv)
                    actPriceTv.text = shareResp.actInfo?.activityPrice()
                    val goodsNameTv = contentView.findViewById<TextView>(R.id.goodsNameTv)
                    goodsNameTv.text = shareResp.spuinfo.name
                    contentView
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    KLog.info("LimitTimeBuyGoods", "getContentBitmap goodsImg result:${it}")
                    shareTaskObserver.observeLoad(it, it.findViewById(R.id.goodsImg), R.drawable.pic_defaultgraph2, shareResp.spuinfo.imgurl)
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    KLog.info("LimitTimeBuyGoods", "getShareGoods qrCode result:${it}")
                    shareTaskObserver.observeLoad(it, it.findViewById(R.id.qrcodeImg), R.drawable.pic_defaultgraph2, shareResp.qrcodeurl)
                }
                .map {
                    KLog.info("LimitTimeBuyGoods", "getContentBitmap result:${it}")
                    // The bitmap size is fixed at 375 by 560, independent of the parent's measured
                    // size.
                    shareTaskObserver.renderToBitmap(it, 375f, 560f)
                }
    }

    override fun getMiniProgramBitmap(context: Context, shareResp: GoodsShareResp): Single<Bitmap> {
        // Observable.just evaluates its argument immediately, so the inflation runs on the
        // caller's thread when this method is called. subscribeOn only moves the emission, and
        // thus the doOnNext text setup, onto the main thread.
        return Observable.just(LayoutInflater.from(context).inflate(R.layout.layout_mini_program_share_goods_limit_down, null))
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    it.findViewById<TextView>(R.id.priceTv)
                            .text = shareResp.actInfo?.activityPrice()
                    // This passes true to endTimeSpan, unlike getContentBitmap, so the mini card
                    // may format the end time differently from the poster.
                    it.findViewById<TextView>(R.id.endTimeTv).text = shareResp.endTimeSpan(true)
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    shareTaskObserver.observeLoad(it, it.findViewById(R.id.miniGoodsImg), R.drawable.pic_defaultgraph, shareResp.spuinfo.imgurl)
                }
                .map {
                    KLog.info("LimitTimeBuyGoods", "getMiniProgramBitmap miniBrandImg result:${it}")
                    val result = shareTaskObserver.renderToBitmap(it, 375f, 300f)
                    (it.parent as? ViewGroup)?.removeView(it)
                    result
                }.firstOrError()
    }
}
