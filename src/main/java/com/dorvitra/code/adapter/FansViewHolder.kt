/*
 * Caches the eight views of a my-fans row when the holder is created. MyFansAdapter then uses the
 * getters to fill the avatar, name, register time and level icon, followed by four counts.
 */
package com.dorvitra.code.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvitra.code.R

class FansViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val avatarView: ImageView = itemView.findViewById(R.id.ivFansImg)
    private val nameView: TextView = itemView.findViewById(R.id.tvFansName)
    /**
     * Receives the format_register_time string built from the seller's created value.
     */
    private val registerTimeView: TextView = itemView.findViewById(R.id.tvRegisterTime)
    private val levelView: ImageView = itemView.findViewById(R.id.ivFansLevel)
    /**
     * MyFansAdapter writes qbs here, buyQbs into shoppingChambersView, invitedSellers into
     * thousandPowdersView and formalInvitedSellers into formalPowderView, each through toString.
     */
    private val thousandTreasuresView: TextView = itemView.findViewById(R.id.tvThousandTreasuresNum)
    private val shoppingChambersView: TextView = itemView.findViewById(R.id.tvShoppingChambersNum)
    private val thousandPowdersView: TextView = itemView.findViewById(R.id.tvThousandPowdersTotal)
    private val formalPowderView: TextView = itemView.findViewById(R.id.tvFormalPowderNum)

    fun getAvatarView() = avatarView

    fun getLevelView() = levelView

    fun getNameView() = nameView

    fun getFormalPowderView() = formalPowderView

    fun getRegisterTimeView() = registerTimeView

    fun getShoppingChambersView() = shoppingChambersView

    fun getThousandPowdersView() = thousandPowdersView

    fun getThousandTreasuresView() = thousandTreasuresView

}
