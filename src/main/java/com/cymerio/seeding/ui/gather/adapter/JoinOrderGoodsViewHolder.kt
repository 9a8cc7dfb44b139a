/*
 * Holds the views of one goods row. Each view is found by id once, when the holder is constructed,
 * and the adapter reads the public fields on every bind. contentLayout is private and is not read
 * in this class.
 */
package com.cymerio.seeding.ui.gather.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.seeding.R
import com.cymerio.ui.widget.ImagesOffsetContainer

class JoinOrderGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val contentLayout: RelativeLayout = itemView.findViewById(R.id.rlGoodsContent)
    val goodsImage: ImageView = itemView.findViewById(R.id.ivGoodsImg)
    val goodsName: TextView = itemView.findViewById(R.id.tvGoodsName)
    val sellingPrice: TextView = itemView.findViewById(R.id.tvSellingPrice)
    val purchasePrice: TextView = itemView.findViewById(R.id.tvPurchasePrice)
    val headsContainer: ImagesOffsetContainer = itemView.findViewById(R.id.ivMoreHead)
    val shareNum: TextView = itemView.findViewById(R.id.tvShareNum)
    val shareEarnButton: TextView = itemView.findViewById(R.id.btnShareEarn)
    val selfPurchaseButton: TextView = itemView.findViewById(R.id.btnSelfPurchase)
    /**
     * The adapter sets this to GONE on each bind.
     */
    val topImage: ImageView = itemView.findViewById(R.id.ivTopImg)
}
