/*
 * Shows a list of AgentInfo rows in a RecyclerView, each with a name, a highlighted seller count
 * and a join button. setAgents replaces the whole backing list and redraws every row, and
 * onBindViewHolder forwards join taps to whichever OnJoinAgentListener was set last; with none
 * set, taps do nothing.
 */
package com.cymerio.qassistant.ui.level.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getSupportColor
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.level.model.AgentInfo

/**
 * 签萌列表适配器
 *
 */
class AgentAdapter : RecyclerView.Adapter<AgentViewHolder>() {
    /**
     * The adapter's own list: setAgents copies elements into it, so later changes to the caller's
     * list are not seen here.
     */
    private val agents = mutableListOf<AgentInfo>()
    private var listener: OnJoinAgentListener? = null
    override fun getItemCount(): Int = agents.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgentViewHolder =
        AgentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.rv_agent_list_item, parent, false)
        )

    override fun onBindViewHolder(holder: AgentViewHolder, position: Int) {
        val model = agents[position]
        holder.nameView.text = model.name
        holder.joinNumView.text = formatSellers(model.sellers)
        holder.joinButton.setOnClickListener {
            listener?.onJoinAgent(model)
        }
    }

    fun setListener(listener: OnJoinAgentListener) {
        this.listener = listener
    }

    fun setAgents(list: List<AgentInfo>) {
        agents.clear()
        agents.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Fills the string resource with the count and colors characters 0 up to the count's digit
     * length, e.g. 125 colors the first three characters.
     */
    private fun formatSellers(sellers: Int): CharSequence {
        val fullMsg = RuntimeInfo.sAppContext.getString(R.string.text_include_sellers, sellers)
        val spannable = SpannableString(fullMsg)
        spannable.setSpan(
            ForegroundColorSpan(RuntimeInfo.sAppContext.getSupportColor(R.color.color_main)),
            0,
            sellers.toString().length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }
}
