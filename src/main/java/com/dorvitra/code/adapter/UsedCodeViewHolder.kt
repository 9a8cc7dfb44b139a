/*
 * Caches the code, avatar, nickname and used-time views of one used-code row, so
 * UsedInviteCodeAdapter can fill them on each bind without repeating the lookups.
 */
package com.dorvitra.code.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvitra.code.R

class UsedCodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val codeView: TextView = itemView.findViewById(R.id.tvInviteCode)
    val avatarView: ImageView = itemView.findViewById(R.id.ivUsedUserImg)
    val nickNameView: TextView = itemView.findViewById(R.id.tvUseCodeNickName)
    val timeView: TextView = itemView.findViewById(R.id.tvUseCodeTime)
}
