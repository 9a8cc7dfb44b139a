/*
 * Shows a list of user messages in a RecyclerView, with each row using one of three layouts chosen
 * by message type. setMsgBodies replaces the list and prependMsgBodies adds to its front, and both
 * redraw the whole list. For each row, onBindViewHolder first asks shouldShowTime whether to show
 * the timestamp by comparing the message with the one before it. It then makes the text, share or
 * order block visible and fills it, loading images with Glide into the holder's views.
 */
package com.cymerio.qassistant.ui.message.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.model.UserMsgAllBody
import com.cymerio.qassistant.utils.formatPrice

/**
 *    desc   : 用户消息内容adapter
 */
class UserMsgContentAdapter(val context: Context) : RecyclerView.Adapter<UserMsgViewHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; direct changes to it are not shown
     * until a notify call.
     */
    var items: MutableList<UserMsgAllBody> = mutableListOf()

    fun setMsgBodies(msgBodyList: List<UserMsgAllBody>) {
        items.clear()
        // toList() copies the input, so later changes to the caller's list do not reach the
        // adapter.
        items.addAll(msgBodyList.toList())
        notifyDataSetChanged()
    }

    fun prependMsgBodies(msgBodyList: List<UserMsgAllBody>) {
        // Inserts at index 0 and keeps the given order, so every existing row moves down by the
        // size of the input.
        items.addAll(0, msgBodyList.toList())

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserMsgViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_msg_content, parent, false)
        return UserMsgViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserMsgViewHolder, position: Int) {

        val userMsgBody = items[position]
        if (shouldShowTime(position)) {
            holder.msgTime.text = userMsgBody.msgTime
            holder.msgTime.visibility = View.VISIBLE
        } else {
            holder.msgTime.visibility = View.GONE
        }

        // type: 0 文本消息, 1 分享消息, 2-4 订单消息
        when (userMsgBody.type) {
            0 -> {
                showTextLayout(holder)
                holder.textContent.text = userMsgBody.content
            }
            1 -> {
                showShareLayout(holder)
                holder.shareName.text = userMsgBody.name
                Glide.with(holder.itemView).load(userMsgBody.icon).into(holder.shareImage)
            }
            // Types 2 and 3 differ only in the title string; both show the commission, formatted
            // by formatPrice, inside the income text.
            2 -> {
                showOrderLayout(holder)
                holder.orderTitle.text = context.getString(R.string.create_order)
                Glide.with(holder.itemView).load(userMsgBody.imgurl).into(holder.orderImage)
                holder.orderContent.text = userMsgBody.spuname
                holder.orderIncome.visibility = View.VISIBLE
                holder.orderIncome.text = String.format(context.getString(R.string.format_income), userMsgBody.allycommission.formatPrice())
            }
            3 -> {
                showOrderLayout(holder)
                holder.orderTitle.text = context.getString(R.string.pay_order)
                Glide.with(holder.itemView).load(userMsgBody.imgurl).into(holder.orderImage)
                holder.orderContent.text = userMsgBody.spuname
                holder.orderIncome.visibility = View.VISIBLE
                holder.orderIncome.text = String.format(context.getString(R.string.format_income), userMsgBody.allycommission.formatPrice())
            }
            // Setting the income line to GONE here matters because a recycled holder may still
            // show income left from a type 2 or 3 row.
            4 -> {
                showOrderLayout(holder)
                holder.orderTitle.text = context.getString(R.string.cancel_order)
                Glide.with(holder.itemView).load(userMsgBody.imgurl).into(holder.orderImage)
                holder.orderContent.text = userMsgBody.spuname
                holder.orderIncome.visibility = View.GONE
            }
        }
    }

    /**
     * Gives true for the first row, and for a later row when getDiffSeconds against the previous
     * message exceeds 60. For example, 61 gives true and exactly 60 gives false.
     */
    fun shouldShowTime(position: Int): Boolean {
        if (position == 0) {
            return true
        }
        val itemCount = itemCount
        // A position at or past the item count falls through to false instead of reading outside
        // the list.
        if (position >= 1 && itemCount > position) {
            val userMsgAllBody = items[position - 1]
            val userMsgAllBody1 = items[position]
            val diffSeconds = userMsgAllBody1.getDiffSeconds(userMsgAllBody)
            return diffSeconds > 60
        }
        return false
    }

    /**
     * Each show method sets all three blocks, so a recycled holder shows only the block chosen for
     * the current message.
     */
    fun showTextLayout(holder: UserMsgViewHolder) {
        holder.textContent.visibility = View.VISIBLE
        holder.shareContainer.visibility = View.GONE
        holder.orderContainer.visibility = View.GONE
    }

    fun showShareLayout(holder: UserMsgViewHolder) {
        holder.textContent.visibility = View.GONE
        holder.shareContainer.visibility = View.VISIBLE
        holder.orderContainer.visibility = View.GONE
    }

    fun showOrderLayout(holder: UserMsgViewHolder) {
        holder.textContent.visibility = View.GONE
        holder.shareContainer.visibility = View.GONE
        holder.orderContainer.visibility = View.VISIBLE
    }
}
