/*
 * Shows one agent's messages and pages backwards: the first page replaces the list and scrolls to
 * its last item, and each pull-down asks the view model for an older page that is put in front.
 * The agent id and name arrive as fragment arguments, which ARouter injection copies in during
 * initData. findViews needs the adapter from initData and the view model from initViewModel to
 * exist already. Every list change goes through the one observer on msgViewModel.messages, which
 * also stops the spinners and decides whether pull-down stays enabled.
 */
package com.cymerio.qassistant.ui.message.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.framework.lang.empty
import com.cymerio.http.PageResult
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.OnAgentChildCallback
import com.cymerio.qassistant.ui.message.OnAgentMsgCallback
import com.cymerio.qassistant.ui.message.adapter.GroupMsgListAdapter
import com.cymerio.qassistant.ui.message.model.GroupMessage
import com.cymerio.qassistant.ui.message.model.setDropDownTitle
import com.cymerio.qassistant.ui.message.viewmodel.GroupMessageViewModel
import com.cymerio.ui.widget.EmptyRecyclerView
import com.cymerio.widget.toast.toast
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.fragment_group_message.*

/**
 * Message list of one agent; pulling down loads older pages.
 */
class AgentMessageFragment : BaseFragment(), OnAgentChildCallback {
    // Filled from the "group_id" argument by ARouter.inject in initData, and 0 until then.
    @Autowired(name = "group_id")
    @JvmField
    var mAgentId: Long = 0
    @Autowired(name = "group_name")
    @JvmField
    var mAgentName: String = String.empty()

    private lateinit var mTitleTv: TextView
    private lateinit var msgViewModel: GroupMessageViewModel
    private lateinit var mRecyclerView: EmptyRecyclerView
    private lateinit var mRefreshLayout: RefreshLayout
    private lateinit var mAdapter: GroupMsgListAdapter
    private lateinit var mEmptyView: View


    override fun getLayoutId(): Int {
        return R.layout.fragment_group_message
    }

    // Reloads from the first page and is also the retry path from onErrorPageClick. Spinners are
    // stopped first so that a pending pull-down does not stay open.
    override fun loadData() {
        super.loadData()
        finishRefreshing()
        msgViewModel.loadAgentMsgPage(true, mAgentId)
    }

    // Resets the title to its closed state (false), the state findViews sets at first. This only
    // happens when the host implements OnAgentMsgCallback, since only then does the title open a
    // drop-down.
    override fun onChildSelected() {
        if (isAdded && activity is OnAgentMsgCallback) {
            setDropDownTitle(mTitleTv, mAgentName, false)
        }
    }


    private fun finishRefreshing() {
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadMore()
    }

    override fun initData() {
        super.initData()
        ARouter.getInstance().inject(this)
        mAdapter = GroupMsgListAdapter()
    }

    @SuppressLint("SetTextI18n")
    override fun initViewModel() {
        super.initViewModel()
        msgViewModel = ViewModelProviders.of(this).get(GroupMessageViewModel::class.java)

        msgViewModel.messages.observe(this, Observer<PageResult<GroupMessage>?> {
            finishRefreshing()
            if (it != null) {
                if (it.isFirst) {
                    mAdapter.setMessages(it.data.toMutableList())
                    // Posted so the scroll runs after the new items are laid out, landing on the
                    // last item.
                    mRecyclerView.post { mRecyclerView.scrollToPosition(mAdapter.itemCount - 1) }
                } else {
                    if (it.isEmpty()) {
                        toast(R.string.tips_no_more_data)
                    } else {
                        mAdapter.prependMessages(it.data.toMutableList())
                        val lastVisibleItemPosition =
                            (mRecyclerView.getLayoutManager() as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                        // Keep the previously visible messages in place after older ones were put in front
                        mRecyclerView.post {
                            // Example: with 20 older messages put in front and item 9 the last
                            // fully visible one, this scrolls to position 29, which is the same
                            // message.
                            mRecyclerView.scrollToPosition(it.data.size + lastVisibleItemPosition)
                        }
                    }
                }
                // Load-more stays disabled, so pull-down is the only paging gesture; it is
                // switched off once a page reports nothing more.
                mRefreshLayout.setEnableRefresh(it.hasMore)
            } else {
                // A null page is treated as a failed load, and the error page's click retries
                // through loadData.
                showErrorPage(statusLayout)
            }
        })
    }


    override fun findViews(rootView: View) {
        mTitleTv = rootView.findViewById<TextView>(R.id.id_title)

        // Without the callback the title is plain text. With it, a click asks the host to open the
        // drop-down anchored on the title and marks the title open (true).
        if (activity is OnAgentMsgCallback) {
            mTitleTv.setOnClickListener {
                val callback = activity as OnAgentMsgCallback
                callback.showDropDown(mTitleTv)
                setDropDownTitle(mTitleTv, mAgentName, true)
            }
            setDropDownTitle(mTitleTv, mAgentName, false)
        } else {
            mTitleTv.text = mAgentName
        }

        mRecyclerView = rootView.findViewById<EmptyRecyclerView>(R.id.recyclerView)
        mRecyclerView.setLayoutManager(LinearLayoutManager(mRecyclerView.context))
        mRecyclerView.setAdapter(mAdapter)

        mRefreshLayout = rootView.findViewById<View>(R.id.refreshLayout) as RefreshLayout
        // Both gestures start disabled, and the observer enables pull-down once a loaded page
        // reports more data.
        mRefreshLayout.setEnableRefresh(false)
        mRefreshLayout.setEnableLoadMore(false)
        // Pull-down passes false, unlike the initial and retry loads, which pass true.
        mRefreshLayout.setOnRefreshListener { msgViewModel.loadAgentMsgPage(false, mAgentId) }


        mEmptyView = rootView.findViewById(R.id.emptyView)
        mRecyclerView.setEmptyView(mEmptyView)
        mEmptyView.setVisibility(View.GONE)

        // Toggles the adapter between showing and hiding message titles
        val imgSwitch = rootView.findViewById<ImageView>(R.id.id_switch)
        imgSwitch.setOnClickListener { v ->
            val level = (((v.getTag() as Int?) ?: 0) + 1) % 2
            imgSwitch.setImageLevel(level)
            imgSwitch.setTag(level)
            mAdapter.hideTitle = level == 1
        }

        // First-page load, which needs msgViewModel and mAdapter to be initialised already.
        msgViewModel.loadAgentMsgPage(true, mAgentId)
    }


    override fun onErrorPageClick() {
        removeErrorView()
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(agentId: Long, agentName: String): AgentMessageFragment {
            val fragment = AgentMessageFragment()
            val bundle = Bundle()
            bundle.putString("group_name", agentName)
            bundle.putLong("group_id", agentId)
            // These keys match the @Autowired names that the injector reads back in initData.
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
