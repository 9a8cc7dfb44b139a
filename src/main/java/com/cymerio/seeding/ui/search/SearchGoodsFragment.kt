/*
 * Shows goods search results in one of two adapters: a compact, selectable list when post-search
 * mode is on, otherwise a material list. A call to search or a sort change clears the list and
 * asks SearchViewModel for a fresh first page, while load-more requests the next page with the
 * same keyword and sort. Results come back through the sellerSearch LiveData, whose isFirst flag
 * decides between replacing and appending. The loading LiveData ends the spinners.
 * setPostSearchMode needs initView to have run first, because it sets the adapter on recyclerView.
 */
package com.cymerio.seeding.ui.search

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.achitecture.BaseFragment
import com.cymerio.framework.keyboard.ImeUtil
import com.cymerio.framework.lang.empty
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.adapter.MaterialAdapter
import com.cymerio.seeding.ui.material.adapter.OnClickPostSearchResultListener
import com.cymerio.seeding.ui.material.adapter.PostMaterialSearchAdapter
import com.cymerio.seeding.ui.search.widget.OnClickSortListener
import com.cymerio.seeding.ui.search.widget.SortItemsView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

class SearchGoodsFragment : BaseFragment() {
    companion object

    private lateinit var viewModel: SearchViewModel

    /**
     * Set by setPostSearchMode. Every adapter branch below reads it, so it must match the adapter
     * attached to recyclerView.
     */
    private var isPostSearch: Boolean = false
    override fun getLayoutId(): Int = R.layout.search_goods_fragment
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: RefreshLayout
    private lateinit var sortItemsView: SortItemsView
    private val postSearchAdapter = PostMaterialSearchAdapter()
    private val materialAdapter = MaterialAdapter()
    /**
     * Last keyword passed to search; load-more reuses it.
     */
    private var keyword: String = String.empty()
    override fun initViews() {
        super.initViews()
        postSearchAdapter.setResultListener(object : OnClickPostSearchResultListener {
            // Returns the picked id to the calling activity as bind_spu_id with RESULT_OK, then
            // closes that activity.
            override fun onSearchResultClick(spuId: Int) {
                activity?.let { activity->
                    val intent = Intent()
                    intent.putExtra("bind_spu_id", spuId)
                    activity.setResult(Activity.RESULT_OK, intent )
                }
                activity?.finish()
            }
        })
    }

    override fun initData() {
        super.initData()
        viewModel = ViewModelProviders.of(
            this
        ).get(SearchViewModel::class.java)
        with(viewModel) {
            sellerSearch.observe(this@SearchGoodsFragment, Observer {
                if (it != null) {
                    // A first page replaces the list and decides whether the empty view shows;
                    // later pages only append.
                    if (it.isFirst) {
                        if(isPostSearch) {
                            postSearchAdapter.replaceItems(it.data)
                        }else{
                            materialAdapter.replaceMaterials(it.data)
                        }
                        requireView().findViewById<View>(R.id.emptyView).visibility = if (it.data.isNullOrEmpty()) View.VISIBLE else View.GONE
                    } else {
                        if (isPostSearch) {
                            postSearchAdapter.appendItems(it.data)
                        }else{
                            materialAdapter.addMaterials(it.data)
                        }
                    }
                    // Load-more stays enabled only while the response reports more pages.
                    refreshLayout.setEnableLoadMore(it.hasMore)
                }
            })
            // Any emission, whatever its value, ends both the full-screen loading and a pending
            // load-more.
            loading.observe(this@SearchGoodsFragment, Observer {
                hideLoading()
                refreshLayout.finishLoadMore()
            })
        }
    }

    override fun initView(rootView: View) {
        recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Any scroll callback closes the keyboard.
                    ImeUtil.hideSoftInput(activity)
                }
            })
        }
        refreshLayout = (rootView.findViewById<View>(R.id.refresh_layout) as RefreshLayout).apply {
            setEnableLoadMore(true)
            setEnableAutoLoadMore(true)
            // Pull-to-refresh is off, so new first pages come only from search or a sort change.
            setEnableRefresh(false)
            setOnLoadMoreListener(OnLoadMoreListener {
                // Requests with refresh = false, using the stored keyword and the sort currently
                // selected in sortItemsView.
                viewModel.querySellerSearch(keyword, refresh = false, sortBy = sortItemsView.getSortType())
            })
        }
        sortItemsView = rootView.findViewById<SortItemsView>(R.id.sortView).apply {
            setListener(object : OnClickSortListener {
                override fun onSortChanged(type: String) {
                    // The list is cleared before the request, so items sorted the old way never
                    // mix with the newly sorted ones.
                    if(isPostSearch){
                        postSearchAdapter.replaceItems(emptyList())
                    }else{
                        materialAdapter.replaceMaterials(emptyList())
                    }
                    showLoading()
                    viewModel.querySellerSearch(keyword, sortBy = type, refresh = true)
                }
            })
        }
    }

    /**
     * 对外提供的搜索方法
     */
    fun search(keyword: String) {
        // Ignored while the fragment is not added, because requireView below needs its view.
        if (isAdded) {
            requireView().findViewById<View>(R.id.emptyView).visibility = View.GONE
            if (isPostSearch) {
                postSearchAdapter.replaceItems(emptyList())
            } else {
                materialAdapter.replaceMaterials(emptyList())
            }
            showLoading()
            this.keyword = keyword
            // Uses the view model's default sort and refresh arguments. selectComposite then
            // resets the sort view to its composite option.
            viewModel.querySellerSearch(keyword)
            sortItemsView.selectComposite()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setPostSearchMode(isPostSearch: Boolean) {
        this.isPostSearch = isPostSearch
        if(this.isPostSearch){
            recyclerView.adapter = postSearchAdapter
            // Only the post-search adapter is switched to compact mode; the flag is always true in
            // this branch.
            postSearchAdapter.setCompactMode(isPostSearch)
        }else{
            recyclerView.adapter = materialAdapter
        }
    }
}
