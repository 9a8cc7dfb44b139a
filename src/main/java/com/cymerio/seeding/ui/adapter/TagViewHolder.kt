/*
 * Holds the tag text and remove button of one tag row; both are looked up once, when the row is
 * created.
 */
package com.cymerio.seeding.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tagText: TextView = itemView.findViewById(R.id.tagTv)
    val removeButton: View = itemView.findViewById(R.id.removeBtn)
}
