/*
 * Shows an editable list of tag strings, each with a remove button. Tags arrive through setData,
 * addTag and addTags and leave through removeTag, and every change redraws the whole list.
 * Pressing a remove button only passes the tag text to the listener, so the listener must call
 * removeTag for the row to go away.
 */
package com.cymerio.seeding.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.seeding.R

class SeedingTagAdapter : RecyclerView.Adapter<TagViewHolder>() {
    private var listener: OnClickTagListener? = null
    private val tags = mutableListOf<String>()

    val data: List<String>
        get() = tags.toList()

    /**
     * Duplicates are allowed; this removes only the first equal tag, and redraws even when none
     * matched.
     */
    fun removeTag(data: String) {
        tags.remove(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tags.size

    fun setData(list: List<String>) {
        tags.clear()
        addTags(list)
    }

    fun addTags(list: List<String>) {
        tags.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_seeding_tag, parent, false)
        return TagViewHolder(view)
    }

    fun addTag(data: String) {
        tags.add(data)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnClickTagListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags[position]
        holder.tagText.text = tag
        holder.removeButton.setOnClickListener {
            listener?.onClickTag(tag)
        }
    }
}
