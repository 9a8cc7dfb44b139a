/*
 * Builds the goods share card in three forms: inside a dialog's container, as an off-screen share
 * bitmap, and as a separate mini-program bitmap. The dialog form inflates the card into the given
 * parent and lets Glide fill its images. Both bitmap forms inflate a detached view on the main
 * thread, then let the shared ShareTaskObserver load each image on the io scheduler and render the
 * view. In the content form, the goods image stage runs before the QR code stage.
 */
package com.cymerio.howugo.share.activity

import android.content.Context
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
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

class NormalGoodsState : IGoodsState {
    /**
     * One observer instance serves both bitmap pipelines, so concurrent calls share it.
     */
    private val shareTaskObserver = ShareTaskObserver()
    override fun renderContent(parent: ViewGroup, dialog: ShareGoodsDialog, shareResp: GoodsShareResp) {
        // With attachToRoot true, the layout is added to parent and inflate returns parent itself,
        // so the lookups below search the whole container.
        val shareView = LayoutInflater.from(parent.context)
            .inflate(R.layout.include_share_goods_dialog, parent, true)
        shareView.findViewById<ImageView>(R.id.goodsImg).let {
            Glide.with(parent)
                .load(shareResp.spuinfo.imgurl)
                .centerCrop()
                .into(it)
        }
        shareView.findViewById<TextView>(R.id.priceTv).text = shareResp.spuinfo.priceSpan
        shareView.findViewById<TextView>(R.id.originPriceTv).text = shareResp.spuinfo.showPriceSpan
        shareView.findViewById<TextView>(R.id.goodsNameTv).text = shareResp.spuinfo.name
        shareView.findViewById<ImageView>(R.id.qrcodeImg).let {
            Glide.with(parent)
                .load(shareResp.qrcodeurl)
                .into(it)
        }
        shareView.findViewById<TextView>(R.id.goodsTitleImg).apply {
            // The title changes to the lucky-goods text only when the dialog carries a "luckyId"
            // argument; otherwise the layout's default title stays.
            dialog.arguments?.getString("luckyId")?.let {
                setText(R.string.share_lucky_goods_dialog_title)
            }
        }
    }

    override fun getContentBitmap(parent: ViewGroup, shareResp: GoodsShareResp, shareActionId: String): Observable<Bitmap> {

        // The layout id is the single emitted item; inflating it with a null root leaves the view
        // detached, and only the text is filled on the main thread.
        return Observable.just(R.layout.include_share_goods_dialog).observeOn(AndroidSchedulers.mainThread())
            .map {
                val inflate = LayoutInflater.from(parent.context)
                    .inflate(it, null)
                inflate.findViewById<TextView>(R.id.priceTv).text = shareResp.spuinfo.priceSpan
                inflate.findViewById<TextView>(R.id.originPriceTv).text = shareResp.spuinfo.showPriceSpan
                inflate.findViewById<TextView>(R.id.goodsNameTv).text = shareResp.spuinfo.name
                inflate
            }.observeOn(Schedulers.io()).flatMap {
                KLog.info(category = "NormalGoods", msgFmt = "getContentBitmap goodsImg result:${it}")
                shareTaskObserver.observeLoad(
                    it, it.findViewById<ImageView>(R.id.goodsImg), R.drawable.pic_defaultgraph2, shareResp.spuinfo.imgurl
                )
            }.observeOn(Schedulers.io()).flatMap {
                KLog.info(category = "NormalGoods", msgFmt = "getShareGoods qrCode result:${it}")

                shareTaskObserver.observeLoad(
                    it, it.findViewById<ImageView>(R.id.qrcodeImg), R.drawable.pic_defaultgraph2, shareResp.qrcodeurl
                )
            }.map {
                KLog.info(category = "NormalGoods", msgFmt = "getContentBitmap result:${it}")
                // The size arguments work out to 375f by 533f, which is half of 750 by 1066.
                shareTaskObserver.renderToBitmap(it, 750 / 2f, 1066 / 2f)
            }
    }

    override fun getMiniProgramBitmap(context: Context, shareResp: GoodsShareResp): Single<Bitmap> {

        // Observable.just evaluates its argument eagerly, so the layout is inflated on the calling
        // thread when this method runs; subscribeOn moves only the emission and the styling below
        // to the main thread.
        return Observable.just(
            LayoutInflater.from(context)
                .inflate(R.layout.layout_mini_program_share_goods, null)
        ).subscribeOn(AndroidSchedulers.mainThread()).doOnNext {
            it.findViewById<TextView>(R.id.priceTv).apply {
                val sp = SpannableString(shareResp.spuinfo.priceSpan)
                // Shrinks only the first price character to 14dp, because the true flag means
                // density-independent units; the price text therefore needs at least one character
                // for this range.
                sp.setSpan(AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = sp
            }
            it.findViewById<TextView>(R.id.originPriceTv).apply {
                val sp = SpannableString(shareResp.spuinfo.showPriceSpan)
                sp.setSpan(StrikethroughSpan(), 0, sp.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = sp
            }
        }.observeOn(Schedulers.io()).flatMap {
            shareTaskObserver.observeLoad(
                it, it.findViewById<ImageView>(R.id.miniGoodsImg), R.drawable.pic_defaultgraph, shareResp.spuinfo.imgurl
            )
        }.map {
            KLog.info(category = "NormalGoods", msgFmt = "getMiniProgramBitmap miniBrandImg result:${it}")
            val bitmap = shareTaskObserver.renderToBitmap(it)
            (it.parent as ViewGroup?)?.removeView(it)
            bitmap
        }.firstOrError()
    }
}
