/*
 * Holds a list footer row and looks up its single text view once, when the holder is created.
 */
package com.cymerio.seeding.ui.material.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.seeding.R

/**
 * 素材底部
 */
class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val footerText: TextView = itemView.findViewById(R.id.tvFooter)
}
