/*
 * Holds a row's view and looks up its img ImageView once, so each bind reuses that reference.
 */
package com.cymerio.howugo.ui.goods.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.goods.R

class SimpleImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.img)
}
