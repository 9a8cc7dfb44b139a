/*
 * Shows goods search results in a RecyclerView, followed by one footer row whose visibility the
 * caller toggles. View type 0 is a goods row bound from goodsList and type 1 is the footer, which
 * is counted only when the list is not empty. setData replaces the list and appendGoods extends
 * it, each redrawing the whole list. Tapping a row opens the goods detail route, while the row's
 * button goes to the optional click listener.
 */
package com.cymerio.seeding.ui.adapter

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
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.model.GoodsModel
import com.cymerio.seeding.ui.view.setSalarySpan
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class SearchSeedingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var footerVisible = false
    private var goodsList = mutableListOf<GoodsModel>()
    private var clickListener: OnClickItemListener? = null
    /**
     * Built once and shared by every row: center crop first, then 4 dp rounded corners.
     */
    private val imageTransformation = MultiTransformation(CenterCrop(), RoundedCornersTransformation(dp2Px(RuntimeInfo.appContext, 4f), 0))

    /**
     * Example: 5 goods give 6 items, with position 5 as the footer; an empty list gives 0 items,
     * so no footer is shown.
     */
    override fun getItemCount(): Int = if (goodsList.size == 0) 0 else goodsList.size + 1

    // 0: 商品, 1: 底部
    override fun getItemViewType(position: Int): Int =
            if (position < goodsList.size) 0 else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> bindTypeViewHolder(holder as GoodsViewHolder, position)
            else -> holder.itemView.visibility = if (footerVisible) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> GoodsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_seeding_search_goods, parent, false))
            else -> FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_seeding_footer, parent, false))
        }
    }

    fun setData(list: List<GoodsModel>) {
        goodsList.clear()
        goodsList.addAll(list)
        notifyDataSetChanged()
    }

    fun setFooterVisible(visible: Boolean) {
        // Does not notify the adapter, so the new value is applied only when the footer row is
        // next bound.
        footerVisible = visible
    }

    fun appendGoods(list: List<GoodsModel>) {
        goodsList.addAll(list)
        // Redraws every row, not just the appended range.
        notifyDataSetChanged()
    }

    fun setClickListener(listener: OnClickItemListener) {
        clickListener = listener
    }

    fun getGoodsCount() = goodsList.size

    private fun bindTypeViewHolder(holder: GoodsViewHolder, position: Int) {
        val model = goodsList[position]
        // Both placeholder and error use the same default picture, so a missing or failed imageUrl
        // looks the same as one still loading.
        Glide.with(holder.goodsImg)
                .load(model.imageUrl)
                .transform(imageTransformation)
                .placeholder(R.drawable.pic_defaultgraph2)
                .error(R.drawable.pic_defaultgraph2)
                .into(holder.goodsImg)

        holder.goodsNameTv.text = model.name

        holder.itemView.setOnClickListener {
            // The route receives the id converted by toIntOrZero under the key goodsId.
            ARouter.getInstance().build("/goods/details")
                    .withInt("goodsId", model.id.toIntOrZero())
                    .navigation()
        }

        holder.bindBtn.setOnClickListener {
            clickListener?.onClickItem(model)
        }

        holder.priceTv.setSalarySpan(model.price, model.salary)

        // The button is hidden when no listener has been set by the time this row is bound.
        if (clickListener == null) {
            holder.bindBtn.visibility = View.GONE
        }
    }
}
