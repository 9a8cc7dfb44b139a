/*
 * Holds the one TextView with id tagUser that both row layouts must contain.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class TagUsersViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val tagUserText: TextView = itemView.findViewById(R.id.tagUser)
}
