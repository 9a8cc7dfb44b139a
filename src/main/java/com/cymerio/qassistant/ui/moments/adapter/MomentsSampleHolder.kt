/*
 * Holds the description text and the image grid of one sample row, looked up once when the holder
 * is created.
 */
package com.cymerio.qassistant.ui.moments.adapter

import android.view.View
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R

class MomentsSampleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val descText: TextView = itemView.findViewById(R.id.descTv)
    val imagesLayout: GridLayout = itemView.findViewById(R.id.imagesLayout)
}
