/*
 * Binds flash-sale goods to rows showing an image, a name, two prices, an award label and a share
 * button. setData replaces the list and addGoods appends to it, and each is followed by a full
 * redraw. updateShowIncome only stores the flag, which the next bind uses to pick the old-price
 * text. Tapping the share button or the row routes by spuid.
 */
package com.cymerio.seeding.ui.deadlines.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.utils.formatPrice
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.deadlines.model.FlashSaleInfo
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ActivityPanicBuyingAdapter : RecyclerView.Adapter<BuyingViewHolder>() {

    private var showIncome = false
    private var goodsList: MutableList<FlashSaleInfo> = ArrayList()
    /**
     * Built once and shared by every bind: the image is center-cropped first, then its corners are
     * rounded with a dp2Px(4f) radius and no margin. It uses the app context, so it needs no view.
     */
    private val transformation = MultiTransformation<Bitmap>(
        CenterCrop(),
        RoundedCornersTransformation(dp2Px(RuntimeInfo.appContext, 4f), 0)
    )

    fun setData(goodsList: List<FlashSaleInfo>) {
        this.goodsList.run {
            clear()
            addAll(goodsList)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return goodsList.size
    }

    fun addGoods(goodsList: List<FlashSaleInfo>) {
        this.goodsList.addAll(goodsList)
        notifyDataSetChanged()
    }

    /**
     * Nothing is redrawn here, so rows already on screen keep their old price text until rebound.
     * When both the flag and the goods change, call this before setData or addGoods.
     */
    fun updateShowIncome(showIncome: Boolean) {
        this.showIncome = showIncome
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_activity_panic_buying, parent, false)
        return BuyingViewHolder(view)
    }

    override fun onBindViewHolder(holder: BuyingViewHolder, position: Int) {
        val goodsInfo = goodsList[position]
        // Visibility is set in both branches because holders are recycled; otherwise a sold-out
        // overlay would carry over to another row.
        holder.selloutLayout.visibility = if (goodsInfo.isSellout()) View.VISIBLE else View.GONE
        Glide.with(holder.itemView.context)
            .load(goodsInfo.turnurl)
            .placeholder(R.drawable.pic_defaultgraph2)
            .error(R.drawable.pic_defaultgraph2)
            .transform(transformation)
            .into(holder.goodsImage)
        holder.goodsName.text = goodsInfo.name

        // 市场价
        holder.oldPrice.text = goodsInfo.getGoodsOldPrice(showIncome)
        holder.activePrice.text = goodsInfo.activePrice.formatPrice()

        holder.award.run {
            text = goodsInfo.getGoodsAward()
            // The label is hidden when getGoodsAward returns an empty string, so an empty award
            // leaves no blank space.
            visibility = if (goodsInfo.getGoodsAward().isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // Listeners are set on every bind and capture this row's goodsInfo, so a recycled holder
        // never opens the goods of an earlier row. Share passes spuid as a String, while details
        // passes it as an Int.
        holder.shareButton.setOnClickListener {
            ARouter.getInstance().build("/share/shareMaterial")
                .withString("spuId", goodsInfo.spuid.toString())
                .navigation()
        }
        holder.itemView.setOnClickListener {
            ARouter.getInstance().build("/goods/details")
                .withInt("goodsId", goodsInfo.spuid)
                .navigation()
        }
    }
}
