package com.cymerio.qassistant.ui.moments.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R

/**
 * Holds the footer views of the send summary, looked up once by id. formatString fills a string
 * resource with arguments through the item view's context, and the adapter uses it for the state
 * and user count texts.
 */
class MomentsResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val stateText: TextView = itemView.findViewById(R.id.stateTv)
    val userNumText: TextView = itemView.findViewById(R.id.userNumTv)
    val nextButton: TextView = itemView.findViewById(R.id.nextBtn)
    val restartButton: TextView = itemView.findViewById(R.id.restartBtn)
    val stateImage: ImageView = itemView.findViewById(R.id.stateImg)

    /**
     * Takes its Context from itemView, so no Context has to be passed in.
     */
    fun formatString(@StringRes resId: Int, vararg args: Any): String {
        return itemView.context.getString(resId, *args)
    }
}
