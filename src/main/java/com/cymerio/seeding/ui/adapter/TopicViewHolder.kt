/*
 * Holds the topic name and action button of one topic row; both are looked up once, when the row
 * view is created.
 */
package com.cymerio.seeding.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class TopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById(R.id.topicNameTv)
    val actionButton: TextView = itemView.findViewById(R.id.actionBtn)
}
