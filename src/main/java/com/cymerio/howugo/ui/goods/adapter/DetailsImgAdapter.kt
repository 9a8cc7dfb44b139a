/*
 * Feeds a RecyclerView with one row per image URL, followed by one blank spacer row. setData
 * replaces the whole list and redraws every row. onBindViewHolder loads each URL with Glide, and a
 * tap hands the row position and the whole list to the listener set by setListener.
 */
package com.cymerio.howugo.ui.goods.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymerio.goods.R
import com.cymerio.howugo.ui.goods.OnClickGoodsImageListener

/**
 * 商品详情大图适配器
 */
class DetailsImgAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: OnClickGoodsImageListener? = null
    private val images = mutableListOf<String>()

    fun setListener(listener: OnClickGoodsImageListener) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        // The spacer sits at the one position that equals the list size. With 3 images, positions
        // 0 to 2 are type 0 and position 3 is type 1.
        return if (images.size == position) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_simple_img, parent, false)
            SimpleImageHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_image_space, parent, false)
            SpaceHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        // The extra slot is the spacer, so an empty list still shows one row.
        return images.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            Glide.with(holder.itemView)
                    .load(images[position])
                    .placeholder(R.drawable.pic_defaultgraph2)
                    .error(R.drawable.pic_defaultgraph2)
                    .into((holder as SimpleImageHolder).imageView)
            holder.itemView.setOnClickListener {
                listener?.onGoodsImageClick(position, images)
            }
        }
    }

    fun setData(imageList: List<String>){
        images.clear()
        images.addAll(imageList)
        notifyDataSetChanged()
    }
}
