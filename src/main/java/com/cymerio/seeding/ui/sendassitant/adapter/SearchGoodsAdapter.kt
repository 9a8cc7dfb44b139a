/*
 * Lists search result goods, each with a rounded image, name, price text and send button. The
 * goods list is the only state. clear and setData replace its contents and refresh the whole list.
 * Row taps go to onGoodsClick and send button taps to onGoodsAction, on the listener set through
 * setListener. With no listener set, taps do nothing.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.sendassitant.model.GoodsModel
import com.cymerio.seeding.ui.sendassitant.view.setSalarySpan
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class SearchGoodsAdapter : RecyclerView.Adapter<SearchGoodsViewHolder>() {

    private var listener: OnClickGoodsListener? = null
    val goods = mutableListOf<GoodsModel>()
    /**
     * Applies a centre crop, then 4dp rounded corners. It is built once and shared by every row.
     */
    val transformation = MultiTransformation<Bitmap>(
        CenterCrop(),
        RoundedCornersTransformation(dp2Px(RuntimeInfo.appContext, 4f), 0)
    )

    fun clear() {
        goods.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return goods.size
    }

    fun setData(list: List<GoodsModel>) {
        goods.clear()
        goods.addAll(list)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnClickGoodsListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchGoodsViewHolder {
        return SearchGoodsViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_assistant_search_goods, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SearchGoodsViewHolder, position: Int) {
        val item = goods[position]
        // The placeholder shows while item.url loads.
        Glide.with(holder.goodsImg)
            .load(item.url)
            .transform(transformation)
            .placeholder(R.drawable.pic_defaultgraph)
            .into(holder.goodsImg)
        holder.goodsName.text = item.goodsName
        // The handlers capture this item, so they are set again on every bind as rows are
        // recycled.
        holder.itemView.setOnClickListener {
            listener?.onGoodsClick(item)
        }
        holder.sendBtn.setOnClickListener {
            listener?.onGoodsAction(item)
        }
        // Fills the price view from priceRange and salaryRange.
        holder.price.setSalarySpan(item.priceRange, item.salaryRange)
    }

}
