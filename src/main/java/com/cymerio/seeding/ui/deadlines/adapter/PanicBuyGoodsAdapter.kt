/*
 * Fills one page's grid of flash-sale goods. updateGoods swaps in a new list together with the
 * income flag, then redraws. Each bind picks the price background from that flag, toggles the
 * sold-out overlay, loads the image, and sets the price span and award text. Tapping a cell opens
 * goods details by spuid.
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
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.deadlines.model.FlashSaleInfo
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PanicBuyGoodsAdapter : RecyclerView.Adapter<GoodsViewHolder>() {

    /**
     * Created once and reused for every image: a center crop, then rounded corners with a
     * dp2Px(4f) radius and zero margin.
     */
    private val transformation = MultiTransformation<Bitmap>(
        CenterCrop(),
        RoundedCornersTransformation(dp2Px(RuntimeInfo.appContext, 4f), 0)
    )

    private var goodsList: MutableList<FlashSaleInfo> = ArrayList()

    private var showIncome = false

    fun updateGoods(goodsList: List<FlashSaleInfo>, showIncome: Boolean) {
        this.goodsList.clear()
        // The incoming list may be a subList view of the pager's list. Its elements are copied
        // into this adapter's own list, so later changes to the source show only after the next
        // updateGoods.
        this.goodsList.addAll(goodsList)
        this.showIncome = showIncome
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return goodsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_panic_buy, parent, false)
        return GoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: GoodsViewHolder, position: Int) {
        val goodsInfo = goodsList[position]
        // Both branches set a background because holders are recycled and must not keep the
        // previous cell's choice.
        if (showIncome) {
            holder.priceLayout.setBackgroundResource(R.drawable.shape_panic_green_income_bg)
        } else {
            holder.priceLayout.setBackgroundResource(R.drawable.shape_panic_income_bg)
        }
        holder.selloutLayout.visibility = if (goodsInfo.isSellout()) View.VISIBLE else View.GONE
        // into(goodsImage) replaces any earlier request on the same image view, so a recycled cell
        // does not show a previous item's picture.
        Glide.with(holder.itemView)
            .load(goodsInfo.turnurl)
            .placeholder(R.drawable.pic_defaultgraph2)
            .error(R.drawable.pic_defaultgraph2)
            .transform(transformation)
            .into(holder.goodsImage)
        holder.activePrice.text = goodsInfo.getActivePriceSpan()

        holder.award.run {
            text = goodsInfo.getGoodsAward()
        }

        holder.itemView.setOnClickListener {
            ARouter.getInstance().build("/goods/details")
                .withInt("goodsId", goodsInfo.spuid)
                .navigation()
        }
    }
}
