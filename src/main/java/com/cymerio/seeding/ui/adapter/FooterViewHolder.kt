/*
 * An empty RecyclerView holder that keeps its inflated view as is.
 */
package com.cymerio.seeding.ui.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
