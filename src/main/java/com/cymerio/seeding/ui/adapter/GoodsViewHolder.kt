/*
 * Holds the views of a goods row, looked up once per holder: image, name, price text and a bind
 * button.
 */
package com.cymerio.seeding.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.seeding.R

class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val goodsImg = itemView.findViewById<ImageView>(R.id.goodsImg)
    val goodsNameTv = itemView.findViewById<TextView>(R.id.goodsNameTv)
    val bindBtn = itemView.findViewById<TextView>(R.id.bindBtn)
    val priceTv = itemView.findViewById<TextView>(R.id.priceTv)
}
