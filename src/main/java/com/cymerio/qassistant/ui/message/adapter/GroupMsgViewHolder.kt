/*
 * Looks up each view of a group message row once per holder, so GroupMsgListAdapter can rebind
 * recycled rows without repeated findViewById calls. The fields cover the sender, group label,
 * title, time, reward and goods card.
 */
package com.cymerio.qassistant.ui.message.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

class GroupMsgViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
    val senderImg: ImageView = itemView.findViewById(R.id.senderImg)
    val goodsImg: ImageView = itemView.findViewById(R.id.goodsImg)
    val senderName: TextView = itemView.findViewById(R.id.senderTv)
    val msgTitle: TextView = itemView.findViewById(R.id.msgTitleTv)
    val salary: TextView = itemView.findViewById(R.id.salaryTv)
    /**
     * The adapter toggles this container for the reward, separately from the salary text it
     * toggles for order messages.
     */
    val salaryContainer: View = itemView.findViewById(R.id.salaryContainer)
    val selfFlag: View = itemView.findViewById(R.id.selfFlag)
    val goodsName: TextView = itemView.findViewById(R.id.goodsNameTv)
    val goodsAttrs: TextView = itemView.findViewById(R.id.goodsAttrsTv)
    val time: TextView = itemView.findViewById(R.id.timeTv)
    /**
     * The tappable goods card, made visible only for messages that carry an order.
     */
    val goodsLayout: View = itemView.findViewById(R.id.goodsLayout)
    val groupName: TextView = itemView.findViewById(R.id.groupTv)
}
