/*
 * Caches a gold-team row's avatar, name and two monthly earnings views so GoldTeamAdapter can bind
 * them without repeated lookups.
 */
package com.dorvitra.code.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvitra.code.R

class GoldTeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatarView: ImageView = itemView.findViewById(R.id.ivGoldTeamImg)
    private val nameView: TextView = itemView.findViewById(R.id.tvGoldTeamName)
    /**
     * GoldTeamAdapter writes currentMonthEarn here and lastMonthEarn into the next view, both as
     * formatPrice text.
     */
    private val thisMonthEarnView: TextView = itemView.findViewById(R.id.tvGoldTeamItemThisMonthEarn)
    private val lastMonthEarnView: TextView = itemView.findViewById(R.id.tvGoldTeamItemLastMonthEarn)

    fun getAvatarView() = avatarView

    fun getLastMonthEarnView() = lastMonthEarnView

    fun getNameView() = nameView

    fun getThisMonthEarnView() = thisMonthEarnView

}
