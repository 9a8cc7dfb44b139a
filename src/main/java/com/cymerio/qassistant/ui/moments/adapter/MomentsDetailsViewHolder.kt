/*
 * Holds the views of one detail row, looked up once by id when the holder is created.
 * MomentsDetailsAdapter binds text, focus handling, click listeners and the image grid onto these
 * views each time the row is shown.
 */
package com.cymerio.qassistant.ui.moments.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R

class MomentsDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Its tag carries the row position, which the adapter's focus listener reads back.
     */
    val descText: TextView = itemView.findViewById(R.id.descTv)
    /**
     * The adapter empties and refills this grid on every bind.
     */
    val imagesLayout: GridLayout = itemView.findViewById(R.id.imagesLayout)
    val goodsText: TextView = itemView.findViewById(R.id.goodsTv)
    val goodsNumber: TextView = itemView.findViewById(R.id.goodsNumber)
    val sendToUsersText: TextView = itemView.findViewById(R.id.send2UsersTv)
    val stateImage: ImageView = itemView.findViewById(R.id.stateImg)
    val authorText: TextView = itemView.findViewById(R.id.authorTv)
}
