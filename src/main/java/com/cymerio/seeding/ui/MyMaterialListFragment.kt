/*
 * Shows a paged list of the user's own posts for one label, loaded through ArticlesViewModel.
 * Refresh asks for the first page and load-more for the next. The articles observer renders each
 * page, while a separate requestState observer stops the spinners. Removing an item opens the
 * publish screen with the item's id, and the host activity handles the result under request code
 * 10001.
 */
package com.cymerio.seeding.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.framework.lang.empty
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.adapter.MyMaterialAdapter
import com.cymerio.seeding.ui.model.ArticleProto
import com.cymerio.seeding.ui.viewmodel.ArticlesViewModel
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 分享素材.我的爆料
 **/
class MyMaterialListFragment : BaseLabelMaterialFragment() {

    private val adapter = MyMaterialAdapter()

    companion object {
        fun newInstance(label: String): MyMaterialListFragment {
            val fragment = MyMaterialListFragment()
            val args = Bundle()
            args.putString("label", label)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Runs only while attached; autoRefresh fires the refresh listener, which requests the first
     * page again.
     */
    override fun reloadData() {
        super.reloadData()
        if (isAdded) {
            scrollToTop()
            mRefreshLayout.autoRefresh()
        }
    }

    private lateinit var mArticlesViewModel: ArticlesViewModel
    private var label: String = String.empty()

    override fun getLayoutId() = R.layout.fragment_my_material

    override fun initArguments() {
        super.initArguments()

        // A missing label becomes an empty string.
        label = arguments?.getString("label") ?: ""
    }

    override fun initViewModels() {
        super.initViewModels()
        // The view model is scoped to this fragment, so each label page keeps its own. It must
        // exist before autoRefresh in initView fires the refresh listener that calls it.
        mArticlesViewModel = ViewModelProviders.of(this).get(ArticlesViewModel::class.java)
        mArticlesViewModel.articles.observe(this, Observer {
            if (it != null) {
                // hideLoading runs for every page that isn't null, including an empty first page.
                hideLoading()
                if (it.isFirst) {
                    // An empty first page clears the list, shows the empty view, disables
                    // load-more and returns before the hasMore check.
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
                    // Appends later pages to what is already shown.
                    adapter.addData(it.data)
                }
                mRefreshLayout.setEnableLoadMore(it.hasMore)
            } else {
                showErrorPage(mFlContent)
                mRefreshLayout.setEnableLoadMore(false)
            }
        })
        // The spinners are stopped on every request-state change, whatever its value, because the
        // articles observer never stops them.
        mArticlesViewModel.requestState.observe(this, Observer {
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadMore()
        })
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        adapter.setListener(this)
        mRecyclerView.adapter = adapter
        mRefreshLayout = rootView.findViewById<View>(R.id.refreshLayout) as RefreshLayout
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setOnRefreshListener {
            mArticlesViewModel.postRequestArticles(label, true)
        }
        mRefreshLayout.setOnLoadMoreListener {
            mArticlesViewModel.postRequestArticles(label, false)
        }

        mEmptyView = rootView.findViewById(R.id.emptyView)
        mRecyclerView.emptyView = mEmptyView
        mEmptyView.visibility = View.GONE
        mRefreshLayout.autoRefresh()
    }

    /**
     * Passes the removed item's id as bind_spu_id. Navigating from the host activity sends the
     * result to MyMaterialActivity.onActivityResult under 10001.
     */
    override fun onItemRemoved(id: Int) {
        super.onItemRemoved(id)
        ARouter.getInstance().build("/assistant/publish")
                .withInt("bind_spu_id", id)
                .navigation(activity, 10001)
    }

    /**
     * Bumps the copy count in the adapter after the base handling.
     */
    override fun onCopyClick(article: ArticleProto) {
        super.onCopyClick(article)
        adapter.incrementCopyCount(article)
    }
}
