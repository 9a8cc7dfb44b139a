/*
 * Lists each recruiter detail as a tappable name tag and keeps at most one tag selected. A tap
 * stores that detail in selectedDetail and rebinds every row, so the confirm dialog can read the
 * choice when its button is pressed.
 */
package com.cymerio.qassistant.openinstall.adpter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R
import com.cymerio.qassistant.openinstall.model.AgentRecruiterDetail

class UsersAdapter(private val dataList: List<AgentRecruiterDetail>) : RecyclerView.Adapter<UsersViewHolder>() {

    /**
     * Null until the user taps a tag. Only the adapter can set it, and callers read it.
     */
    var selectedDetail: AgentRecruiterDetail? = null
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsersViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_user_tag, parent, false)
        return UsersViewHolder(view)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: UsersViewHolder, position: Int) {
        val detail = dataList.get(position)
        holder.tagView.text = detail.base.name
        holder.tagView.setOnClickListener {
            selectedDetail = detail
            // Rebinding every row is what clears the highlight on the tag that was selected
            // before.
            notifyDataSetChanged()
        }
        // This is set on every bind because holders are recycled, so a reused view would otherwise
        // keep a stale highlight.
        holder.tagView.isSelected = detail == selectedDetail
    }
}
