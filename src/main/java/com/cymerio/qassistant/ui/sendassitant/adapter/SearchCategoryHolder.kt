/*
 * Holds the title TextView of a search category row, found by id once when the holder is created.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

class SearchCategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val titleTv: TextView = itemView.findViewById(R.id.titleTv)
}
