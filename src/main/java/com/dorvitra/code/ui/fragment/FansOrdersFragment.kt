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

    override fun onReload() {
        super.onReload()
        // Reload goes through the refresh layout, which calls the listener for the summary and the
        // first page.
        mRefreshLayout.b()
    }

    override fun findViews(rootView: View) {
        super.findViews(rootView)
        with(rootView) {
            with(this.findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
                b(true)
                a(true)
                a(object : OnRefreshListener {
                    override fun onRefresh(it: RefreshLayout) {
                        // Summary and first page load together on every pull refresh; load more
                        // fetches only the next page of details.
                        mViewModel.loadSummary()
                        mViewModel.loadFansDetails(true)
                    }
                })
                a(object : OnLoadMoreListener {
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

            // The empty view starts hidden; the list shows it once the adapter reports no items.
            val emptyView = this.findViewById<View>(R.id.emptyView)
            mRecyclerView.setEmptyView(emptyView)
            emptyView.visibility = View.GONE
            // Starts the first load; initData must already have set mViewModel before this refresh
            // triggers the listener.
            mRefreshLayout.b()
        }
    }

    override fun initData() {
        super.initData()
        mViewModel = ViewModelProviders.of(this).get(TeamViewModel::class.java)
        mViewModel.fansOrderSummary().observe(this, Observer {
            tvTodayOrderNum.text = it?.todayOrderCount?.toString() ?: "0"
            // A null summary formats each amount as 0, so the cards never show a blank value.
            tvTodayEarn.text = it?.let { resp -> formatPriceSpan(resp.todayEarn) } ?: formatPriceSpan(0)
            tvThisMonthEarn.text = it?.let{ resp -> formatPriceSpan(resp.currentMonthEarn)} ?: formatPriceSpan(0)
            tvLastMonthEarn.text = it?.let { resp -> formatPriceSpan(resp.lastMonthEarn) } ?: formatPriceSpan(0)
        })
        mViewModel.fansDetails().observe(this, Observer {
            mRefreshLayout.c()
            mRefreshLayout.a()
            if (it != null) {
                hideLoadError()
                if (it.isFirst) {
                    // The order section shows only when the first page has items; later pages do
                    // not change its visibility.
                    layoutFansOrder.visibility = if (it.data.isEmpty()) View.GONE else View.VISIBLE
                    mAdapter.setItems(it.data)
                } else {
                    mAdapter.addItems(it.data)
                }
                // hasMore controls whether load more stays enabled after each page.
                mRefreshLayout.c(it.hasMore)
            } else {
                // Errors replace the content only when the list is empty; c(false) then turns off
                // load more so no further page is requested.
                if (mAdapter.isEmpty()) {
                    showLoadError(flContent)
                    mRefreshLayout.c(false)
                }
            }
        })
    }
}
