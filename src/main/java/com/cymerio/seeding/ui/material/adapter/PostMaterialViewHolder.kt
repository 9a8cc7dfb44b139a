/*
 * Holds the views of one post-material list row, looked up by id once when the holder is built so
 * that binding code can reuse them each time the row is recycled.
 */
package com.cymerio.seeding.ui.material.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.seeding.R
import com.cymerio.ui.widget.ImagesOffsetContainer

class PostMaterialViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each field is declared non-null, so an inflated layout that lacks one of these ids fails at
     * construction instead of later during binding.
     */
    val goodsContent: RelativeLayout = itemView.findViewById(R.id.rlGoodsContent)
    val goodsImage: ImageView = itemView.findViewById(R.id.ivGoodsImg)
    val income: TextView = itemView.findViewById(R.id.tvGoodsIncome)
    val platformAward: TextView = itemView.findViewById(R.id.tvGoodsPlatformAward)
    val goodsName: TextView = itemView.findViewById(R.id.tvGoodsName)
    val priceRange: TextView = itemView.findViewById(R.id.tvGoodsPriceRange)
    /**
     * moreHead is typed as the custom ImagesOffsetContainer, so the view with this id must be that
     * widget.
     */
    val moreHead: ImagesOffsetContainer = itemView.findViewById(R.id.ivMoreHead)
    val shareNum: TextView = itemView.findViewById(R.id.tvShareNum)
    /**
     * The share buttons are typed as TextView, so the layout must give these ids TextView views or
     * subclasses, or the assignment fails with a cast error.
     */
    val shareFriend: TextView = itemView.findViewById(R.id.btnShareFriend)
    val shareFriendArea: TextView = itemView.findViewById(R.id.btnShareFriendArea)
    val nowShare: TextView = itemView.findViewById(R.id.btnNowShare)
    val shareCount: RelativeLayout = itemView.findViewById(R.id.rlShareCount)
    val publishShare: TextView = itemView.findViewById(R.id.btnPublishShare)
    val lookShareMaterial: TextView = itemView.findViewById(R.id.btnLookShareMaterial)
}
