/*
 * Views and listeners are wired in findViews and the observers in initViewModel; loadData, tab
 * selection and reselection all call refresh. refresh asks the view model for the first
 * conversation page and the system notice count, and load-more asks for the next page. Page
 * results either replace or extend the adapter's list, while the agent and group LiveData replace
 * the adapter's first and second rows. A successful return for request 21 reloads only the agent
 * conversation.
 */
package com.cymerio.qassistant.ui.message

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.MainTabFragment
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.adapter.MessageListAdapter
import com.cymerio.qassistant.ui.message.adapter.OnMsgListClickItemListener
import com.cymerio.qassistant.ui.message.model.MessageViewModel
import com.cymerio.qassistant.ui.message.model.SumMsgInfo
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * The message tab: the system-notice entry, then the conversations (the agent's first, then the
 * gold group's, then the user chats). Its view model is the host activity's, which also lights
 * the tab's dot when a newer conversation arrives.
 */
class MessageMainFragment : MainTabFragment(), OnMsgListClickItemListener {

    private lateinit var viewModel: MessageViewModel
    private lateinit var refreshLayout: RefreshLayout
    private lateinit var systemCountTv: TextView
    private val adapter = MessageListAdapter()

    override fun getLayoutId() = R.layout.fragment_message_main

    override fun getTabName() = "message"

    override fun findViews(rootView: View) {
        rootView.findViewById<View>(R.id.systemMsgEntry).setOnClickListener {
            ARouter.getInstance().build("/message/systemMessage").navigation(activity)
        }
        systemCountTv = rootView.findViewById(R.id.systemMsgCount)
        val recyclerView = rootView.findViewById<EmptyRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        recyclerView.setEmptyView(rootView.findViewById(R.id.emptyView))
        adapter.setClickListener(this)
        refreshLayout = rootView.findViewById<View>(R.id.refreshLayout) as RefreshLayout
        // Load-more stays off until a page reports hasMore.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener { refresh() }
        // false asks the view model for the page after the ones already loaded.
        refreshLayout.setOnLoadMoreListener { viewModel.querySumMsgList(false) }
    }

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(requireActivity()).get(MessageViewModel::class.java)
        viewModel.conversationPageLiveData.observe(this, Observer { page ->
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            page ?: return@Observer
            // isFirst replaces the whole list, otherwise the page is appended; each page is handed
            // over as a mutable copy.
            if (page.isFirst) adapter.setConversations(page.data.toMutableList())
            else adapter.addConversations(page.data.toMutableList())
            refreshLayout.setEnableLoadMore(page.hasMore)
        })
        viewModel.agentConversationLiveData.observe(this, Observer { adapter.replaceFirstConversation(it) })
        viewModel.groupConversationLiveData.observe(this, Observer { adapter.replaceSecondConversation(it) })
        viewModel.systemMsgNumLiveData.observe(this, Observer {
            // Zero hides the badge; 7 shows "7" and 150 shows "99+".
            systemCountTv.visibility = if (it > 0) View.VISIBLE else View.GONE
            systemCountTv.text = if (it > 99) "99+" else it.toString()
        })
    }

    override fun loadData() {
        refresh()
    }

    private fun refresh() {
        // Each refresh queries both the conversation list and the notice count.
        viewModel.querySumMsgList(true)
        viewModel.querySystemMsgNum()
    }

    override fun onItemClick(msg: SumMsgInfo) {
        ARouter.getInstance().build("/message/messageContent")
            .withObject("msg_info", msg)
            .navigation(activity)
    }

    override fun onTabSelected() {
        // Tab callbacks can arrive before the fragment is attached or its view exists, and refresh
        // needs the view model set in initViewModel.
        if (isAdded && isViewCreated()) refresh()
    }

    override fun onReloadSelected() {
        if (isAdded && isViewCreated()) refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 21 with RESULT_OK triggers a reload; the conversation page and the system
        // notice count are not re-queried.
        if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            viewModel.reloadAgentConversation()
        }
    }

    companion object {
        fun newInstance() = MessageMainFragment()
    }
}
