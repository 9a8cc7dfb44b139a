/*
 * Caches the video tile's thumbnail and delete button by the same ids as the picture tile; a
 * missing id throws at creation.
 */
package com.cymerio.seeding.ui.publish.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val picImg = itemView.findViewById<ImageView>(R.id.picImg)!!
    val closeBtn = itemView.findViewById<View>(R.id.closeBtn)!!
}
