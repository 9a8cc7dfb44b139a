/*
 * Binds operation center models to list rows and pairs each model with a display value from a
 * separate string list. Callers pass the models through updateItems and the values through
 * setCenterDataList, in either order. Each call rewrites optionContent on the stored models, using
 * optionId minus one as the index into the values, and then refreshes the list. Row taps go to the
 * registered listener.
 */
package com.cymerio.qassistant.ui.profile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.profile.model.OperationCenterModel

class OperationCenterAdapter : BaseAdapter() {
    private val centerItems = mutableListOf<OperationCenterModel>()
    /**
     * Values are indexed by optionId minus one. The list stays empty until setCenterDataList runs,
     * and while it is empty updateItems leaves each model's existing optionContent alone.
     */
    private var centerDataList = listOf<String>()
    private var onCenterItemClickListener: OnCenterItemClickListener? = null

    fun updateItems(centerItemList: List<OperationCenterModel>) {
        centerItems.clear()
        centerItems.addAll(centerItemList)
        if (centerDataList.isNotEmpty()) {
            centerItemList.forEach {
                // The value list must hold at least optionId entries, so optionId 3 reads index 2.
                // The caller's models are the same objects now held in centerItems, so this loop
                // also updates the stored items.
                it.optionContent = centerDataList[it.optionId - 1]
            }
        }
        notifyDataSetChanged()
    }

    fun setCenterDataList(centerData: List<String>) {
        centerDataList = centerData
        centerItems.forEach {
            it.optionContent = centerData[it.optionId - 1]
        }
        notifyDataSetChanged()
    }

    fun setOnCenterItemClickListener(listener: OnCenterItemClickListener) {
        this.onCenterItemClickListener = listener
    }

    override fun getCount(): Int {
        return centerItems.count()
    }

    override fun getItem(position: Int): Any {
        return centerItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(parent?.context).inflate(R.layout.item_view_operation_center,
                parent, false)
            viewHolder = ViewHolder()
            viewHolder.centerIcon = view.findViewById(R.id.ivCenterIcon)
            viewHolder.centerName = view.findViewById(R.id.tvCenterName)
            viewHolder.centerContent = view.findViewById(R.id.tvCenterContent)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        val model = centerItems[position]
        viewHolder.centerIcon.setImageResource(model.optionIcon)
        viewHolder.centerName.text = parent?.context?.getString(model.optionName)
        viewHolder.centerContent.text = model.optionContent
        // The listener is rebound on every call because a recycled row may now show a different
        // model.
        view.setOnClickListener {
            onCenterItemClickListener?.onCenterItemClick(model)
        }
        return view
    }

    inner class ViewHolder {
        lateinit var centerIcon: ImageView
        lateinit var centerName: TextView
        lateinit var centerContent: TextView
    }
}
