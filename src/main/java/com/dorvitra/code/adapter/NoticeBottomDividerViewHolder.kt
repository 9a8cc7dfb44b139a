/*
 * Holds a divider row view that has nothing to bind.
 */
package com.dorvitra.code.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class NoticeBottomDividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
