/*
 * Holds the title text of a search category row, looked up once at creation.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class SearchCategoryHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val titleText: TextView = itemView.findViewById(R.id.titleTv)
}
