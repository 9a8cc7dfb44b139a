/*
 * Plain holder for the add tile; the pictures adapter sets its click handler.
 */
package com.cymerio.seeding.ui.publish.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
