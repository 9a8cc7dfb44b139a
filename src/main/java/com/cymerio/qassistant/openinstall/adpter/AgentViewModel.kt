/*
 * Holds one item_agent row's name text and sign button, looked up once when the holder is created,
 * for AgentAdapter to fill.
 */
package com.cymerio.qassistant.openinstall.adpter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R

class AgentViewModel(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val nameTv: TextView = itemView.findViewById(R.id.nameTv)
    val signBtn: TextView = itemView.findViewById(R.id.signBtn)
}
