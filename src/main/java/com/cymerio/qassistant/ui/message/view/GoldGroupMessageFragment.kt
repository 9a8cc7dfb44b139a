/*
 * Shows one group's message history: the group id and name arrive as arguments that ARouter
 * injects into fields, a GroupMessageViewModel publishes message pages and a member count as
 * LiveData, and the observers render them into GroupMsgListAdapter and the title TextView.
 * initData must create mAdapter and initViewModel must set msgViewModel before findViews runs,
 * because findViews binds the adapter and issues the first page request. Pulling down at the top
 * asks for an older page, which is prepended to the list. When the host activity implements
 * OnAgentMsgCallback, the title opens that activity's drop-down.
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
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.OnAgentChildCallback
import com.cymerio.qassistant.ui.message.OnAgentMsgCallback
import com.cymerio.qassistant.ui.message.adapter.GroupMsgListAdapter
import com.cymerio.qassistant.ui.message.model.setDropDownTitle
import com.cymerio.qassistant.ui.message.viewmodel.GroupMessageViewModel
import com.cymerio.ui.widget.EmptyRecyclerView
import com.cymerio.widget.toast.toast
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_group_message.statusLayout

class GoldGroupMessageFragment : BaseFragment(), OnAgentChildCallback {
    companion object {
        fun newInstance(groupId: Long, groupName: String) =
                GoldGroupMessageFragment().apply {
                    arguments = Bundle().apply {
                        putString("group_name", groupName)
                        putLong("group_id", groupId)
                    }
                }
    }

    @JvmField
    @Autowired(name = "group_id")
    var mGroupId = 0L

    @JvmField
    @Autowired(name = "group_name")
    var mGroupName = String.empty()

    private lateinit var msgViewModel: GroupMessageViewModel
    private lateinit var mRecyclerView: EmptyRecyclerView
    private lateinit var mRefreshLayout: RefreshLayout
    private lateinit var mAdapter: GroupMsgListAdapter
    private lateinit var mEmptyView: View
    private lateinit var mTitleTv: TextView

    /**
     * Only touches the title while attached and hosted by an OnAgentMsgCallback; it passes false,
     * the same flag findViews uses when the drop-down is not being opened.
     */
    override fun onChildSelected() {
        if (this.isAdded && activity is OnAgentMsgCallback) {
            mTitleTv.setDropDownTitle(mGroupName + "团队", false)
        }
    }

    override fun loadData() {
        super.loadData()
        // Clears any refresh or load-more spinner still running before the first page is requested
        // again.
        stopLoading()
        msgViewModel.loadGroupMsgPage(true, mGroupId)
    }

    private fun stopLoading() {
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadMore()
    }

    override fun getLayoutId() = R.layout.fragment_group_message

    override fun initData() {
        super.initData()
        ARouter.getInstance().inject(this)
        mAdapter = GroupMsgListAdapter()
    }

    @SuppressLint("SetTextI18n")
    override fun initViewModel() {
        super.initViewModel()
        // Scoped to this fragment, so the view model and its LiveData live as long as the
        // fragment.
        msgViewModel =  ViewModelProviders.of(this).get(GroupMessageViewModel::class.java)
        msgViewModel.run {
            messages.observe(this@GoldGroupMessageFragment, Observer {
                stopLoading()
                // A null page is treated as a failed load and replaces the list with the error
                // page.
                if (it != null) {
                    if (it.isFirst) {
                        mAdapter.setMessages(it.data.toMutableList())
                        // Posted so the scroll to the newest (last) message runs after the
                        // RecyclerView has laid out the new items.
                        mRecyclerView.post { mRecyclerView.scrollToPosition(mAdapter.itemCount - 1) }
                    } else if (it.isEmpty()) {
                        toast(R.string.message_no_more_data)
                    } else {
                        mAdapter.prependMessages(it.data.toMutableList())
                        // The position is read before the prepended rows are laid out; if it was 3
                        // and 20 older messages arrive, the scroll goes to 23 so the same message
                        // stays in view.
                        val top = (mRecyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                        mRecyclerView.post { mRecyclerView.scrollToPosition(top + it.data.size) }
                    }
                    // Pull-to-refresh stays enabled only while the server reports more older
                    // messages, so the last page turns it off.
                    mRefreshLayout.setEnableRefresh(it.hasMore)
                } else showErrorPage(statusLayout)
            })

            count.observe(this@GoldGroupMessageFragment, Observer {
                val width = mTitleTv.width
                // Width 0 means the view has not been laid out yet, and a blank name has nothing
                // to shorten, so the full text is used without measuring.
                if (width == 0 || mGroupName.isBlank()) {
                    mTitleTv.text = "$mGroupName(${it}人)"
                } else {
                    val width0 = mTitleTv.paint.measureText("$mGroupName(${it}人)")
                    if (width0 > width) {
                        // Shorten the name one character at a time until it fits with the member count
                        var tmp = mGroupName.trim()
                        // The width > 0 and isNotBlank checks end the loop; if even one character
                        // is too wide, tmp becomes empty and the title is just "...(N人)".
                        while (width > 0 && tmp.isNotBlank() && mTitleTv.paint.measureText("$tmp...(${it}人)") > width) {
                            tmp = tmp.substring(0, tmp.length - 1)
                        }
                        mTitleTv.text = "$tmp...(${it}人)"
                    } else mTitleTv.text = "$mGroupName(${it}人)"
                }
            })
        }
    }

    override fun findViews(rootView: View) {
        rootView.findViewById<TextView>(R.id.titleTv).apply {
            if (activity is OnAgentMsgCallback) {
                setOnClickListener {
                    (activity as OnAgentMsgCallback).showDropDown(this)
                    setDropDownTitle(mGroupName + "团队", true)
                }
                setDropDownTitle(mGroupName + "团队", false)
            } else {
                text = mGroupName
            }
            mTitleTv = this
        }

        rootView.findViewById<EmptyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            mRecyclerView = this
        }

        (rootView.findViewById<View>(R.id.refreshLayout) as RefreshLayout).apply {
            // Both gestures start off; refresh is turned on by the messages observer once a page
            // reports hasMore.
            setEnableRefresh(false)
            setEnableLoadMore(false)
            // false requests the next older page rather than the first page.
            setOnRefreshListener(OnRefreshListener { msgViewModel.loadGroupMsgPage(false, mGroupId) })
            mRefreshLayout = this
        }

        rootView.findViewById<View>(R.id.emptyView).apply {
            mEmptyView = this
            // EmptyRecyclerView manages this view when the list is empty; it starts hidden so it
            // does not flash before data arrives.
            mRecyclerView.emptyView = this
            visibility = View.GONE
        }

        // Toggles between showing and hiding the message titles
        rootView.findViewById<View>(R.id.hideDateBtn).setOnClickListener {
            // The level alternates between 0 and 1 and is kept in the view tag; an unset tag
            // counts as 0, so the first tap gives level 1 and hides titles.
            val level = ((it.tag as Int? ?: 0) + 1) % 2
            (it as ImageView).let { iv ->
                iv.setImageLevel(level)
                iv.tag = level
                mAdapter.hideTitle = level == 1
            }
        }

        rootView.findViewById<View>(R.id.groupSettings).setOnClickListener {
            ARouter.getInstance()
                    .build("/group/members")
                    .withLong("group_id", mGroupId)
                    .withString("group_name", mGroupName)
                    .navigation()
        }

        // The initial first-page load; its result reaches the messages observer set up in
        // initViewModel.
        msgViewModel.loadGroupMsgPage(true, mGroupId)
    }

    /**
     * Removes the error view and reruns loadData, which resets the spinners and reloads the first
     * page.
     */
    override fun onErrorPageClick() {
        removeErrorView()
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
