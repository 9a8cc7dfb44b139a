/*
 * Looks up every view of a material list row once, when the holder is built, and exposes each one
 * as a read-only field for MaterialAdapter to fill. On every bind the adapter sets text, images,
 * visibility and click handlers through these fields, so the holder itself keeps no item state.
 * Views for the normal goods layout and for the lucky-bag layout sit side by side, and the bind
 * step decides which group is visible. The countdown text views are not held here; the adapter
 * looks them up from itemView.
 */
package com.cymerio.seeding.ui.material.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.seeding.R
import com.cymerio.ui.widget.ImagesOffsetContainer

/**
 * 素材列表Item
 */
class MaterialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val contentLayout: RelativeLayout = itemView.findViewById(R.id.rlGoodsContent)
    val goodsImage: ImageView = itemView.findViewById(R.id.ivGoodsImg)
    val goodsName: TextView = itemView.findViewById(R.id.tvGoodsName)
    val sellingPrice: TextView = itemView.findViewById(R.id.tvSellingPrice)

    val purchasePrice: TextView = itemView.findViewById(R.id.tvPurchasePrice)
    val recommendView: TextView = itemView.findViewById(R.id.tvGoodsRecommend)
    val hotSaleLayout: RelativeLayout = itemView.findViewById(R.id.rlGoodsHotSale)
    val headsContainer: ImagesOffsetContainer = itemView.findViewById(R.id.ivMoreHead)
    val shareNumView: TextView = itemView.findViewById(R.id.tvShareNum)
    val shareEarnButton: TextView = itemView.findViewById(R.id.btnShareEarn)
    val selfPurchaseButton: TextView = itemView.findViewById(R.id.btnSelfPurchase)
    val topImage: ImageView = itemView.findViewById(R.id.ivTopImg)
    val shareCountLayout: RelativeLayout = itemView.findViewById(R.id.rlShareCount)

    // lucky bag
    val countTimeLayout: LinearLayout = itemView.findViewById(R.id.layoutCountTime)
    val shareLuckyBagButton: TextView = itemView.findViewById(R.id.btnShareLuckyBag)
    val selloutLayout: RelativeLayout = itemView.findViewById(R.id.rlGoodsSellout)
}
