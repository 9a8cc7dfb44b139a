/*
 * Feeds a RecyclerView with news messages, each drawn as a single-goods card or a multiple-goods
 * card with up to five goods rows, followed by one footer row once any message exists. Callers
 * replace the list with setMessages or append with addMessages, and both refresh the whole list.
 * Two pieces of state drive binding: the adapter-wide collapsed flag, which hides earnings text on
 * every card, and each message's isExpand flag, which the chevron button flips on the message
 * object itself. Tapping a goods row opens the "/goods/details" route with that goods' spuId.
 */
package com.cymerio.qassistant.news.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.qassistant.R
import com.cymerio.qassistant.news.model.NewsMessage
import com.cymerio.qassistant.ui.income.adapter.FooterViewHolder

class NewsMsgListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Positions 0 to size-1 map to these messages, and position size is the footer row.
     */
    private val messages = arrayListOf<NewsMessage>()
    /**
     * When true, earnings text is hidden on every card, whatever the message holds.
     */
    private var collapsed = false

    fun setCollapsed(value:Boolean){
        // Refreshes only on a real change, so repeated calls with the same value cause no rebind.
        if (collapsed != value){
            collapsed = value
            notifyDataSetChanged()
        }
    }

    fun setMessages(msgList: List<NewsMessage>) {
        // Elements are copied into the adapter's own list, so later adds or removals on msgList
        // are not reflected until it is passed in again.
        messages.clear()
        addMessages(msgList)
        notifyDataSetChanged()
    }

    /**
     * An empty list yields no rows, so the footer never appears alone; 3 messages give 4 rows with
     * the footer at position 3.
     */
    override fun getItemCount(): Int = if (messages.isEmpty()) 0 else messages.size + 1

    override fun getItemViewType(position: Int): Int {
        // The footer check must come first, because messages[messages.size] would be out of range.
        return if (position == messages.size)TYPE_FOOTER else if (messages[position].hasMultipleGoods) TYPE_MULTIPLE else TYPE_SINGE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer type has no branch because it is fully set up in onCreateViewHolder. The
        // casts rely on onCreateViewHolder creating the matching holder for each type.
        when(getItemViewType(position)){
            TYPE_SINGE -> onBindSingleHolder(holder as SingeMsgViewHolder,position)
            TYPE_MULTIPLE -> onBindMultipleHolder(holder as MultipleMsgViewHolder,position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            TYPE_SINGE ->{
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_news_message,parent,false)
                SingeMsgViewHolder(itemView)
            }
            TYPE_MULTIPLE ->{
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_news_multip_msg,parent,false)
                MultipleMsgViewHolder(itemView)
            }
            else->{
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_load_footer, parent, false)
                itemView.findViewById<TextView>(R.id.tvLoad).setText(R.string.txt_news_wake_footer)
                itemView.layoutParams.height = dp2Px(RuntimeInfo.appContext, 60f)
                FooterViewHolder(itemView)
            }
        }
    }

    fun addMessages(msgList: List<NewsMessage>) {
        // New items land before the footer, which shifts to the new last position.
        messages.addAll(msgList)
        notifyDataSetChanged()
    }

    fun onBindSingleHolder(holder: SingeMsgViewHolder, position: Int) {
        val message = messages[position]
        Glide.with(holder.itemView).load(message.avatar).error(R.drawable.default_head).centerCrop().into(holder.senderImage)
        holder.senderName.text = message.nick
        // The earnings row is GONE rather than merely empty when there is no text or the list is
        // collapsed, so it takes no space.
        val text = message.getEarnText()
        if (text.isNotEmpty() && !collapsed) {
            holder.salary.text = text
            holder.salary.visibility = View.VISIBLE
        } else {
            holder.salary.visibility = View.GONE
        }
        holder.newsTitle.text = message.title
        // Single-goods messages must carry at least one goods entry, because first() throws on an
        // empty list.
        val goods = message.goods.first()
        Glide.with(holder.itemView).load(goods.image).centerCrop().error(R.drawable.ic_default).into(holder.goodsImage)
        holder.goodsName.text = goods.name
        // The listener is set again on every bind, so a recycled view opens the goods of its
        // current message.
        holder.goodsLayout.setOnClickListener {
            ARouter.getInstance().build("/goods/details")
                .withInt("goodsId", goods.spuId)
                .navigation()
        }
        holder.goodsAttrs.text = goods.spec
        // The count label goes through bindCountLabel, which hides it for one or fewer orders.
        bindCountLabel(holder.goodsNum, goods.orders)
    }

    /**
     * Row 1 always exists, and rows 2 to 5 are reset and then shown only for goods that are
     * present.
     */
    fun onBindMultipleHolder(holder: MultipleMsgViewHolder, position: Int) {
        val message = messages[position]
        Glide.with(holder.itemView).load(message.avatar).error(R.drawable.default_head).centerCrop().into(holder.senderImg)
        holder.senderTv.text = message.nick
        val text = message.getEarnText()
        if (text.isNotEmpty() && !collapsed) {
            holder.salaryTv.text = text
            holder.salaryTv.visibility = View.VISIBLE
        } else {
            holder.salaryTv.visibility = View.GONE
        }
        holder.newsTitleTv.text = message.title
        // Holders are recycled, so rows left visible by an earlier expanded message must be hidden
        // before binding. Row 1 is never hidden, even when goods is empty.
        holder.goodsLayout2.visibility = View.GONE
        holder.goodsLayout3.visibility = View.GONE
        holder.goodsLayout4.visibility = View.GONE
        holder.goodsLayout5.visibility = View.GONE
        holder.orderNumTv2.visibility = View.GONE
        holder.orderNumTv3.visibility = View.GONE
        holder.orderNumTv4.visibility = View.GONE
        holder.orderNumTv5.visibility = View.GONE

        // Expanded shows at most five goods, and any beyond the fifth are not drawn. For example,
        // 3 goods make rows 1 to 3 visible, while rows 4 and 5 stay hidden from the reset above.
        if (message.isExpand) {
            //展开状态 显示全部
            holder.switchBtn.setImageResource(R.drawable.ic_msg_up_chevron)
            val goodsList = message.goods
            if (goodsList.isNotEmpty()) {
                val goods1 = goodsList.first()
                Glide.with(holder.itemView).load(goods1.image).centerCrop().error(R.drawable.ic_default).into(holder.goodsImg1)
                holder.goodsNameTv1.text = goods1.name
                holder.goodsLayout1.setOnClickListener {
                    ARouter.getInstance().build("/goods/details")
                        .withInt("goodsId", goods1.spuId)
                        .navigation()
                }
                holder.goodsAttrsTv1.text = goods1.spec
                bindCountLabel(holder.goodsNumTv1, goods1.orders)
            }

            // Each later row is filled only when the list reaches that index, then made visible.
            if (goodsList.size > 1) {
                val goods2 = goodsList[1]
                Glide.with(holder.itemView).load(goods2.image).centerCrop().error(R.drawable.ic_default).into(holder.goodsImg2)
                holder.goodsNameTv2.text = goods2.name
                holder.goodsLayout2.setOnClickListener {
                    ARouter.getInstance().build("/goods/details")
                        .withInt("goodsId", goods2.spuId)
                        .navigation()
                }
                holder.goodsAttrsTv2.text = goods2.spec
                bindCountLabel(holder.goodsNumTv2, goods2.orders)
                holder.goodsLayout2.visibility = View.VISIBLE
            }

            if (goodsList.size > 2) {
                val goods3 = goodsList[2]
                Glide.with(holder.itemView).load(goods3.image).centerCrop().error(R.drawable.ic_default).into(holder.goodsImg3)
                holder.goodsNameTv3.text = goods3.name
                holder.goodsLayout3.setOnClickListener {
                    ARouter.getInstance().build("/goods/details")
                        .withInt("goodsId", goods3.spuId)
                        .navigation()
                }
                holder.goodsAttrsTv3.text = goods3.spec
                bindCountLabel(holder.goodsNumTv3, goods3.orders)
                holder.goodsLayout3.visibility = View.VISIBLE
            }

            if (goodsList.size > 3) {
                val goods4 = goodsList[3]
                Glide.with(holder.itemView).load(goods4.image).centerCrop().error(R.drawable.ic_default).into(holder.goodsImg4)
                holder.goodsNameTv4.text = goods4.name
                holder.goodsLayout4.setOnClickListener {
                    ARouter.getInstance().build("/goods/details")
                        .withInt("goodsId", goods4.spuId)
                        .navigation()
                }
                holder.goodsAttrsTv4.text = goods4.spec
                bindCountLabel(holder.goodsNumTv4, goods4.orders)
                holder.goodsLayout4.visibility = View.VISIBLE
            }

            if (goodsList.size > 4) {
                val goods5 = goodsList[4]
                Glide.with(holder.itemView).load(goods5.image).centerCrop().error(R.drawable.ic_default).into(holder.goodsImg5)
                holder.goodsNameTv5.text = goods5.name
                holder.goodsLayout5.setOnClickListener {
                    ARouter.getInstance().build("/goods/details")
                        .withInt("goodsId", goods5.spuId)
                        .navigation()
                }
                holder.goodsAttrsTv5.text = goods5.spec
                bindCountLabel(holder.goodsNumTv5, goods5.orders)
                holder.goodsLayout5.visibility = View.VISIBLE
            }
        } else {
            // Collapsed shows only the first goods in row 1, and rows 2 to 5 keep the GONE set
            // above.
            holder.switchBtn.setImageResource(R.drawable.ic_msg_down_chevron)
            if (message.goods.isNotEmpty()) {
                val goods = message.goods.first()
                Glide.with(holder.itemView).load(goods.image).centerCrop().error(R.drawable.ic_default).into(holder.goodsImg1)
                holder.goodsNameTv1.text = goods.name
                holder.goodsLayout1.setOnClickListener {
                    ARouter.getInstance().build("/goods/details")
                        .withInt("goodsId", goods.spuId)
                        .navigation()
                }
                holder.goodsAttrsTv1.text = goods.spec
                bindCountLabel(holder.goodsNumTv1, goods.orders)
            }
        }

        // The flag lives on the message object, so the chosen state persists across rebinds of
        // that message. The full refresh then redraws the card with the other branch.
        holder.switchBtn.setOnClickListener {
            message.isExpand = !message.isExpand
            notifyDataSetChanged()
        }

    }

    /**
     * 如果下单数大于1则显示数量
     */
    @SuppressLint("SetTextI18n")
    fun bindCountLabel(view: TextView, orderNum: Int) {
        // An order count of 0 or 1 hides the label, and 3 shows "X3".
        if (orderNum > 1) {
            view.visibility = View.VISIBLE
            view.text = "X$orderNum"
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * View type ids only need to be distinct, and TYPE_FOOTER is also reached through the else
     * branch in onCreateViewHolder.
     */
    companion object {
        private const val TYPE_SINGE = 0
        private const val TYPE_MULTIPLE = 1
        private const val TYPE_FOOTER = 2
    }
}
