/*
 * Holds the trailing add cell; it has no views of its own.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
