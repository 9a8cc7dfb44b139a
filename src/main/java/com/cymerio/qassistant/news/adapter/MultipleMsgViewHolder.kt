/*
 * Holds the views of one message list row, looked up once when the holder is built so that binding
 * reads fields instead of searching the view tree. The row has a header of sender avatar, sender
 * name, title, salary text and switch button. After it come five goods blocks of identical shape
 * whose fields differ only by the suffix 1 to 5. Every id must exist in the inflated layout,
 * because a missing one makes findViewById return null and the non-null field types make
 * construction throw.
 */
package com.cymerio.qassistant.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R

class MultipleMsgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    // 第一部分
    val senderImg: ImageView = itemView.findViewById(R.id.senderImg)
    val senderTv: TextView = itemView.findViewById(R.id.senderTv)
    val newsTitleTv: TextView = itemView.findViewById(R.id.newsTitleTv)
    val salaryTv: TextView = itemView.findViewById(R.id.salaryTv)
    val switchBtn: ImageView = itemView.findViewById(R.id.switchBtn)
    // 第二部分
    val goodsLayout1: View = itemView.findViewById(R.id.goodsLayout1)
    val goodsImg1: ImageView = itemView.findViewById(R.id.goodsImg1)
    val goodsNameTv1: TextView = itemView.findViewById(R.id.goodsNameTv1)
    val goodsAttrsTv1: TextView = itemView.findViewById(R.id.goodsAttrsTv1)
    val goodsNumTv1: TextView = itemView.findViewById(R.id.goodsNumTv1)
    val orderNumTv1: TextView = itemView.findViewById(R.id.orderNumTv1)
    // 第三部分
    val goodsLayout2: View = itemView.findViewById(R.id.goodsLayout2)
    val goodsImg2: ImageView = itemView.findViewById(R.id.goodsImg2)
    val goodsNameTv2: TextView = itemView.findViewById(R.id.goodsNameTv2)
    val goodsAttrsTv2: TextView = itemView.findViewById(R.id.goodsAttrsTv2)
    val goodsNumTv2: TextView = itemView.findViewById(R.id.goodsNumTv2)
    val orderNumTv2: TextView = itemView.findViewById(R.id.orderNumTv2)
    // 第四部分
    val goodsLayout3: View = itemView.findViewById(R.id.goodsLayout3)
    val goodsImg3: ImageView = itemView.findViewById(R.id.goodsImg3)
    val goodsNameTv3: TextView = itemView.findViewById(R.id.goodsNameTv3)
    val goodsAttrsTv3: TextView = itemView.findViewById(R.id.goodsAttrsTv3)
    val goodsNumTv3: TextView = itemView.findViewById(R.id.goodsNumTv3)
    val orderNumTv3: TextView = itemView.findViewById(R.id.orderNumTv3)

    // 第五部分
    val goodsLayout4: View = itemView.findViewById(R.id.goodsLayout4)
    val goodsImg4: ImageView = itemView.findViewById(R.id.goodsImg4)
    val goodsNameTv4: TextView = itemView.findViewById(R.id.goodsNameTv4)
    val goodsAttrsTv4: TextView = itemView.findViewById(R.id.goodsAttrsTv4)
    val goodsNumTv4: TextView = itemView.findViewById(R.id.goodsNumTv4)
    val orderNumTv4: TextView = itemView.findViewById(R.id.orderNumTv4)

    // 第六部分
    val goodsLayout5: View = itemView.findViewById(R.id.goodsLayout5)
    val goodsImg5: ImageView = itemView.findViewById(R.id.goodsImg5)
    val goodsNameTv5: TextView = itemView.findViewById(R.id.goodsNameTv5)
    val goodsAttrsTv5: TextView = itemView.findViewById(R.id.goodsAttrsTv5)
    val goodsNumTv5: TextView = itemView.findViewById(R.id.goodsNumTv5)
    /**
     * The count of five blocks is fixed, so a row with more goods has no views here for the rest.
     */
    val orderNumTv5: TextView = itemView.findViewById(R.id.orderNumTv5)

}
