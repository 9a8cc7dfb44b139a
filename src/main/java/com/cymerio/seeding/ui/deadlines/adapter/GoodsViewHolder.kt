/*
 * Holds the views of one PanicBuyGoodsAdapter grid cell, looked up once per holder. Each id must
 * exist in list_item_panic_buy, since a missing view fails its non-null field when the holder is
 * built.
 */
package com.cymerio.seeding.ui.deadlines.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val goodsImage: ImageView = itemView.findViewById(R.id.ivGoodsImg)
    val activePrice: TextView = itemView.findViewById(R.id.tvActiveGoodsPrice)
    val award: TextView = itemView.findViewById(R.id.tvGoodsAward)
    val selloutLayout: RelativeLayout = itemView.findViewById(R.id.rlGoodsSellout)
    val priceLayout: RelativeLayout = itemView.findViewById(R.id.rlGoodsPrice)
}
