/*
 * Holds the footer row's views for MomentsDetailsAdapter, which fills the state icon and text, the
 * visible user count and the next and restart buttons.
 */
package com.cymerio.seeding.ui.moments.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class MomentsResultViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val stateTv: TextView = itemView.findViewById(R.id.stateTv)
    val userNumTv: TextView = itemView.findViewById(R.id.userNumTv)
    val nextBtn: TextView = itemView.findViewById(R.id.nextBtn)
    val restartBtn: TextView = itemView.findViewById(R.id.restartBtn)
    val stateImg: ImageView = itemView.findViewById(R.id.stateImg)
    /**
     * Formats a string resource with the given arguments, using the row's context.
     */
    fun formatText(@StringRes resId: Int, vararg args: Any?): String {
        return itemView.context.getString(resId, *args)
    }
}
