/*
 * Shows one agent's group conversations as a paged list driven by AgentConversationViewModel.
 * loadData and pull-to-refresh ask with true, load-more asks with false, and each emitted page
 * either replaces or extends the adapter's rows according to its isFirst flag. Load-more stays off
 * until a page says more remain. The title either opens the host activity's drop-down, when the
 * host implements OnAgentMsgCallback, or shows the agent name.
 */
package com.cymerio.qassistant.ui.message.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymerio.achitecture.BaseFragment
import com.cymerio.framework.lang.empty
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.OnAgentChildCallback
import com.cymerio.qassistant.ui.message.OnAgentMsgCallback
import com.cymerio.qassistant.ui.message.adapter.MessageListAdapter
import com.cymerio.qassistant.ui.message.model.setDropDownTitle
import com.cymerio.qassistant.ui.message.viewmodel.AgentConversationViewModel
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * The gold groups of one agent, one conversation row each; pull down reloads, scrolling to the end
 * loads the next page. A row opens the group's messages.
 */
class AgentConversationFragment : BaseFragment(), OnAgentChildCallback {

    private var agentId = 0L
    private var agentName = String.empty()
    private lateinit var viewModel: AgentConversationViewModel
    private lateinit var titleTv: TextView
    private lateinit var refreshLayout: RefreshLayout
    private val adapter = MessageListAdapter()

    override fun getLayoutId() = R.layout.fragment_agent_conversation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to agent 0 and an empty name; both factory methods always
        // put both.
        agentId = arguments?.getLong(KEY_AGENT_ID) ?: 0L
        agentName = arguments?.getString(KEY_AGENT_NAME) ?: String.empty()
    }

    override fun findViews(rootView: View) {
        titleTv = rootView.findViewById(R.id.titleTv)
        // The drop-down title is used only under a host that can show the drop-down: a click sets
        // it with true, and onChildSelected sets it back with false.
        if (activity is OnAgentMsgCallback) {
            titleTv.setOnClickListener {
                (activity as OnAgentMsgCallback).showDropDown(titleTv)
                titleTv.setDropDownTitle(TITLE, true)
            }
            titleTv.setDropDownTitle(TITLE, false)
        } else {
            // A blank name, as newInstance passes, falls back to TITLE.
            titleTv.text = if (agentName.isBlank()) TITLE else agentName
        }
        val recyclerView = rootView.findViewById<EmptyRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        recyclerView.setEmptyView(rootView.findViewById(R.id.emptyView))
        refreshLayout = rootView.findViewById<View>(R.id.refreshLayout) as RefreshLayout
        // Load-more starts off, so scrolling cannot ask for a next page before any page has
        // arrived.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener { viewModel.loadAgentConversations(true, agentId) }
        refreshLayout.setOnLoadMoreListener { viewModel.loadAgentConversations(false, agentId) }
    }

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(AgentConversationViewModel::class.java)
        viewModel.conversations.observe(this, Observer { page ->
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            // Both spinners are stopped above this check, so a null page still stops them.
            page ?: return@Observer
            // toMutableList hands the adapter its own list rather than the page's.
            if (page.isFirst) adapter.setConversations(page.data.toMutableList())
            else adapter.addConversations(page.data.toMutableList())
            // Every page decides again; a page with hasMore false turns load-more off for good
            // until a refresh brings one with true.
            refreshLayout.setEnableLoadMore(page.hasMore)
        })
    }

    override fun loadData() {
        viewModel.loadAgentConversations(true, agentId)
    }

    /**
     * isAdded skips the call while the fragment is detached; the title is reset only under a
     * drop-down host, the same case that set it.
     */
    override fun onChildSelected() {
        if (isAdded && activity is OnAgentMsgCallback) {
            titleTv.setDropDownTitle(TITLE, false)
        }
    }

    companion object {
        private const val KEY_AGENT_ID = "agent_id"
        private const val KEY_AGENT_NAME = "agent_name"
        private const val TITLE = "金牌团队列表"

        /**
         * The agent name is left empty, so without a drop-down host the title shows TITLE.
         */
        fun newInstance(agentId: Long) = newInstanceWithName(agentId, String.empty())

        fun newInstanceWithName(agentId: Long, agentName: String) = AgentConversationFragment().apply {
            arguments = Bundle().apply {
                putLong(KEY_AGENT_ID, agentId)
                putString(KEY_AGENT_NAME, agentName)
            }
        }
    }
}
