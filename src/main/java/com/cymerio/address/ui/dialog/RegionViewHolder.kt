/*
 * Holds the region_tv TextView of one row in the region list for binding.
 */
package com.cymerio.address.ui.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.address.R

class RegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById(R.id.region_tv)
}
