/*
 * Lists goods items, each with a rounded, center-cropped image, a name and a price line, and
 * reports taps to a listener. The list is replaced through setGoods or shrunk through removeGoods,
 * and both redraw every row. The two action buttons on each row are shown and wired only when the
 * adapter is built with showActions.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.sendassitant.model.GoodsModel
import com.cymerio.qassistant.ui.sendassitant.view.setSalarySpan

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class SendGoodsAdapter(private val showActions: Boolean) : RecyclerView.Adapter<GoodsViewHolder>() {
    private var goods: MutableList<GoodsModel> = mutableListOf()
    private var itemListener: OnClickItemListener? = null
    /**
     * Center crop runs first, then the rounded corners; the transformation is built once and
     * reused by every bind.
     */
    private val imageTransform = MultiTransformation<Bitmap>(
            CenterCrop(),
            RoundedCornersTransformation(RuntimeInfo.app().dp(4f), 0))

    override fun getItemCount() = goods.size

    fun setGoods(list: List<GoodsModel>) {
        goods.clear()
        goods.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return GoodsViewHolder(inflater.inflate(R.layout.item_send_goods, parent, false))
    }

    fun removeGoods(goodsModel: GoodsModel) {
        // Removes the first equal item and redraws only when one was found.
        if (this.goods.remove(goodsModel)) {
            notifyDataSetChanged()
        }
    }

    fun setItemListener(listener: OnClickItemListener) {
        this.itemListener = listener
    }

    override fun onBindViewHolder(holder: GoodsViewHolder, position: Int) {
        val item = goods[position]
        // Shows the loading placeholder until the image from the item url arrives.
        Glide.with(holder.goodsImg)
                .load(item.url)
                .a(imageTransform)
                .placeholder(R.drawable.img_send_goods_loading)
                .into(holder.goodsImg)

        holder.goodsName.setText(item.goodsName)

        holder.itemView.setOnClickListener {
            itemListener?.onItemSelected(item)
        }


        // Visibility is set on every bind because recycled holders keep whatever was set before.
        holder.changePicBtn.visibility = if (showActions) View.VISIBLE else View.GONE
        holder.deleteBtn.visibility = if (showActions) View.VISIBLE else View.GONE

        // With showActions false, the buttons stay gone and get no click handlers.
        if (showActions) {
            holder.changePicBtn.setOnClickListener {
                itemListener?.onItemRemoved(item)
            }
            holder.deleteBtn.setOnClickListener {
                itemListener?.onItemChanged(item)
            }
        }
        holder.priceTv.setSalarySpan(item.priceRange, item.salaryRange)
    }
}
