/*
 * Holds the picture and close button of one picture item, looked up once when the holder is
 * created.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.cymerio.qassistant.R

class SeedingPic (itemView: View) : RecyclerView.ViewHolder(itemView){
    val picImage: ImageView = itemView.findViewById(R.id.picImg)
    val closeButton: View = itemView.findViewById(R.id.closeBtn)
}
