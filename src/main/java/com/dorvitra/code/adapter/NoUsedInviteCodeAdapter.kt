/*
 * Lists available invitation codes, each with its time status and a copy button, and ends with one
 * divider row. setCodes replaces codes and addCodes appends, and both redraw every row because the
 * divider's position moves with the list size.
 */
package com.dorvitra.code.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorvitra.code.R
import com.dorvitra.code.model.InvitationCode
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.widget.toast.ToastUtil

class NoUsedInviteCodeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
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
     * With 3 codes the count is 4, where positions 0 to 2 are codes and 3 is the divider; an empty
     * list still gives 1.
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
        // Divider rows have no views to fill.
        if (getItemViewType(position) == 1) {
            return
        }
        // Type 0 rows are always built as NoUsedCodeViewHolder in onCreateViewHolder.
        val viewHolder = holder as NoUsedCodeViewHolder
        val code = codes[position]
        viewHolder.inviteCodeView.text = code.code
        viewHolder.inviteCodeTimeView.text = code.getCodeTimeStatus()
        // The listener is replaced on each bind, so a recycled row copies the code it now shows.
        viewHolder.copyButton.setOnClickListener {
            ClipboardManagerUtil.copyToClipboard(holder.itemView.context, code.code)
            ToastUtil.show(R.string.code_copy_success)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            NoUsedCodeViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_my_invite_code_no_used, parent, false)
            )
        } else {
            UnusedBottomDividerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_bottom_divider, parent, false)
            )
        }
    }

    /**
     * Checks codes rather than getItemCount, which never drops below 1.
     */
    fun isEmpty(): Boolean {
        return codes.isEmpty()
    }

}
