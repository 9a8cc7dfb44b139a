/*
 * Renders the call-price variant of the goods share card in three ways: live in the dialog,
 * off-screen as a poster bitmap, and off-screen as a mini-program cover bitmap. Each bitmap path
 * inflates a fresh layout on the main thread and fills its text from GoodsShareResp. It then
 * chains ShareTaskObserver.observeLoad for each remote image before renderToBitmap captures the
 * finished view. One ShareTaskObserver instance serves both bitmap pipelines.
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

class CallPriceGoodsState : IGoodsState {
    /**
     * Assigned only by renderContent, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentView: View
    private val shareTaskObserver = ShareTaskObserver()
    override fun renderContent(parent: ViewGroup, dialog: ShareGoodsDialog, shareResp: GoodsShareResp) {
        // Because attachToRoot is true, inflate returns parent itself. contentView and the lookups
        // below therefore search the whole parent subtree.
        contentView = LayoutInflater.from(parent.context).inflate(R.layout.include_share_goods_call_price_dialog, parent, true)
        contentView.apply {
            findViewById<ImageView>(R.id.goodsImg).also { iv ->
                Glide.with(parent).load(shareResp.spuinfo.imgurl).centerCrop().into(iv)
            }
            // A null actInfo sets the text to null, which leaves the view blank.
            findViewById<TextView>(R.id.callDiscountTv).also { tv ->
                tv.text = shareResp.actInfo?.fixedPriceTitle
            }
            findViewById<TextView>(R.id.originPriceTv).also { tv ->
                tv.text = shareResp.spuinfo.priceSpan
            }
            findViewById<TextView>(R.id.goodsNameTv).also { tv ->
                tv.text = shareResp.spuinfo.name
            }
            findViewById<ImageView>(R.id.qrcodeImg).also { iv ->
                Glide.with(parent).load(shareResp.qrcodeurl).into(iv)
            }
        }
    }

    /**
     * Inflation and text binding run on the main thread. Then, on io, the goods image loads first
     * and the QR code second. Each flatMap waits for the previous load to emit, and the final view
     * is rendered at 375f by 560f.
     */
    override fun getContentBitmap(parent: ViewGroup, shareResp: GoodsShareResp, shareActionId: String): Observable<Bitmap> =
            Observable.just(R.layout.include_share_goods_call_price_dialog)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        // The layout is inflated with no root, so this copy is separate from the
                        // dialog's live content.
                        LayoutInflater.from(parent.context).inflate(it, null).apply {
                            findViewById<TextView>(R.id.callDiscountTv).also { tv ->
                                tv.text = shareResp.actInfo?.fixedPriceTitle
                            }
                            findViewById<TextView>(R.id.originPriceTv).also { tv ->
                                tv.text = shareResp.spuinfo.priceSpan
                            }
                            findViewById<TextView>(R.id.goodsNameTv).also { tv ->
                                tv.text = shareResp.spuinfo.name
                            }
                        }
                    }.observeOn(Schedulers.io())
                    .flatMap {
                        KLog.info("CallPriceGoods", "getContentBitmap goodsImg result:$it")
                        // The view emitted by observeLoad becomes it in the next step, where
                        // qrcodeImg is looked up on it.
                        it.findViewById<ImageView>(R.id.goodsImg).let { iv ->
                            shareTaskObserver.observeLoad(it, iv, R.drawable.pic_defaultgraph2, shareResp.spuinfo.imgurl)
                        }
                    }.observeOn(Schedulers.io())
                    .flatMap {
                        KLog.info("CallPriceGoods", "getShareGoods qrCode result:$it")
                        it.findViewById<ImageView>(R.id.qrcodeImg).let { iv ->
                            shareTaskObserver.observeLoad(it, iv, R.drawable.pic_defaultgraph2, shareResp.qrcodeurl)
                        }
                    }.map {
                        KLog.info("CallPriceGoods", "getContentBitmap result:$it")
                        shareTaskObserver.renderToBitmap(it, 375f, 560f)
                    }

    /**
     * The layout is inflated when Observable.just is evaluated, on the caller's thread.
     * subscribeOn only moves the emission and the doOnNext text binding onto the main thread.
     * firstOrError turns the first rendered bitmap into the Single, or an error if nothing is
     * emitted.
     */
    override fun getMiniProgramBitmap(context: Context, shareResp: GoodsShareResp): Single<Bitmap> =
            Observable.just(LayoutInflater.from(context).inflate(R.layout.layout_mini_program_share_goods_call_price, null))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        it.findViewById<TextView>(R.id.priceTv).also { tv ->
                            tv.text = shareResp.spuinfo.priceSpan
                        }
                        it.findViewById<TextView>(R.id.callDiscountTv).also { tv ->
                            tv.text = shareResp.actInfo?.fixedPriceTitle
                        }
                    }.observeOn(Schedulers.io())
                    .flatMap {
                        it.findViewById<ImageView>(R.id.miniGoodsImg).let { iv ->
                            shareTaskObserver.observeLoad(it, iv, R.drawable.pic_defaultgraph, shareResp.spuinfo.imgurl)
                        }
                    }
                    .map {
                        KLog.info("CallPriceGoods", "getMiniProgramBitmap miniBrandImg result:$it")
                        // After capture, the view is detached from any parent it gained. The
                        // nullable cast lets a view without a parent pass through.
                        shareTaskObserver.renderToBitmap(it).also { _ ->
                            (it.parent as ViewGroup?)?.removeView(it)
                        }
                    }
                    .firstOrError()
}
