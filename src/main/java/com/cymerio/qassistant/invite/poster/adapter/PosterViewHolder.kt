/*
 * Holds a reference to a poster card's image view.
 */
package com.cymerio.qassistant.invite.poster.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R

class PosterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val posterImage: ImageView

    init {
        posterImage = itemView.findViewById(R.id.posterImg)
    }
}
