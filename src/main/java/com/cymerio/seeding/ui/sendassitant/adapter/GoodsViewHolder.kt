/*
 * Looks up the views of a goods row once at creation: image, name, price, and the delete and
 * change-picture buttons. Each id must exist in the inflated layout for these non-null properties
 * to initialise.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val goodsImage: ImageView = itemView.findViewById(R.id.goodsImg)
    val goodsName: TextView = itemView.findViewById(R.id.goodsNameTv)
    val deleteButton: View = itemView.findViewById(R.id.deleteBtn)
    val changePicButton: View = itemView.findViewById(R.id.changePicBtn)
    val priceText: TextView = itemView.findViewById(R.id.priceTv)
}
