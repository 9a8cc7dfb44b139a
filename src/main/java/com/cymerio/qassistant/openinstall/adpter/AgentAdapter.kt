/*
 * Shows seller invitation agents in a RecyclerView, one item_agent row each with the agent's name.
 * A tap on a row's sign button passes that row's agent to the OnClickSignListener given through
 * setListener.
 */
package com.cymerio.qassistant.openinstall.adpter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.qassistant.R
import com.cymerio.qassistant.openinstall.repository.SellerInvitationAgent

class AgentAdapter : RecyclerView.Adapter<AgentViewModel>() {

    private val agents = ArrayList<SellerInvitationAgent>()
    private var listener: OnClickSignListener? = null

    override fun getItemCount(): Int = agents.size

    /**
     * Appends to the rows already held, so each call makes the list longer, then redraws every
     * row.
     */
    fun addAgents(dataList: List<SellerInvitationAgent>) {
        agents.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgentViewModel {
        val view =  LayoutInflater.from(parent.context).inflate(R.layout.item_agent, parent, false)
        return AgentViewModel(view)
    }

    fun setListener(listener: OnClickSignListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: AgentViewModel, position: Int) {
        val agent = agents[position]
        holder.nameTv.text = agent.agentName
        // Each bind sets a new click listener, so a recycled holder reports the agent now bound to
        // it. If no listener has been set, taps do nothing.
        holder.signBtn.setOnClickListener {
            listener?.onClickSign(agent)
        }
    }
}
