/*
 * Holds the views of an article list item, looked up once when the holder is created, so binding
 * code can set them directly. The views cover the author avatar, nickname, description, time, an
 * image grid, topic tags, goods text and count, and a use button. imageSize gives the base size
 * for the image grid.
 */
package com.cymerio.seeding.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.seeding.R

class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Four fifths of the screen width, worked out on first read with integer math: a 1080 px wide
     * screen gives 864.
     */
    val imageSize by lazy {
        ScreenUtils.getScreenWidth() * 4 / 5
    }
    val avatarImg = itemView.findViewById<ImageView>(R.id.avatarImg)
    val nickTv = itemView.findViewById<TextView>(R.id.nickTv)
    val descTv = itemView.findViewById<TextView>(R.id.descTv)
    val timeTv = itemView.findViewById<TextView>(R.id.timeTv)
    /**
     * Image grid; its column count comes from the layout, not from this class.
     */
    val imagesLayout = itemView.findViewById<GridLayout>(R.id.imagesLayout)
    val topicLayout = itemView.findViewById<FlexboxLayout>(R.id.topicLayout)
    val goodsTv = itemView.findViewById<TextView>(R.id.goodsTv)
    val goodsNumber = itemView.findViewById<TextView>(R.id.goodsNumber)
    val useBtn = itemView.findViewById<View>(R.id.useBtn)
}
