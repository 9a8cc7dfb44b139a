/*
 * Shows group members as a nickname and an avatar loaded by Glide. setMembers replaces the backing
 * list and addMembers appends to it; both redraw the whole list with notifyDataSetChanged.
 */
package com.cymerio.qassistant.ui.message.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.repository.GroupMember

class GroupMembersAdapter : RecyclerView.Adapter<MemberViewHolder>() {

    private var members: MutableList<GroupMember> = mutableListOf()
    /**
     * The 20dp top padding is converted to pixels once, using the application context.
     */
    private val itemPaddingTop = dp2Px(RuntimeInfo.getAppContext(), 20f)


    fun addMembers(members: MutableList<GroupMember>) {
        this.members.addAll(members)
        notifyDataSetChanged()
    }

    fun setMembers(members: MutableList<GroupMember>) {
        this.members.clear()
        this.members.addAll(members)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = members.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_member, parent, false)
        return MemberViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        // Items in the first row get extra top padding
        if (position < 5) {
            holder.itemView.setPadding(0, itemPaddingTop, 0, 0)
        } else {
            // Padding is reset explicitly because holders are recycled. Without this, a holder
            // that was first used for a position below 5 would keep its 20dp gap when rebound
            // further down.
            holder.itemView.setPadding(0, 0, 0, 0)
        }
        val member = members[position]
        holder.nickName.text = member.nickName
        // The placeholder icon shows while the avatar loads.
        Glide.with(holder.itemView).load(member.avatarUrl)
                .placeholder(R.drawable.ic_img_placeholder_user_icon)
                .into(holder.avatar)
    }


}
