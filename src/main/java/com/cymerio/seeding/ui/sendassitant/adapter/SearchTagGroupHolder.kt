/*
 * Holds the name, tip and choose button of a tag group row, which SearchTagUsersAdapter fills for
 * view type 2.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class SearchTagGroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val name = itemView.findViewById<TextView>(R.id.nameTv)!!
    val tip = itemView.findViewById<TextView>(R.id.tipTv)!!
    val choseBtn = itemView.findViewById<View>(R.id.choseBtn)!!
}
