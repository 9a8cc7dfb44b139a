/*
 * Holds the title text and share button of one share row; both are looked up once, when the row
 * view is created.
 */
package com.cymerio.seeding.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class ShareFriendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.tvZCTitle)
    val shareButton: TextView = itemView.findViewById(R.id.btnShareFriend)
}
