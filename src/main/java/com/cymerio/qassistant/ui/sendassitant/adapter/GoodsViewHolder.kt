/*
 * Caches the image, text and button views of a goods row, looked up once by id so that binding
 * code can reach them without searching the layout again.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val goodsImg: ImageView = itemView.findViewById(R.id.goodsImg)
    val goodsName: TextView = itemView.findViewById(R.id.goodsNameTv)
    val deleteBtn: View = itemView.findViewById(R.id.deleteBtn)
    val changePicBtn: View = itemView.findViewById(R.id.changePicBtn)
    val priceTv: TextView = itemView.findViewById(R.id.priceTv)
}
