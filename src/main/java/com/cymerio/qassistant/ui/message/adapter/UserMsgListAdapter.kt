/*
 * Lists user messages in a RecyclerView. prependData inserts batches at the top, and setData
 * resets the list. Each bind fills a MessageViewHolder with the title, first goods item, time,
 * income tag and order number, choosing visibility and backgrounds per message. setHideContent
 * hides the income tag and order number on every row at once. Reward messages get a trailing icon
 * in their title that opens a web page.
 */
package com.cymerio.qassistant.ui.message.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.model.UserMessage
import com.cymerio.url.AppUrlCenter
import com.cymerio.widget.toast.ToastUtil

class UserMsgListAdapter : RecyclerView.Adapter<MessageViewHolder>() {
    private val messages = ArrayList<UserMessage>()
    /**
     * When true, income and order-number views are hidden whatever the message holds.
     */
    private var hideContent = false
    /**
     * Right padding, in pixels, given to the income tag of the user's own purchases.
     */
    private val tagPadding = dp2Px(RuntimeInfo.getAppContext(), 6f)
    /**
     * A single span instance is shared by all rows. The URL is built from the last uid at click
     * time, not when the row is bound.
     */
    private val clickGoldSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val url = AppUrlCenter.getUpgradeExplainUrl(LoginUtil.getLastUid().toString())
            ARouter.getInstance().build("/web/jsbridge").withString("url", url).navigation(widget.context)
        }

        // leaves the text's own look: no link colour or underline
        override fun updateDrawState(ds: TextPaint) {}
    }

    fun setHideContent(hideContent: Boolean) {
        this.hideContent = hideContent
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = messages.size

    fun setData(list: List<UserMessage>) {
        messages.clear()
        prependData(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.recycler_user_msg_item, parent, false)
        return MessageViewHolder(view)
    }

    fun prependData(list: List<UserMessage>) {
        messages.addAll(0, list.toList()) // copy list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        bindContent(message, holder.msgTitleText)
        val goodsInfo = message.goods.firstOrNull()
        if (goodsInfo != null) {
            Glide.with(holder.itemView).load(goodsInfo.icon).into(holder.goodsImage)
            holder.goodsNameText.text = goodsInfo.name
            holder.goodsLayout.setOnClickListener {
                ARouter.getInstance()
                    .build("/goods/details")
                    .withInt("goodsId", goodsInfo.spuid)
                    .navigation()
            }
        }
        holder.goodsLayout.visibility = if (goodsInfo != null) View.VISIBLE else View.GONE
        holder.timeText.text = message.createTimeText
        val amountText = message.amountText
        // The tag needs both a non-empty amount and content not being hidden.
        if (amountText.isNotEmpty() && !hideContent) {
            holder.orderIncomeText.text = amountText
            holder.salaryContainer.visibility = View.VISIBLE
            if (message.isMyBuyMessage) {
                holder.salaryContainer.setBackgroundResource(R.drawable.bg_gold_20_radius12)
                holder.salaryContainer.setPadding(0, 0, tagPadding, 0)
                holder.selfFlag.visibility = View.VISIBLE
            } else {
                // These resets are needed because holders are recycled. Without them, a previous
                // own-purchase row's gold background, padding and flag would carry over.
                holder.salaryContainer.setBackgroundResource(0)
                holder.salaryContainer.setPadding(0, 0, 0, 0)
                holder.selfFlag.visibility = View.GONE
            }
        } else {
            holder.salaryContainer.visibility = View.GONE
        }
        // Text and listener are set only for a non-blank order number. The visibility line below
        // hides the layout in the blank and hidden cases, so stale text is never seen.
        if (!message.orderNo.isBlank()) {
            holder.orderNoText.text = RuntimeInfo.getAppContext().getString(R.string.format_trade_order_no, message.orderNo)
            holder.orderNoText.setOnClickListener {
                ClipboardManagerUtil.copyToClipboard(RuntimeInfo.getAppContext(), message.orderNo)
                ToastUtil.show(RuntimeInfo.getAppContext().getString(R.string.qa_copy_tip))
            }
        }
        holder.orderNoLayout.visibility = if (hideContent || message.orderNo.isBlank()) View.GONE else View.VISIBLE
        // Fans messages use a different rounded background from all other messages.
        if (message.isFansMessage) {
            holder.msgContentLayout.setBackgroundResource(R.drawable.bg_fff7fc_r16)
        } else {
            holder.msgContentLayout.setBackgroundResource(R.drawable.bg_fff7e3_radius16)
        }
    }

    fun bindContent(message: UserMessage, textView: TextView) {
        // Three spaces are appended: the image covers the last one and the clickable span the last
        // two. For the title "Gold", the text "Gold   " has length 7, so the icon sits at index 6
        // and taps on indices 5 to 6 open the page.
        val contentSpan = if (message.isRewardMessage) {
            SpannableString("${message.msgTitle}   ").apply {
                val image = ImageSpan(textView.context, R.drawable.qa_reward_icon, DynamicDrawableSpan.ALIGN_BASELINE)
                setSpan(image, length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(clickGoldSpan, length - 2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            SpannableString(message.msgTitle)
        }
        textView.text = contentSpan
        // Without LinkMovementMethod, the ClickableSpan gets no taps. It is set for every row,
        // including rows without a span.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
