/*
 * Holds one picture row's image view and close button, looked up once when the holder is created.
 */
package com.cymerio.seeding.ui.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class SeedingPic(itemView : View) : RecyclerView.ViewHolder(itemView){

    val picImage : ImageView = itemView.findViewById(R.id.picImg)

    val closeButton : View = itemView.findViewById(R.id.closeBtn)

}
