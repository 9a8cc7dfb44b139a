package com.dorvitra.code.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 我的邀请码 - 可使用的邀请码 - 底部分割线
 */
class UnusedBottomDividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
