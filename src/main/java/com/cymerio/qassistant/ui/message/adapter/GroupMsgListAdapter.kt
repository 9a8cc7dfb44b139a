/*
 * Lists group messages, with a single footer row after the last message once the list is
 * non-empty. View type 0 is a message bound by bindMessage, and type 1 is a footer that receives
 * no binding. Messages are stored in the reverse of the order they are passed in: setMessages
 * clears the list, then reuses prependMessages. Each message row switches between a goods layout
 * (bold 14sp title) and a plain layout (regular 15sp title), depending on hasOrder. hideTitle
 * suppresses the reward container on all rows.
 */
package com.cymerio.qassistant.ui.message.adapter

import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.income.adapter.FooterViewHolder
import com.cymerio.qassistant.ui.message.model.GroupMessage

class GroupMsgListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The setter redraws only when the value actually changes, so repeated assignments of the same
     * value cost nothing.
     */
    var hideTitle = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }
    private var messages = mutableListOf<GroupMessage>()
    private val itemPadding = dp2Px(RuntimeInfo.getAppContext(), 6f)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        // Type 0 inflates a message row; any other type inflates the footer layout.
        if (viewType == 0) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_group_notice, parent, false)
            holder = GroupMsgViewHolder(itemView)
        } else {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_msg_footer, parent, false)
            holder = FooterViewHolder(inflate)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer rows need no data, so only type 0 positions are bound.
        if (getItemViewType(position) == 0) {
            bindMessage(holder as GroupMsgViewHolder, position)
        }
    }

    private fun bindMessage(holder: GroupMsgViewHolder, position: Int) {
        val message = messages[position]
        val builder = Glide.with(holder.itemView).load(message.avatar)
                .placeholder(R.drawable.ic_img_placeholder_user_icon)
        builder.circleCrop().into(holder.senderImg)
        holder.senderName.text = message.nick
        holder.groupName.text = message.groupLabel
        // Both branches set visibility, typeface and text size, because a recycled holder may come
        // from the other kind of message.
        val hasOrder = message.hasOrder()
        if (hasOrder) {
            holder.goodsLayout.visibility = View.VISIBLE
            holder.salary.visibility = View.VISIBLE
            Glide.with(holder.itemView).load(message.imgUrl)
                    .centerCrop()
                    .placeholder(R.drawable.ic_default_placeholder_square)
                    .into(holder.goodsImg)
            holder.goodsName.text = message.spuName
            holder.goodsLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A tap on the goods card opens goods details, passing spuId converted with
                    // toInt.
                    ARouter.getInstance().build("/goods/details")
                            .withInt("goodsId", message.spuId.toInt())
                            .navigation()
                }
            })
            holder.msgTitle.typeface = Typeface.DEFAULT_BOLD
            holder.msgTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            holder.goodsAttrs.text = message.skuAttr
            // The attribute line is shown only when skuAttr is non-empty, so plain products take
            // no extra space.
            holder.goodsAttrs.visibility = if (holder.goodsAttrs.text.isNotEmpty()) View.VISIBLE else View.GONE
        } else {
            holder.goodsLayout.visibility = View.GONE
            holder.salary.visibility = View.GONE
            holder.msgTitle.typeface = Typeface.DEFAULT
            holder.msgTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }
        val rewardText = message.rewardText
        // The reward is shown only when its text is non-empty and hideTitle is false; otherwise
        // the whole container is hidden.
        if (rewardText.isNotEmpty() && !hideTitle) {
            holder.salary.text = rewardText
            holder.salaryContainer.visibility = View.VISIBLE
        } else {
            holder.salaryContainer.visibility = View.GONE
        }
        holder.msgTitle.text = message.title
        holder.time.text = message.timeText
    }

    // One extra footer row follows the messages when the list is not empty
    override fun getItemCount(): Int = if (messages.isEmpty()) 0 else messages.size + 1

    /**
     * The index just past the last message is the footer. For example, with 3 messages, positions
     * 0–2 return 0 and position 3 returns 1.
     */
    override fun getItemViewType(position: Int) = if (position == messages.size) 1 else 0

    fun setMessages(msgList: MutableList<GroupMessage>) {
        messages.clear()
        // Because prepending reverses, a list [a, b, c] is stored as [c, b, a].
        prependMessages(msgList)
        notifyDataSetChanged()
    }

    // Inserts the given messages in reverse order at the top of the list
    fun prependMessages(msgList: MutableList<GroupMessage>) {
        // For example, prepending [d, e] to the stored [c, b, a] gives [e, d, c, b, a].
        messages.addAll(0, msgList.reversed())
        notifyDataSetChanged()
    }
}
