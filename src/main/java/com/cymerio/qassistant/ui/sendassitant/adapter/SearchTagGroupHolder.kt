/*
 * Holds the name label, tip label and choose button of one tag-group row, looked up once when the
 * holder is created.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

class SearchTagGroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameText: TextView = itemView.findViewById(R.id.nameTv)
    val tipText: TextView = itemView.findViewById(R.id.tipTv)
    val choseButton: View = itemView.findViewById(R.id.choseBtn)
}
