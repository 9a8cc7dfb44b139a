/*
 * Caches the text view of one label item; creation throws if the layout lacks it.
 */
package com.cymerio.seeding.ui.publish.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val words = itemView.findViewById<TextView>(R.id.words)!!
}
