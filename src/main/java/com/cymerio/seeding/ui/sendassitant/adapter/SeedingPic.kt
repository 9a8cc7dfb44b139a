package com.cymerio.seeding.ui.sendassitant.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

/**
 * Row for one picture, with a close control.
 */
class SeedingPic(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val picImg = itemView.findViewById<ImageView>(R.id.picImg)!!
    val closeBtn = itemView.findViewById<View>(R.id.closeBtn)!!
}
