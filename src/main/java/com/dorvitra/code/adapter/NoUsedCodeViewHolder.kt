/*
 * Holds the views of one available-code row, looked up once so the adapter's bind step can fill
 * text and set the copy action.
 */
package com.dorvitra.code.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvitra.code.R

/**
 * 我的邀请码 - 可使用的邀请码
 */
class NoUsedCodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val inviteCodeView: TextView = itemView.findViewById(R.id.tvInviteCode)
    val inviteCodeTimeView: TextView = itemView.findViewById(R.id.tvInviteCodeTime)
    val copyButton: TextView = itemView.findViewById(R.id.btnCopyInviteCode)
}
