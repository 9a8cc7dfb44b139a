/*
 * Holds the name label, avatar image and choose button of one user row in search results, looked
 * up once when the holder is created.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

class SearchTagUsersHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameText: TextView = itemView.findViewById(R.id.nameTv)
    val avatarImage: ImageView = itemView.findViewById(R.id.avatarImg)
    val choseButton: View = itemView.findViewById(R.id.choseBtn)
}
