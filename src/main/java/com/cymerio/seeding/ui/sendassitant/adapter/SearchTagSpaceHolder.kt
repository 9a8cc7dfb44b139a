/*
 * View holder with no fields for the spacer row between sections.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SearchTagSpaceHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
