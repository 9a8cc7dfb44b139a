/*
 * Holds the image, name, price and send views of one goods row. Each view is looked up by id once,
 * and the !! makes construction throw if the layout lacks one of these ids.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class SearchGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val goodsImg = itemView.findViewById<ImageView>(R.id.goodsImg)!!
    val goodsName = itemView.findViewById<TextView>(R.id.goodsNameTv)!!
    val price = itemView.findViewById<TextView>(R.id.priceTv)!!
    val sendBtn = itemView.findViewById<View>(R.id.sendBtn)!!
}
