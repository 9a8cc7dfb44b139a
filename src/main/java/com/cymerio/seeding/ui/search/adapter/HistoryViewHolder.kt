/*
 * Holds one history row's text view, found once by id so each later bind reuses it.
 */
package com.cymerio.seeding.ui.search.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val wordsView: TextView = itemView.findViewById(R.id.words)
}
