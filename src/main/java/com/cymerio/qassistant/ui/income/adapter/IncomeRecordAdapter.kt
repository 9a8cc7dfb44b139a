/*
 * Shows income records in a RecyclerView, followed by a single footer row. Callers use
 * replaceRecords for a fresh list and appendRecords for further pages, and both redraw every row.
 * The view type picks which holder is created and how it is bound. Content rows get a record's
 * avatar and texts, while the footer only has its visibility set from footerVisible.
 */
package com.cymerio.qassistant.ui.income.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.income.model.IncomeRecord

/**
 * @ Description:    收益记录列表适配器
 */
class IncomeRecordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val records = ArrayList<IncomeRecord>()

    var footerVisible = false

    /**
     * An empty list shows no footer either. Otherwise one extra row follows the records, so 5
     * records give 6 items with the footer at position 5.
     */
    override fun getItemCount() = if (records.size == 0) 0 else records.size + 1

    override fun getItemViewType(position: Int): Int {
        return if (position < records.size) ITEM_TYPE_CONTENT else ITEM_TYPE_FOOTER
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (getItemViewType(position) == ITEM_TYPE_CONTENT) {
            bindRecordViewHolder(holder as IncomeRecordViewHolder, position)
        } else {
            // Setting footerVisible does not notify the adapter, so the footer only picks up a new
            // value when it is next bound.
            holder.itemView.visibility = if (footerVisible) View.VISIBLE else View.GONE
        }
    }

    private fun bindRecordViewHolder(holder: IncomeRecordViewHolder, position: Int) {
        val record = records[position]
        // If the avatar fails to load, the default avatar drawable is shown instead.
        Glide.with(holder.avatarImg).load(record.avatar).error(R.drawable.default_avatar).into(holder.avatarImg)
        holder.titleTv.text = record.recordTitle
        holder.detailsTv.text = record.recordDetail
        holder.plusTv.text = record.incomeVal
        holder.orderStateTv.text = record.orderState
        // 点击无操作
        holder.itemView.setOnClickListener {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_TYPE_CONTENT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_income_record, parent, false)
            IncomeRecordViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_income_list_footer, parent, false)
            FooterViewHolder(view)
        }
    }

    fun replaceRecords(incomeRecordList: List<IncomeRecord>) {
        records.clear()
        records.addAll(incomeRecordList)
        notifyDataSetChanged()
    }

    fun appendRecords(incomeRecordList: List<IncomeRecord>) {
        records.addAll(incomeRecordList)
        notifyDataSetChanged()
    }

    companion object {
        const val ITEM_TYPE_CONTENT = 0
        const val ITEM_TYPE_FOOTER = 1
    }
}
