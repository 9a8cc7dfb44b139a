/*
 * Caches the description text and image grid of a sample row so each is looked up only once, when
 * the row is inflated.
 */
package com.cymerio.seeding.ui.moments.adapter

import android.view.View
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class MomentsSampleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val descText: TextView = itemView.findViewById(R.id.descTv)
    val imagesLayout: GridLayout = itemView.findViewById(R.id.imagesLayout)
}
