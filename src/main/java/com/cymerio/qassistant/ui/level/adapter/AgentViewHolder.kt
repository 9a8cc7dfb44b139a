/*
 * Caches the name, join-count and join-button views of one agent row so AgentAdapter can bind them
 * without repeated lookups.
 */
package com.cymerio.qassistant.ui.level.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R

class AgentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById(R.id.tvQianmengName)
    val joinNumView: TextView = itemView.findViewById(R.id.tvJoinNum)
    val joinButton: TextView = itemView.findViewById(R.id.btnJoinQianmeng)
}
