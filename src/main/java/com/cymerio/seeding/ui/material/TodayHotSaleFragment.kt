/*
 * Lists hot-sale materials in a list with pull-to-refresh and paging. findViews wires the list and
 * refresh layout and starts an automatic refresh. The refresh listener requests the first page
 * with loadHotSale(true) and load-more requests the next with false. The spuPage observer ends
 * both loading indicators, then replaces or appends items and keeps load-more enabled only while
 * hasMore is true. Each onResume asks RefreshUtil whether the data is stale and, if so, reloads
 * from the top.
 */
package com.cymerio.seeding.ui.material

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.adapter.MaterialAdapter
import com.cymerio.seeding.ui.material.adapter.OnClickMaterialListener
import com.cymerio.seeding.ui.material.model.SpuSumInfo
import com.cymerio.seeding.ui.material.utils.RefreshUtil
import com.cymerio.seeding.ui.material.viewmodel.MaterialViewModel1
import com.cymerio.ui.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class TodayHotSaleFragment: BaseFragment() {
    private lateinit var mRecyclerView: EmptyRecyclerView
    private lateinit var mRefreshLayout: RefreshLayout
    private lateinit var mMaterialViewModel: MaterialViewModel1
    /**
     * Built with the fragment rather than in findViews, so the same adapter is attached whenever
     * the list is wired.
     */
    private val mAdapter = MaterialAdapter(true)
    private lateinit var mEmptyView: View

    companion object {
        fun newInstance(): TodayHotSaleFragment {
            return TodayHotSaleFragment()
        }
    }

    /**
     * Runs from onResume, so findViews and initViewModel must already have set the lateinit fields
     * it touches.
     */
    fun onVisible() {
        if (RefreshUtil.isTodayHotStale()) {
            KLog.info("TodayHotSaleFragment", "TodayHotSaleFragment \u5237\u65b0\u8fc71\u4e2a\u5c0f\u65f6\uff0c\u518d\u6b21\u53ef\u89c1\u5237\u65b0\u6570\u636e")
            mRecyclerView.scrollToPosition(0)
            // autoRefresh returns false when it cannot start a refresh; the first page is then
            // requested directly, so stale data is still reloaded.
            if (!mRefreshLayout.autoRefresh()) {
                mMaterialViewModel.loadHotSale(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        onVisible()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_today_hot_sale
    }

    override fun initViews() {
        super.initViews()
        // The object overrides nothing, so every callback runs the interface's default bodies.
        mAdapter.setClickListener(object : OnClickMaterialListener {})
    }

    override fun initViewModel() {
        super.initViewModel()
        mMaterialViewModel = ViewModelProviders.of(this).get(MaterialViewModel1::class.java)
        mMaterialViewModel.spuPage.observe(this, Observer<PageResult<SpuSumInfo>> {
            // Both indicators are finished on every result, whichever of refresh or load-more
            // asked for it.
            mRefreshLayout.finishLoadMore()
            mRefreshLayout.finishRefresh()
            when {
                // A null page keeps the current items, attaches the empty view and returns before
                // load-more is toggled.
                it == null -> {
                    mRecyclerView.emptyView = mEmptyView
                    return@Observer
                }
                it.isFirst -> {
                    // Only a first page is recorded with RefreshUtil, so the staleness check in
                    // onVisible counts from the last full reload.
                    RefreshUtil.markTodayHotRefreshed()
                    mAdapter.replaceMaterials(it.data)
                }
                else -> mAdapter.addMaterials(it.data)
            }
            mRefreshLayout.setEnableLoadMore(it.hasMore)
        })
    }

    override fun findViews(rootView: View) {
        super.findViews(rootView)
        rootView
                .findViewById<TextView>(R.id.searchText)
                .setOnClickListener {
                    ARouter.getInstance().build("/search/goods").navigation()
                }

        rootView
                .findViewById<EmptyRecyclerView>(R.id.recyclerView)
                .apply {
                    layoutManager = LinearLayoutManager(context)
                    adapter = mAdapter
                    mRecyclerView = this
                }

        (rootView.findViewById<View>(R.id.refreshLayout) as RefreshLayout)
                .apply {
                    setEnableLoadMore(true)
                    setEnableRefresh(true)
                    setOnRefreshListener(OnRefreshListener {
                        mMaterialViewModel.loadHotSale(true)
                    })
                    setOnLoadMoreListener(OnLoadMoreListener {
                        mMaterialViewModel.loadHotSale(false)
                    })
                    mRefreshLayout = this
                }

        mEmptyView = rootView.findViewById(R.id.emptyView)
        mRecyclerView.emptyView = mEmptyView
        // Starts hidden so it does not show before the first page arrives.
        mEmptyView.visibility = View.GONE
        // Shows the refresh indicator and fires the OnRefreshListener above, which requests the
        // first page.
        mRefreshLayout.autoRefresh()
    }

}
