/*
 * Lists gold-medal team members from GoldenGroupInfo, and each row shows the avatar, nickname and
 * this month's and last month's team earnings, with no click handling. setItems replaces the
 * backing list and addItems appends to it, and both redraw all rows.
 */
package com.dorvitra.code.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvitra.code.R
import com.dorvitra.code.model.GoldenGroupInfo
import com.cymerio.framework.utils.formatPrice

class GoldTeamAdapter : RecyclerView.Adapter<GoldTeamViewHolder>() {

    private val items = mutableListOf<GoldenGroupInfo>()

    /**
     * Clearing first makes this the call for a refresh or a first page, while addItems is for
     * later pages.
     */
    fun setItems(goldList: List<GoldenGroupInfo>) {
        items.clear()
        items.addAll(goldList)
        notifyDataSetChanged()
    }

    fun addItems(goldList: List<GoldenGroupInfo>) {
        items.addAll(goldList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoldTeamViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_gold_team, parent, false)
        return GoldTeamViewHolder(view)
    }

    fun isEmpty() = items.isEmpty()

    override fun onBindViewHolder(holder: GoldTeamViewHolder, position: Int) {

        val itemData = items[position]

        //头像
        Glide.with(holder.itemView.context)
            .load(itemData.avatar)
            .placeholder(R.drawable.default_user_icon)
            .error(R.drawable.default_user_icon)
            .into(holder.getAvatarView())
        //姓名
        holder.getNameView().text = itemData.nick

        //本月团队收入
        holder.getThisMonthEarnView().text = itemData.currentMonthEarn.formatPrice()

        //上月团队收入
        holder.getLastMonthEarnView().text = itemData.lastMonthEarn.formatPrice()

    }

}
