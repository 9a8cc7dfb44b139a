package com.dorvitra.code.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 我的邀请码 - 已使用的邀请码 - 底部分割线
 */
class UsedBottomDividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
