/*
 * Looks up a fans-order row's five views once, when the holder is created.
 * FansOrTeamOrderAdapter's onBindViewHolder then fills the avatar, name, level icon, today's order
 * count and today's earnings through these getters without repeated lookups.
 */
package com.dorvitra.code.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvitra.code.R

class FansOrTeamOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val avatarView: ImageView = itemView.findViewById(R.id.ivOrderFansImg)
    private val nameView: TextView = itemView.findViewById(R.id.tvOrderFansName)
    private val levelView: ImageView = itemView.findViewById(R.id.ivOrderFansLevel)
    private val todayNumView: TextView = itemView.findViewById(R.id.tvOrderTodayNum)
    /**
     * Receives todayEarn after formatPrice, not the raw number.
     */
    private val todayEarnView: TextView = itemView.findViewById(R.id.tvOrderTodayEarn)

    fun getAvatarView() = avatarView

    fun getLevelView() = levelView

    fun getNameView() = nameView

    fun getTodayEarnView() = todayEarnView

    fun getTodayNumView() = todayNumView


}
