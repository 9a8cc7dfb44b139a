/*
 * Holds the views of one material row, looked up by id once when the holder is built, so binding a
 * row needs no further lookups. The layout must define every id used here; a missing id makes
 * findViewById return null, and the non-null property types then fail when the holder is created.
 */
package com.cymerio.qassistant.ui.material.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R

class MaterialViewHolder(item: View) : RecyclerView.ViewHolder(item) {
    val goodsContent: RelativeLayout = item.findViewById(R.id.rlGoodsContent)
    val goodsImage: ImageView = item.findViewById(R.id.ivGoodsImg)
    val incomeText: TextView = item.findViewById(R.id.tvGoodsIncome)
    val goodsName: TextView = item.findViewById(R.id.tvGoodsName)
    val priceRange: TextView = item.findViewById(R.id.tvGoodsPriceRange)

    val userNick: TextView = item.findViewById(R.id.tvUserNick)
    val contentText: TextView = item.findViewById(R.id.tvMaterialContent)
    val imagesLayout: GridLayout = item.findViewById(R.id.imagesLayout)
    val saveButton: TextView = item.findViewById(R.id.btnSaveMaterial)
}
