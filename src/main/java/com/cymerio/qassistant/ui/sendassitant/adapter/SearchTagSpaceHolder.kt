/*
 * Holds a spacer row, which has no views to bind.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SearchTagSpaceHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
