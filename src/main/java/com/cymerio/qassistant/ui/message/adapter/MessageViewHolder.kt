/*
 * Holds direct references to the views of one user-message row. The views are looked up once when
 * the holder is built, so UserMsgListAdapter's bind step only sets text, images, backgrounds and
 * visibility on them.
 */
package com.cymerio.qassistant.ui.message.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

/**
 * Every lookup assigns a non-null Kotlin type. If the inflated layout lacks an id, construction
 * fails with a NullPointerException instead of a later bind failing.
 */
class MessageViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){

    val msgTitleText: TextView = itemView.findViewById(R.id.msgTitleTv)
    val timeText: TextView = itemView.findViewById(R.id.timeTv)
    val goodsLayout: View = itemView.findViewById(R.id.goodsLayout)
    val goodsImage: ImageView = itemView.findViewById(R.id.goodsImg)
    val goodsNameText: TextView = itemView.findViewById(R.id.goodsNameTv)
    val msgContentLayout: View = itemView.findViewById(R.id.rlOderMsgContent)
    val salaryContainer: View = itemView.findViewById(R.id.salaryContainer)
    val orderIncomeText: TextView = itemView.findViewById(R.id.tvOrderIncome)
    /**
     * UserMsgListAdapter shows this flag only for the user's own purchases.
     */
    val selfFlag: View = itemView.findViewById(R.id.selfFlag)
    val orderNoLayout: View = itemView.findViewById(R.id.orderNoLayout)
    val orderNoText: TextView = itemView.findViewById(R.id.orderNoTv)

}
