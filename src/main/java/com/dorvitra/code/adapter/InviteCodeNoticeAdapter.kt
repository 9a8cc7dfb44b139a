/*
 * Lists invite-code notices followed by one bottom divider row. Type 0 rows are
 * CodeNoticeViewHolder holders bound to a notice's title, content and time, and type 1 is the
 * divider, which binds nothing. setNotices replaces the list and addNotices appends to it, and
 * both redraw all rows.
 */
package com.dorvitra.code.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvitra.code.R
import com.dorvitra.code.model.InvCodeNotification

class InviteCodeNoticeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val notices = mutableListOf<InvCodeNotification>()

    fun addNotices(noticeList: List<InvCodeNotification>) {
        notices.addAll(noticeList)
        notifyDataSetChanged()
    }

    fun setNotices(noticeList: List<InvCodeNotification>){
        notices.clear()
        notices.addAll(noticeList)
        notifyDataSetChanged()
    }

    /**
     * The extra row is the divider, so 3 notices give a count of 4, and even an empty list shows
     * the divider.
     */
    override fun getItemCount(): Int = notices.size + 1

    /**
     * Only the position just past the last notice is type 1, for example position 3 when there are
     * 3 notices.
     */
    override fun getItemViewType(position: Int): Int = if (notices.size == position) 1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            // The cast holds because onCreateViewHolder builds a CodeNoticeViewHolder for every
            // type 0.
            val contentHolder = holder as CodeNoticeViewHolder
            val noticeData = notices[position]
            contentHolder.getTitleView().text = noticeData.getNoticeTitle()
            contentHolder.getContentView().text = noticeData.getNoticeContent()
            contentHolder.getTimeView().text = noticeData.time
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_code_notice, parent, false)
            CodeNoticeViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_bottom_divider, parent, false)
            NoticeBottomDividerViewHolder(view)
        }
        return holder
    }

    fun isEmpty() = notices.isEmpty()

}
