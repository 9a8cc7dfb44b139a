/*
 * Looks up the views of one moments item row once, when the holder is created, so
 * MomentsDetailsAdapter can bind the text, image grid, state icon and author without searching the
 * views again.
 */
package com.cymerio.seeding.ui.moments.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class MomentsDetailsViewHolder internal constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val descTv: TextView = itemView.findViewById(R.id.descTv)
    val imagesLayout: GridLayout = itemView.findViewById(R.id.imagesLayout)
    val goodsTv: TextView = itemView.findViewById(R.id.goodsTv)
    val goodsNumber: TextView = itemView.findViewById(R.id.goodsNumber)
    val send2UsersTv: TextView = itemView.findViewById(R.id.send2UsersTv)
    val stateImg: ImageView = itemView.findViewById(R.id.stateImg)
    val authorTv: TextView = itemView.findViewById(R.id.authorTv)
}
