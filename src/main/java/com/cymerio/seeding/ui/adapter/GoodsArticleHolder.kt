/*
 * Holds the views of one goods article card, looked up once per holder, for GoodsArticlesAdapter
 * to bind: description, image grid, first goods name and image, and the use button.
 */
package com.cymerio.seeding.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView

import com.cymerio.framework.device.ScreenUtils
import com.cymerio.seeding.R

class GoodsArticleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Four fifths of screen width, worked out on first use; the adapter makes each grid cell a
     * third of it, so 1080 px gives 864 and 288 px cells.
     */
    val imageSize by lazy {
        ScreenUtils.getScreenWidth() * 4 / 5
    }
    val descTv = itemView.findViewById<TextView>(R.id.descTv)
    val imagesLayout = itemView.findViewById<GridLayout>(R.id.imagesLayout)
    val goodsNameTv = itemView.findViewById<TextView>(R.id.goodsNameTv)
    val goodsImg = itemView.findViewById<ImageView>(R.id.goodsImg)
    val goodsLayout = itemView.findViewById<View>(R.id.goodsLayout)
    val useBtn = itemView.findViewById<View>(R.id.useBtn)
}
