/*
 * Holds a material tile's image and checkbox. The adapter keys selection on the checkbox's tag.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class MaterialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val picImage: ImageView = itemView.findViewById(R.id.picImg)
    val checkBox: CheckBox = itemView.findViewById(R.id.chkBtn)
}
