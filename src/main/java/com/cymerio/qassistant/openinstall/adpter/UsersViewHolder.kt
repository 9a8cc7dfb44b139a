/*
 * Holds one row's tag TextView, looked up once when the holder is created rather than on each
 * bind.
 */
package com.cymerio.qassistant.openinstall.adpter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R

class UsersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tagView: TextView

    init {
        tagView = itemView.findViewById(R.id.tagUser)
    }
}
