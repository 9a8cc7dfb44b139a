/*
 * Shows a pull-to-refresh, paged list of share materials for one spuId and one label. newInstance
 * packs both values into the arguments and initArguments reads them back. initView wires refresh
 * to querySpuZcList with true, meaning the first page, and load-more to the same call with false,
 * meaning the next page. The page observer then replaces the list, appends to it or shows the
 * empty view. reloadData scrolls to the top and reruns the refresh.
 */
package com.cymerio.seeding.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.cymerio.framework.lang.empty
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.adapter.LabelMaterialAdapter
import com.cymerio.seeding.ui.model.ArticleProto
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 分享素材.材料列表
 **/
class LabelMaterialListFragment : BaseLabelMaterialFragment() {

    companion object {
        /**
         * spuId may be null here; initArguments turns a null or missing spuId into "0".
         */
        fun newInstance(spuId: String?, label: String): LabelMaterialListFragment {
            val fragment = LabelMaterialListFragment()
            val args = Bundle()
            args.putString("label", label)
            args.putString("spuId", spuId)
            fragment.arguments = args

            return fragment
        }
    }

    private val adapter = LabelMaterialAdapter()

    private var spuId: String = "0"

    private var label: String = String.empty()

    /**
     * Runs only while attached; autoRefresh fires the refresh listener, so the list reloads from
     * the first page.
     */
    override fun reloadData() {
        super.reloadData()
        if (isAdded) {
            scrollToTop()
            mRefreshLayout.autoRefresh()
        }
    }

    override fun getLayoutId() = R.layout.fragment_label_material

    override fun initArguments() {
        super.initArguments()

        // A missing or null spuId falls back to "0", the same value as the field default.
        spuId = arguments?.getString("spuId") ?: "0"
        label = arguments?.getString("label") ?: ""

        // Sends adapter callbacks such as onCopyClick back to this fragment.
        adapter.setListener(this)
    }

    override fun initViewModels() {
        super.initViewModels()
        // Both spinners are stopped on every emission, success or not. A null page means the load
        // failed, which shows the error page and turns load-more off.
        mShareViewModel.page.observe(this, Observer {
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadMore()
            if (it != null) {
                if (it.isFirst) {
                    // An empty first page clears the adapter, shows the empty view and disables
                    // load-more. It then returns early, so hideLoading below is skipped.
                    if (it.data.isEmpty()) {
                        adapter.setData(it.data)
                        mRecyclerView.emptyView = mEmptyView
                        mEmptyView.visibility = View.VISIBLE
                        mRefreshLayout.setEnableLoadMore(false)
                        return@Observer
                    } else {
                        mEmptyView.visibility = View.GONE
                        adapter.setData(it.data)
                    }
                } else {
                    adapter.appendData(it.data)
                }
                // hasMore decides whether paging continues; a last page with hasMore false turns
                // load-more off.
                mRefreshLayout.setEnableLoadMore(it.hasMore)
                hideLoading()
            } else {
                showErrorPage(mFlContent)
                mRefreshLayout.setEnableLoadMore(false)
            }
        })
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        mRecyclerView.adapter = adapter
        // mRefreshLayout must be assigned here because reloadData and the page observer both use
        // it.
        mRefreshLayout = rootView.findViewById<View>(R.id.refreshLayout) as RefreshLayout
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setOnRefreshListener {
            mShareViewModel.querySpuZcList(spuId, label, true)
        }
        mRefreshLayout.setOnLoadMoreListener {
            mShareViewModel.querySpuZcList(spuId, label, false)
        }

        mEmptyView = rootView.findViewById(R.id.emptyView)
        mRecyclerView.emptyView = mEmptyView
        mEmptyView.visibility = View.GONE
        // Starts the first load through the refresh listener, which asks for the first page.
        mRefreshLayout.autoRefresh()
    }

    /**
     * After the base handling, the copy count is bumped in the adapter so the row updates without
     * a reload.
     */
    override fun onCopyClick(article: ArticleProto) {
        super.onCopyClick(article)
        adapter.incrementCopyCount(article)
    }
}
