/*
 * Bare holder for AssistantPicturesAdapter's add-button row; its click listener is set when the
 * row is created.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
