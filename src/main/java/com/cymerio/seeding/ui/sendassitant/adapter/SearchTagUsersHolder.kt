package com.cymerio.seeding.ui.sendassitant.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

/**
 * Row for one user search result. The avatar view is looked up but not bound by the adapter.
 */
class SearchTagUsersHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val name = itemView.findViewById<TextView>(R.id.nameTv)!!
    private val avatar = itemView.findViewById<ImageView>(R.id.avatarImg)!!
    val choseBtn = itemView.findViewById<View>(R.id.choseBtn)!!
}
