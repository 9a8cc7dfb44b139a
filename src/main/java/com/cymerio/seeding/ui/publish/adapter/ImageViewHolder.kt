/*
 * Caches one picture tile's thumbnail and delete button; the !! assertions throw at creation if
 * the layout lacks either id.
 */
package com.cymerio.seeding.ui.publish.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val picImg = itemView.findViewById<ImageView>(R.id.picImg)!!
    val closeBtn = itemView.findViewById<View>(R.id.closeBtn)!!
}
