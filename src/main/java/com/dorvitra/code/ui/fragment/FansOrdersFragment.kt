/*
 * Shows a fans' orders screen: today's order count and today, this month and last month earnings
 * above a paged order list, all fed by TeamViewModel. Setup runs in the same order as the fans
 * list: initData observes summary and fansDetails, findViews wires refresh and list, and loadData
 * triggers the first refresh. Refresh reloads the summary and the first page, load-more fetches
 * further pages, and a failure shows the error page only while the list is still empty.
 */
package com.dorvitra.code.ui.fragment

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvitra.code.R
import com.dorvitra.code.adapter.FansOrTeamOrderAdapter
import com.dorvitra.code.model.TeamViewModel
import com.dorvitra.code.model.formatPriceSpan
import com.cymerio.achitecture.BaseFragment
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_fans_orders.*

class FansOrdersFragment : BaseFragment() {
    private lateinit var mViewModel: TeamViewModel
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: EmptyRecyclerView

    private val mAdapter = FansOrTeamOrderAdapter()

    override fun getLayoutId() = R.layout.fragment_fans_orders

    override fun onErrorPageClick() {
        super.onErrorPageClick()
        mRefreshLayout.autoRefresh()
    }

    override fun findViews(rootView: View) {
        super.findViews(rootView)
        with(rootView) {
            with(this.findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
                setEnableRefresh(true)
                setEnableLoadMore(true)
                setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(it: RefreshLayout) {
                        // Refresh requests both the summary and the first details page with true;
                        // load-more below requests details only, with false.
                        mViewModel.loadSummary()
                        mViewModel.loadFansDetails(true)
                    }
                })
                setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore(it: RefreshLayout) {
                        mViewModel.loadFansDetails(false)
                    }
                })
                mRefreshLayout = this
            }

            with(this.findViewById<EmptyRecyclerView>(R.id.recyclerView)) {
                layoutManager = LinearLayoutManager(context)
                adapter = this@FansOrdersFragment.mAdapter
                mRecyclerView = this
            }

            // The empty view is attached to the list, then set GONE so it starts hidden.
            val emptyView = this.findViewById<View>(R.id.emptyView)
            mRecyclerView.setEmptyView(emptyView)
            emptyView.visibility = View.GONE
        }
    }

    override fun loadData() {
        super.loadData()
        mRefreshLayout.autoRefresh()
    }

    override fun initData() {
        super.initData()
        mViewModel = ViewModelProviders.of(this).get(TeamViewModel::class.java)
        mViewModel.summary.observe(this, Observer {
            tvTodayOrderNum.text = it?.todayOrderCount?.toString() ?: "0"
            // With no summary, each earnings field shows 0 run through formatPriceSpan, so the
            // zero gets the same price formatting as real values.
            tvTodayEarn.text = it?.let { resp -> resp.todayEarn.formatPriceSpan() } ?: 0.formatPriceSpan()
            tvThisMonthEarn.text = it?.let{ resp -> resp.currentMonthEarn.formatPriceSpan()} ?: 0.formatPriceSpan()
            tvLastMonthEarn.text = it?.let { resp -> resp.lastMonthEarn.formatPriceSpan() } ?: 0.formatPriceSpan()
        })
        mViewModel.fansDetails.observe(this, Observer {
            // One observer serves both refresh and load-more, so both indicators are closed on
            // every result.
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadMore()
            if (it != null) {
                removeErrorView()
                if (it.isFirst) {
                    // Only a first page decides whether the order section shows: an empty first
                    // page hides it, while a later empty page leaves it as it is.
                    layoutFansOrder.visibility = if (it.data.isEmpty()) View.GONE else View.VISIBLE
                    mAdapter.setItems(it.data)
                } else {
                    mAdapter.addItems(it.data)
                }
                // hasMore from the latest page decides whether another load-more may start.
                mRefreshLayout.setEnableLoadMore(it.hasMore)
            } else {
                // When rows are already shown a failed load keeps them; an empty list gets the
                // error page, whose click re-runs the refresh.
                if (mAdapter.isEmpty()) {
                    showErrorPage(flContent)
                    mRefreshLayout.setEnableLoadMore(false)
                }
            }
        })
    }
}
