/*
 * Lists goods with an image, name and price, plus two action buttons per row when showActions was
 * true at construction. setData replaces the list and removeGoods drops one item, and each
 * refreshes all rows. Clicks on a row or its buttons go to the listener from setListener, which is
 * read at click time, so clicks before it is set do nothing.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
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

// 发布助手商品库Adapter
class SendGoodsAdapter(private val showActions : Boolean) : RecyclerView.Adapter<GoodsViewHolder>() {
    private var listener: OnClickItemListener? = null
    private var goods = mutableListOf<GoodsModel>()
    /**
     * Built once and shared by all rows. Images are center cropped first, then their corners are
     * rounded by 4 dp converted to pixels, with no margin.
     */
    private val imageTransform = MultiTransformation<Bitmap>(CenterCrop(),
            RoundedCornersTransformation(dp2Px(RuntimeInfo.appContext, 4f),
                    0))

    override fun getItemCount(): Int {
        return goods.size
    }

    fun setData(list: List<GoodsModel>) {
        goods.clear()
        goods.addAll(list)
        notifyDataSetChanged()
    }

    fun removeGoods(goods: GoodsModel) {
        // Refreshes only when the item was found and removed, so an absent item changes nothing.
        if (this.goods.remove(goods)) {
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_send_goods, parent, false)
        return GoodsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: GoodsViewHolder, position: Int) {
        val item = goods[position]
        // Glide shows the placeholder until the image loads, and loading into the same recycled
        // view replaces its earlier request.
        Glide.with(holder.goodsImage)
                .load(item.url)
                .transform(imageTransform)
                .placeholder(R.drawable.pic_defaultgraph)
                .into(holder.goodsImage)
        holder.goodsName.text = item.goodsName
        holder.itemView.setOnClickListener { listener?.onItemClick(item) }
        // With showActions false, both buttons are GONE and no click handlers are attached to
        // them.
        holder.changePicButton.visibility = if (showActions) View.VISIBLE else View.GONE
        holder.deleteButton.visibility = if (showActions) View.VISIBLE else View.GONE
        if (showActions) {
            holder.changePicButton.setOnClickListener { listener?.onItemRemove(item) }
            holder.deleteButton.setOnClickListener { listener?.onItemEdit(item) }
        }
        // setSalarySpan builds the price text from both the price range and the salary range.
        holder.priceText.setSalarySpan(item.priceRange, item.salaryRange)
    }

    fun setListener(listener: OnClickItemListener) {
        this.listener = listener
    }
}
