/*
 * Lists GoodsModel search results with image, name and price. Each tap passes the row's item to
 * OnClickGoodsListener, through one callback for the whole row and another for its send button.
 * setGoods replaces the list and clearGoods empties it, and each is followed by a full rebind.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2px
import com.cymerio.qassistant.ui.sendassitant.model.GoodsModel
import com.cymerio.qassistant.ui.sendassitant.view.setSalarySpan

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class SearchGoodsAdapter : RecyclerView.Adapter<SearchGoodsViewHolder>() {

    private val goods = mutableListOf<GoodsModel>()

    override fun getItemCount(): Int {
        return goods.size
    }

    /**
     * Replaces the current results rather than appending to them.
     */
    fun setGoods(list: List<GoodsModel>) {
        goods.clear()
        goods.addAll(list)
        notifyDataSetChanged()
    }

    val transformation = MultiTransformation<Bitmap>(
            CenterCrop(),
            RoundedCornersTransformation(dp2px(RuntimeInfo.getContext(), 4f), 0)
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchGoodsViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(2131427519, parent, false)
        return SearchGoodsViewHolder(v)
    }

    fun clearGoods() {
        goods.clear()
        notifyDataSetChanged()
    }


    private var listener: OnClickGoodsListener ?= null
    fun setListener(listener: OnClickGoodsListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: SearchGoodsViewHolder, position: Int) {
        val item = goods[position]
        Glide.with(holder.goodsImg)
                .load(item.url)
                .transform(transformation)
                .placeholder(2131165587)
                .into(holder.goodsImg)
        holder.goodsName.text = item.goodsName
        // The listeners capture the item itself rather than the position, so they stay tied to the
        // goods bound to this row.
        holder.itemView.setOnClickListener {
            listener?.onGoodsClick(item)
        }
        holder.sendBtn.setOnClickListener {
            listener?.onSendClick(item)
        }
        // setSalarySpan gets both priceRange and salaryRange to build the price text.
        holder.priceTv.setSalarySpan(item.priceRange, item.salaryRange)
    }


}
