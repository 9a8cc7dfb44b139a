/*
 * Caches one notice row's three TextViews for InviteCodeNoticeAdapter to fill.
 */
package com.dorvitra.code.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvitra.code.R

class CodeNoticeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The field names are crossed with their ids, but the getters cross back, so getTitleView
     * returns tvNoticeTitle and getContentView returns tvNoticeContent.
     */
    private val contentView: TextView = itemView.findViewById(R.id.tvNoticeTitle)
    private val timeView: TextView = itemView.findViewById(R.id.tvNoticeTime)
    private val titleView: TextView = itemView.findViewById(R.id.tvNoticeContent)

    fun getContentView() = titleView

    fun getTimeView() = timeView

    fun getTitleView() = contentView

}
