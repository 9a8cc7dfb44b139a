/*
 * Lists invitation codes that have been used, showing who used each one and when, followed by a
 * single divider row. Rows follow the same scheme as the available-code list: there are codes.size
 * + 1 rows, and the last position has type 1 and is left unbound. setCodes replaces the list and
 * addCodes appends to it, and each redraws every row.
 */
package com.dorvitra.code.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorvitra.code.R
import com.dorvitra.code.model.InvitationCode

class UsedInviteCodeAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val codes = mutableListOf<InvitationCode>()

    fun setCodes(codeList: List<InvitationCode>) {
        codes.clear()
        codes.addAll(codeList)
        notifyDataSetChanged()
    }

    fun addCodes(codeList: List<InvitationCode>) {
        codes.addAll(codeList)
        notifyDataSetChanged()
    }

    /**
     * With 2 codes there are 3 rows, and position 2 is the divider.
     */
    override fun getItemCount(): Int = codes.size + 1

    // 0: code item, 1: bottom divider after the last code
    override fun getItemViewType(position: Int): Int {
        if (codes.size == position) {
            return 1
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            return
        }
        // Only type 0 reaches this cast, and onCreateViewHolder builds a UsedCodeViewHolder for
        // that type.
        val viewHolder = holder as UsedCodeViewHolder
        val code = codes[position]
        viewHolder.codeView.text = code.code
        holder.itemView.context.also {// avatarView
            // The same default icon shows while loading and if the load fails, and a new into on a
            // recycled view replaces its earlier request.
            Glide.with(it)
                .load(code.avatar)
                .placeholder(R.drawable.default_user_icon)
                .error(R.drawable.default_user_icon)
                .into(viewHolder.avatarView)
        }

        viewHolder.nickNameView.text = code.name // nickNameView

        // The used value is inserted into the format_used_time string.
        viewHolder.timeView.text = holder.itemView.context.getString(R.string.format_used_time, code.used)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            UsedCodeViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_my_invite_code_used, parent, false)
            )
        } else {
            UsedBottomDividerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_bottom_divider, parent, false)
            )
        }
    }

    fun isEmpty(): Boolean {
        return codes.isEmpty()
    }
}
