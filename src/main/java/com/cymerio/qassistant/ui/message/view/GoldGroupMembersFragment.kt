/*
 * Shows a group's members in a five-column grid paged by the view model. A refresh loads the first
 * page, which replaces the grid, and load-more appends the next page. The group id arrives as a
 * fragment argument that ARouter injection copies in during initData. findViews then needs that
 * adapter and the view model from initViewModel. One observer applies each page and stops the
 * spinners, while a second puts the member count into the host's action bar title.
 */
package com.cymerio.qassistant.ui.message.view

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.achitecture.BaseFragment
import com.cymerio.framework.lang.empty
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.adapter.GroupMembersAdapter
import com.cymerio.qassistant.ui.message.viewmodel.GroupMembersViewModel
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.fragment_group_members.*

/**
 * Paged grid of a group's members; the title shows the member count.
 */
class GoldGroupMembersFragment : BaseFragment() {
    // Filled from the "group_id" argument by ARouter.inject in initData, and 0 until then.
    @Autowired(name = "group_id")
    @JvmField
    var groupId: Long = 0
    @Autowired(name = "group_name")
    @JvmField
    var groupName: String = String.empty()

    private lateinit var msgViewModel: GroupMembersViewModel
    private lateinit var mRecyclerView: EmptyRecyclerView
    private lateinit var mRefreshLayout: RefreshLayout
    private lateinit var mAdapter: GroupMembersAdapter
    private lateinit var mEmptyView: View


    override fun getLayoutId(): Int {
        return R.layout.fragment_group_members
    }

    // Retry path from onErrorPageClick: autoRefresh fires the refresh listener, so the first page
    // reloads with the usual spinner.
    override fun loadData() {
        super.loadData()
        finishRefreshing()
        mRefreshLayout.autoRefresh()
    }


    private fun finishRefreshing() {
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadMore()
    }

    override fun initData() {
        super.initData()
        ARouter.getInstance().inject(this)
        mAdapter = GroupMembersAdapter()
    }

    override fun initViewModel() {
        super.initViewModel()
        msgViewModel = ViewModelProviders.of(this).get(GroupMembersViewModel::class.java)
        msgViewModel.members.observe(this, Observer {
            finishRefreshing()
            // A null page counts as a failed load and shows the error page.
            if (it == null) {
                showErrorPage(statusLayout)
            } else {
                // Turning load-more off when no pages remain stops further append requests.
                mRefreshLayout.setEnableLoadMore(it.hasMore)
                if (it.isFirst) {
                    mAdapter.setMembers(it.data.toMutableList())
                } else {
                    mAdapter.addMembers(it.data.toMutableList())
                }
            }
        })
        // Applied only when the host is a BaseActivity; otherwise the count is ignored.
        msgViewModel.memberCount.observe(this, Observer {
            (activity as? BaseActivity)?.appActionBar?.setTitle("团队成员(${it}人)")
        })
    }


    override fun findViews(rootView: View) {
        mRecyclerView = rootView.findViewById(R.id.recyclerView)
        mRecyclerView.setLayoutManager(GridLayoutManager(mRecyclerView.context, 5))
        mRecyclerView.setAdapter(mAdapter)

        mRefreshLayout = rootView.findViewById<View>(R.id.refreshLayout) as RefreshLayout
        mRefreshLayout.setEnableLoadMore(true)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setOnRefreshListener { msgViewModel.loadMembers(true, groupId) }
        mRefreshLayout.setOnLoadMoreListener { msgViewModel.loadMembers(false, groupId) }


        mEmptyView = rootView.findViewById<View>(R.id.emptyView)
        mRecyclerView.setEmptyView(mEmptyView)
        mEmptyView.setVisibility(View.GONE)

        // Starts the first load through the refresh listener, so the first page comes from
        // loadMembers(true, groupId).
        mRefreshLayout.autoRefresh()
    }


    override fun onErrorPageClick() {
        removeErrorView()
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(groupId: Long, groupName: String): GoldGroupMembersFragment {
            val fragment = GoldGroupMembersFragment()
            val args = Bundle()
            args.putLong("group_id", groupId)
            args.putString("group_name", groupName)
            fragment.setArguments(args)
            return fragment
        }
    }
}
