/*
 * Caches the views of one coupon row, looked up once by id when the holder is built, so each bind
 * can set text, enabled state and click listeners without searching the row again.
 */
package com.cymerio.howugo.ui.coupon.adpter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.goods.R

class ActivityCouponHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val money: TextView = itemView.findViewById(R.id.moneyTv)
    val couponTitle: TextView = itemView.findViewById(R.id.couponTitleTv)
    val couponRange: TextView = itemView.findViewById(R.id.couponRangeTv)
    val couponTime: TextView = itemView.findViewById(R.id.couponTimeTv)
    val headerBg: View = itemView.findViewById(R.id.headerBg)
    val tailBg: View = itemView.findViewById(R.id.tailBg)
    val goodsBtn: View = itemView.findViewById(R.id.goodsBtn)
}
