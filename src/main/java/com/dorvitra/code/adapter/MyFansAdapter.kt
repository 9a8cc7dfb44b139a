/*
 * Lists invited sellers, and each row shows the avatar, name, a formatted register time, a level
 * icon and four counts as plain numbers. setFans replaces the backing list and addFans appends to
 * it, and both redraw every row.
 */
package com.dorvitra.code.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvitra.code.R
import com.dorvitra.code.model.InvitedSeller

class MyFansAdapter : RecyclerView.Adapter<FansViewHolder>() {

    private val fans = mutableListOf<InvitedSeller>()

    fun setFans(fansList: List<InvitedSeller>) {
        fans.clear()
        fans.addAll(fansList)
        notifyDataSetChanged()
    }

    fun addFans(fansList: List<InvitedSeller>) {
        fans.addAll(fansList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = fans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FansViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_my_fans, parent, false)
        return FansViewHolder(view)
    }

    fun isEmpty() = fans.isEmpty()

    override fun onBindViewHolder(holder: FansViewHolder, position: Int) {
        // This local shadows the fans list field, so later uses of fans in this method mean the
        // one seller.
        val fans = fans[position]

        //头像
        Glide.with(holder.itemView.context)
            .load(fans.avatar)
            .error(R.drawable.default_user_icon)
            .placeholder(R.drawable.default_user_icon)
            .into(holder.getAvatarView())

        //姓名
        holder.getNameView().text = fans.name

        //注册时间
        holder.getRegisterTimeView().text =
            holder.itemView.context.getString(R.string.format_register_time, fans.created)

        //等级
        holder.getLevelView().setImageResource(fans.getFansLevelResId())

        holder.getThousandTreasuresView().text = fans.qbs.toString()

        holder.getShoppingChambersView().text = fans.buyQbs.toString()

        holder.getThousandPowdersView().text = fans.invitedSellers.toString()

        holder.getFormalPowderView().text = fans.formalInvitedSellers.toString()
    }

    /**
     * Each position reports its own view type, so RecyclerView only reuses a holder for the same
     * position. onCreateViewHolder ignores the value and inflates the same layout.
     */
    override fun getItemViewType(position: Int) = position

}
