/*
 * Caches the avatar and nickname views of a group member row for GroupMembersAdapter.
 */
package com.cymerio.qassistant.ui.message.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    val avatar: ImageView = itemView.findViewById(R.id.avatarImg)
    val nickName: TextView = itemView.findViewById(R.id.nickTv)
}
