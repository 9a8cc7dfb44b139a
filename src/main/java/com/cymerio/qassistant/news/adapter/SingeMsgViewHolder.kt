/*
 * Looks up the views of the single-goods card once per holder, so binding in NewsMsgListAdapter
 * only sets their content, images, visibility and click listener.
 */
package com.cymerio.qassistant.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R

class SingeMsgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The ids come from item_news_message, the layout NewsMsgListAdapter inflates for this holder,
     * and a missing id would throw here.
     */
    val senderImage: ImageView = itemView.findViewById(R.id.senderImg)
    val senderName: TextView = itemView.findViewById(R.id.senderTv)
    val newsTitle: TextView = itemView.findViewById(R.id.newsTitleTv)
    val salary: TextView = itemView.findViewById(R.id.salaryTv)
    val goodsLayout: View = itemView.findViewById(R.id.goodsLayout)
    val goodsImage: ImageView = itemView.findViewById(R.id.goodsImg)
    val goodsName: TextView = itemView.findViewById(R.id.goodsNameTv)
    val goodsAttrs: TextView = itemView.findViewById(R.id.goodsAttrsTv)
    val goodsNum: TextView = itemView.findViewById(R.id.goodsNumTv)
    val orderNum: TextView = itemView.findViewById(R.id.orderNumTv)
}
