/*
 * Holds the views of one message-list row, found once at construction so a binding adapter can
 * fill them without repeated lookups.
 */
package com.cymerio.qassistant.ui.message.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

class MsgListViewHolder(view: View):RecyclerView.ViewHolder(view) {

    val headImage: ImageView = view.findViewById(R.id.iv_msg_head)
    val decorationImage: ImageView = view.findViewById(R.id.decorationImg)
    /**
     * remindDot is a TextView, while redDot is a plain View. Only remindDot can carry text such as
     * a count.
     */
    val remindDot: TextView = view.findViewById(R.id.iv_msg_remind_dot)
    val nameText: TextView = view.findViewById(R.id.tv_msg_name)
    val contentText: TextView = view.findViewById(R.id.tv_msg_content)
    val timeText: TextView = view.findViewById(R.id.tv_msg_time)
    val redDot: View = view.findViewById(R.id.red_dot)

}
