/*
 * Lists conversations, each with an avatar, name, last message text, time and an unread indicator.
 * User chats show a numeric badge and other conversations show a plain red dot. A tap on a group
 * opens the group message screen and clears the unread state locally. A tap on an agent opens the
 * agent center and leaves the unread state as it is. Any other conversation is passed to the
 * optional click listener and cleared. Besides full replace and append, callers can swap the
 * conversation in slot 0 or slot 1, and can cycle through rows with unread messages.
 */
package com.cymerio.qassistant.ui.message.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.framework.context.getActivity
import com.cymerio.framework.lang.toLongOrZero
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.model.Conversation

class MessageListAdapter : RecyclerView.Adapter<MsgListViewHolder>() {
    private var conversations = mutableListOf<Conversation>()
    private var clickListener: OnMsgListClickItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgListViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_msg, parent, false)
        return MsgListViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MsgListViewHolder, position: Int) {
        val conversation = conversations[position]
        // The decoration image marks group conversations only.
        holder.decorationImage.visibility = if (conversation.isGroup()) View.VISIBLE else View.GONE
        Glide.with(holder.headImage)
                .load(conversation.avatar)
                .error(conversation.avatarPlaceholderRes)
                .into(holder.headImage)
        holder.nameText.text = conversation.name
        holder.contentText.text = conversation.messageText
        holder.timeText.text = conversation.timeText
        // Exactly one indicator is visible when unread > 0, and none is visible otherwise; both
        // branches set both views because holders are recycled.
        if (conversation.unreadCount > 0) {
            if (conversation.isUserChat()) {
                holder.remindDot.visibility = View.VISIBLE
                holder.remindDot.text = conversation.unreadText
                holder.redDot.visibility = View.GONE
            } else {
                holder.remindDot.visibility = View.GONE
                holder.redDot.visibility = View.VISIBLE
            }
        } else {
            holder.remindDot.visibility = View.GONE
            holder.redDot.visibility = View.GONE
        }
        // The listener is set on every bind, so it captures the conversation and holder for the
        // current position.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when {
                    conversation.isGroup() -> {
                        ARouter.getInstance().build("/group/messages")
                                .withString("group_name", holder.nameText.text.toString())
                                .withLong("group_id", conversation.conversationId.toLongOrZero())
                                .navigation(v.context.getActivity(), 21)
                        clearUnread(conversation, holder)
                    }
                    conversation.isAgent() -> {
                        ARouter.getInstance().build("/agent/msgcenter")
                                .withLong("agent_id", conversation.conversationId.toLongOrZero())
                                .withString("agent_name", conversation.name)
                                .navigation(v.context.getActivity(), 21)
                    }
                    else -> {
                        // With no listener set, the tap does nothing except clear the unread
                        // state.
                        clickListener?.onItemClick(conversation.toSumMsgInfo())
                        clearUnread(conversation, holder)
                    }
                }

            }
        })
    }

    /**
     * Returns early when there is nothing to clear. Otherwise it zeroes the count on the shared
     * Conversation object, so later rebinds also show no indicator, and refreshes the content text
     * in place.
     */
    private fun clearUnread(conversation: Conversation, holder: MsgListViewHolder) {
        if (conversation.unreadCount == 0) return
        conversation.unreadCount = 0
        holder.remindDot.visibility = View.GONE
        holder.redDot.visibility = View.GONE
        holder.contentText.text = conversation.messageText
    }

    override fun getItemCount() = conversations.size

    fun setClickListener(listener: OnMsgListClickItemListener) {
        clickListener = listener
    }

    fun setConversations(list: MutableList<Conversation>) {
        conversations.clear()
        conversations.addAll(list)
        notifyDataSetChanged()
    }

    fun addConversations(list: MutableList<Conversation>) {
        conversations.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Acts only when there are at least two conversations and slot 1 holds a group; otherwise
     * nothing changes.
     */
    fun replaceSecondConversation(conversation: Conversation) {
        if (conversations.size > 1 && conversations[1].isGroup()){
            conversations.removeAt(1)
            conversations.add(1, conversation)
            notifyDataSetChanged()
        }
    }

    /**
     * An empty list yields null from firstOrNull, which fails the == true check, so nothing
     * changes.
     */
    fun replaceFirstConversation(conversation: Conversation){
        if (conversations.firstOrNull()?.isAgent() == true) {
            conversations.removeAt(0)
            conversations.add(0, conversation)
            notifyDataSetChanged()
        }
    }

    // Position of the next conversation with unread messages after the given one, wrapping around; 0 if none
    fun findNextUnread(position: Int): Int {
        if (itemCount == 0) return 0
        // Example: with 4 rows, position 2, and unread only at row 0, the search checks 3, then
        // wraps to 0 and returns 0. If no other row is unread, it comes back to 2 and also returns
        // 0, so the result 0 cannot distinguish "row 0" from "none".
        var next = (position + 1) % itemCount
        while (true) {
            if (next == position) return 0
            if (conversations[next].unreadCount > 0) break
            next++
            next %= itemCount
        }
        return next
    }
}
