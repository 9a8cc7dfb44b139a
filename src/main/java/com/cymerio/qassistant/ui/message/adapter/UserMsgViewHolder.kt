/*
 * Holds the views of one message row, looked up by id once when the holder is created so that
 * binding reuses them. The row has a time label and three alternative blocks: plain text, a share
 * block with name and image, and an order block with title, image, content and income.
 */
package com.cymerio.qassistant.ui.message.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R

/**
 *    desc   : 用户消息条目的 ViewHolder
 */

class UserMsgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    //发送消息时间显示
    val msgTime = itemView.findViewById<TextView>(R.id.tvMsgTime)

    val textContent = itemView.findViewById<TextView>(R.id.tvTextMsgContent)

    val shareContainer = itemView.findViewById<LinearLayout>(R.id.llShareMsgContent)

    val shareName = itemView.findViewById<TextView>(R.id.tvShareMsgName)

    val shareImage = itemView.findViewById<ImageView>(R.id.ivShareMsgImage)

    val orderContainer = itemView.findViewById<RelativeLayout>(R.id.rlOderMsgContent)

    val orderTitle = itemView.findViewById<TextView>(R.id.tvOrderMsgTitle)

    val orderImage = itemView.findViewById<ImageView>(R.id.ivOrderMsgImage)

    val orderContent = itemView.findViewById<TextView>(R.id.tvOrderMsgContent)

    /**
     * The adapter shows this only for create and pay order messages and hides it for cancelled
     * orders.
     */
    val orderIncome = itemView.findViewById<TextView>(R.id.tvOrderIncome)
}
