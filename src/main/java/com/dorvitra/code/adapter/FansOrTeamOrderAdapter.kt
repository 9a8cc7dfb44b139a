/*
 * Shows a fans' order list in which each row binds one FansDetail's avatar, nickname, level icon,
 * today's order count and formatted earnings, and a tap opens the sale-list web page. setItems
 * replaces the one backing list and addItems appends to it, and both redraw every row.
 */
package com.dorvitra.code.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.dorvitra.code.AppUrlCenter
import com.dorvitra.code.R
import com.dorvitra.code.model.FansDetail
import com.cymerio.framework.utils.formatPrice

class FansOrTeamOrderAdapter : RecyclerView.Adapter<FansOrTeamOrderViewHolder>() {

    private val items = mutableListOf<FansDetail>()

    /**
     * Clearing before adding means a refresh or first page leaves no stale rows behind, and an
     * empty list leaves the adapter empty.
     */
    fun setItems(list: List<FansDetail>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addItems(list: List<FansDetail>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FansOrTeamOrderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_fans_order, parent, false)
        return FansOrTeamOrderViewHolder(view)
    }

    fun isEmpty() = items.isEmpty()

    override fun onBindViewHolder(holder: FansOrTeamOrderViewHolder, position: Int) {
        val itemData = items[position]

        //头像
        Glide.with(holder.itemView.context)
            .load(itemData.avatar)
            .placeholder(R.drawable.default_user_icon)
            .error(R.drawable.default_user_icon)
            .into(holder.getAvatarView())
        //姓名
        holder.getNameView().text = itemData.nick

        //等级
        holder.getLevelView().setImageResource(itemData.fansLevelResId())

        //今日团队订单
        holder.getTodayNumView().text = itemData.todayOrderCount.toString()

        //今日团队收入
        holder.getTodayEarnView().text = "${itemData.todayEarn.formatPrice()}"

        // The listener is set on every bind because holders are recycled. It routes to
        // /web/jsbridge with a URL that omits uid when the row is the logged-in user.
        holder.itemView.setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.buildSaleListUrl(itemData.fansId))
                .navigation()
        }

    }

}
