/*
 * Holds the image, name, send button and price views of a SearchGoodsAdapter row, looked up once
 * when the holder is created; the adapter sets both click listeners on each bind.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

class SearchGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val goodsImg: ImageView = itemView.findViewById(R.id.goodsImg)
    val goodsName: TextView = itemView.findViewById(R.id.goodsNameTv)
    val sendBtn: View = itemView.findViewById(R.id.sendBtn)
    val priceTv: TextView = itemView.findViewById(R.id.priceTv)
}
