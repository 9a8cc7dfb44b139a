/*
 * Holds the views of one ActivityPanicBuyingAdapter row, looked up once when the holder is created
 * so that binds don't search the layout again. Each id must exist in
 * list_item_activity_panic_buying, because a missing view fails its non-null field at
 * construction.
 */
package com.cymerio.seeding.ui.deadlines.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class BuyingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val goodsImage: ImageView = itemView.findViewById(R.id.ivGoodsImg)
    val goodsName: TextView = itemView.findViewById(R.id.tvGoodsName)
    val oldPrice: TextView = itemView.findViewById(R.id.tvGoodsOldPrice)
    val activePrice: TextView = itemView.findViewById(R.id.tvActiveGoodsPrice)
    val award: TextView = itemView.findViewById(R.id.goodsAwardTv)
    val shareButton: TextView = itemView.findViewById(R.id.btnNowShare)
    val selloutLayout: RelativeLayout = itemView.findViewById(R.id.rlGoodsSellout)
}
