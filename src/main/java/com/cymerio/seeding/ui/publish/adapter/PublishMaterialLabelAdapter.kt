/*
 * Shows tag labels that the user toggles on and off, keeping at most maxLabelsNum selected. The
 * selection lives in selectedLabels and is keyed by label text, so it survives setLabels and
 * rebinding. Each bind restores the view's selected state from that list, and each toggle reports
 * a fresh copy to the listener.
 */
package com.cymerio.seeding.ui.publish.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R
import com.cymerio.widget.toast.toast

class PublishMaterialLabelAdapter(private val maxLabelsNum: Int = 3) : RecyclerView.Adapter<LabelViewHolder>() {

    private var labels = ArrayList<String>()
    private var listener: OnSelectLabelsListener? = null
    /**
     * Keyed by text, so duplicate label strings share one selection state.
     */
    private var selectedLabels: MutableList<String> = ArrayList()

    fun setLabels(labels: Array<String>) {
        this.labels.clear()
        this.labels.addAll(labels)
        notifyDataSetChanged()
    }

    override fun getItemCount() = labels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_publish_material_label, parent, false)
        return LabelViewHolder(itemView)
    }

    fun setOnSelectLabelsListener(listener: OnSelectLabelsListener) {
        this.listener = listener
    }

    fun getSelectedLabels(): List<String> = selectedLabels.toList()

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        val label = labels[position]
        holder.words.text = label
        holder.words.setOnClickListener { button ->
            if (!button.isSelected && selectedLabels.size >= maxLabelsNum) {
                button.context.toast(button.context.getString(R.string.max_labels_limit, maxLabelsNum))
                return@setOnClickListener
            }
            if (button.isSelected) {
                selectedLabels.remove(label)
                button.isSelected = false
            } else {
                selectedLabels.add(label)
                button.isSelected = true
            }
            listener?.onLabelsSelected(selectedLabels.toList())
        }
        // Recycled views still carry the previous label's state, so it is reset from
        // selectedLabels on every bind.
        holder.words.isSelected = selectedLabels.contains(label)
    }
}
