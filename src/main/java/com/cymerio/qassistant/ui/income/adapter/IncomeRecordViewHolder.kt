/*
 * Holds the views of one income record row. They are looked up once, when the holder is created,
 * so each bind sets the avatar, title, details, amount and order state without searching again.
 */
package com.cymerio.qassistant.ui.income.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

class IncomeRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val avatarImg: ImageView = itemView.findViewById(R.id.avatarImg)
    val titleTv: TextView = itemView.findViewById(R.id.titleTv)
    val detailsTv: TextView = itemView.findViewById(R.id.detailsTv)
    val plusTv: TextView = itemView.findViewById(R.id.plusTv)
    val orderStateTv: TextView = itemView.findViewById(R.id.orderStateTv)
}
