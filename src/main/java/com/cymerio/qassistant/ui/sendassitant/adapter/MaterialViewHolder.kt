/*
 * Caches a material row's picture view and its checkbox, found once by id when the holder is
 * created.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

class MaterialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val picImg: ImageView = itemView.findViewById(R.id.picImg)
    val chkBtn: CheckBox = itemView.findViewById(R.id.chkBtn)
}
